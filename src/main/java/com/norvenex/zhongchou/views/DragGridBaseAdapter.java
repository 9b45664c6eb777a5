/*
 * Adapter contract for a drag grid: reorder two positions and hide one.
 */
package com.norvenex.zhongchou.views;

public interface DragGridBaseAdapter {  
    public void reorderItems(int oldPosition, int newPostion);  
    public void setHideItem(int hidePosition);  
}
