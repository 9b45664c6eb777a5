/*
 * Lets the user reorder grid items by long-pressing one and dragging it. A long press records the
 * item, snapshots it into a bitmap and hides its slot; each move over another item asks a
 * DragGridBaseAdapter to move it there; lifting or cancelling ends the drag and un-hides the slot.
 * The snapshot is painted under the finger, and subclasses may redirect the reorder, hide and
 * state hooks.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 可拖动排序的网格（量出全部行，放在MyScrollView里）：长按一项后拖动，经过别的位置时让适配器
 * （DragGridBaseAdapter）把它移过去，被拖的位置隐藏、手指处画它的影像；拖动期间外层ScrollView不滚动，
 * 并通知GridScrollListener（界面借此关掉滑动返回）。
 */
public class DragGridView extends MyGridView {

	/** 拖动开始时收到true，结束时收到false */
	public interface GridScrollListener {
		void onscroller(boolean flag);
	}

	protected MyScrollView scrollView;
	private GridScrollListener gridScrollListener;
	private int dragPosition = AdapterView.INVALID_POSITION;
	private Bitmap dragBitmap;
	private int downX, downY, moveX, moveY, offsetX, offsetY;
	private final Paint dragPaint = new Paint();

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		dragPaint.setAlpha(200);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(position, view);
				// Returning true consumes the long press, so no item click follows the drag.
				return true;
			}
		});
	}

	public void setAdapter(ListAdapter adapter, MyScrollView scrollView) {
		this.scrollView = scrollView;
		setAdapter(adapter);
	}

	public void setGridScroll(GridScrollListener listener) {
		this.gridScrollListener = listener;
	}

	public boolean isDragging() {
		return dragPosition != AdapterView.INVALID_POSITION;
	}

	private void startDrag(int position, View view) {
		dragPosition = position;
		moveX = downX;
		moveY = downY;
		// This is the touch's offset inside the item. With the item's left at 100 and the touch at
		// 130, offsetX is 30, so the snapshot keeps that finger spot when it is drawn.
		offsetX = downX - view.getLeft();
		offsetY = downY - view.getTop();
		// Bitmap.createBitmap rejects a zero width or height, so an item that has not been laid
		// out starts a drag without a snapshot.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(dragBitmap));
		}
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		hideItem(position);
		onDragStateChanged(true);
		invalidate();
	}

	private void stopDrag() {
		dragPosition = AdapterView.INVALID_POSITION;
		dragBitmap = null;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
		hideItem(AdapterView.INVALID_POSITION);
		onDragStateChanged(false);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The position is recorded before the dragging check because the long press that starts a
		// drag fires later and reads these coordinates.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		if (!isDragging()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			int position = pointToPosition(moveX, moveY);
			// Over gaps or empty space the position is INVALID_POSITION, which leaves the order
			// unchanged until the finger reaches an item.
			if (position != AdapterView.INVALID_POSITION && position != dragPosition) {
				reorderItems(dragPosition, position);
				// The item now sits at position, so later moves reorder from there and the hidden
				// slot follows it.
				dragPosition = position;
				hideItem(position);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A copy turned into CANCEL lets GridView clear its own pressed and long-press state.
			// The copy is recycled because obtain took it from the pool.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The snapshot is drawn after the children so it sits on top of them.
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, dragPaint);
		}
	}

	/** 让适配器把一项从from移到to */
	protected void reorderItems(int from, int to) {
		if (getAdapter() instanceof DragGridBaseAdapter) {
			((DragGridBaseAdapter) getAdapter()).reorderItems(from, to);
		}
	}

	/** 让适配器隐藏正被拖动的位置（INVALID_POSITION即-1为不隐藏） */
	protected void hideItem(int position) {
		if (getAdapter() instanceof DragGridBaseAdapter) {
			((DragGridBaseAdapter) getAdapter()).setHideItem(position);
		}
	}

	protected void onDragStateChanged(boolean dragging) {
		if (gridScrollListener != null) {
			gridScrollListener.onscroller(dragging);
		}
	}
}
