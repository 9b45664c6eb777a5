/*
 * Callbacks a drag grid makes on its adapter while an item is being dragged.
 */
package com.norvenex.zhongchou.views;

/**
 * MyDragGridView.setup的适配器实现它：拖动时移动一项，并标出正被拖动的位置（-1为没有）
 */
public interface PicGridCallback {
	void reorderItems(int oldPosition, int newPosition);

	void setSelectedPosition(int position);
}
