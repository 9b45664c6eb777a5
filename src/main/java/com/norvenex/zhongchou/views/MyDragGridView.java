/*
 * A drag-sorting grid that routes reorder and hide calls to a PicGridCallback adapter when there
 * is one and falls back to DragGridView's handling otherwise. It reports the drag state to both
 * listener kinds.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 与DragGridView相同的拖动排序网格，另外接受PicGridCallback适配器（setup）和GridDragListener。
 * MyDragGridView.GridScrollListener即继承来的DragGridView.GridScrollListener。
 */
public class MyDragGridView extends DragGridView {

	/** 拖动开始时收到true，结束时收到false */
	public interface GridDragListener {
		void onDragStateChanged(boolean dragGrid);
	}

	private GridDragListener gridDragListener;

	public MyDragGridView(Context context) {
		super(context);
	}

	public MyDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(ListAdapter adapter, MyScrollView scrollView) {
		setAdapter(adapter, scrollView);
	}

	/**
	 * This overloads the inherited setGridScroll. The listener's declared type picks which field
	 * is set, and both can be set at once.
	 */
	public void setGridScroll(GridDragListener listener) {
		this.gridDragListener = listener;
	}

	@Override
	protected void reorderItems(int from, int to) {
		if (getAdapter() instanceof PicGridCallback) {
			((PicGridCallback) getAdapter()).reorderItems(from, to);
		} else {
			super.reorderItems(from, to);
		}
	}

	@Override
	protected void hideItem(int position) {
		// This receives the dragged position, and INVALID_POSITION when a drag stops.
		if (getAdapter() instanceof PicGridCallback) {
			((PicGridCallback) getAdapter()).setSelectedPosition(position);
		} else {
			super.hideItem(position);
		}
	}

	@Override
	protected void onDragStateChanged(boolean dragging) {
		// Calling super first notifies the GridScrollListener before the GridDragListener.
		super.onDragStateChanged(dragging);
		if (gridDragListener != null) {
			gridDragListener.onDragStateChanged(dragging);
		}
	}
}
