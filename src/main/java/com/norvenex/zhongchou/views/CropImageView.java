package com.norvenex.zhongchou.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.telrodex.util.BitmapUtils;

/**
 * Avatar cropping: shows a picture under a centred frame of the output's shape; the picture is
 * dragged and pinched under the frame, and getCropImage() returns what the frame covers at the
 * output size.
 */
public class CropImageView extends ImageView {

	private Bitmap bitmap;
	private int outWidth = 250, outHeight = 250;
	private final Matrix matrix = new Matrix();
	private final RectF frame = new RectF();
	private boolean matrixReady;
	private float lastX, lastY;
	private final Paint dimPaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		dimPaint.setColor(Color.parseColor("#99000000"));
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				keepFrameCovered();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/** Shows the picture at path; the crop gives a width x height bitmap. */
	public void setDrawable(String path, int width, int height) {
		if (width > 0 && height > 0) {
			outWidth = width;
			outHeight = height;
		}
		setImageBitmap(BitmapUtils.decodeFile(path));
	}

	/** The crop gives a width x height bitmap. */
	public void setOutput(int width, int height) {
		outWidth = width;
		outHeight = height;
		initMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		matrixReady = false;
		super.setImageBitmap(bm);
		initMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		matrixReady = false;
		initMatrix();
	}

	/** Frame: 80% of the smaller side, in the output's shape; picture scaled to cover it, centred. */
	private void initMatrix() {
		int w = getWidth(), h = getHeight();
		if (bitmap == null || w == 0 || h == 0) {
			return;
		}
		float side = Math.min(w, h) * 0.8f;
		float ratio = (float) outWidth / outHeight;
		float fw = ratio >= 1 ? side : side * ratio;
		float fh = ratio >= 1 ? side / ratio : side;
		frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
		float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		setImageMatrix(matrix);
		matrixReady = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!matrixReady) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepFrameCovered();
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP: // a finger still down goes on from where it is
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		default:
			break;
		}
		return true;
	}

	/** Scales up and moves the picture back so it always covers the whole frame. */
	private void keepFrameCovered() {
		RectF img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(img);
		if (img.width() < frame.width() || img.height() < frame.height()) {
			float s = Math.max(frame.width() / img.width(), frame.height() / img.height());
			matrix.postScale(s, s, frame.centerX(), frame.centerY());
			img.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(img);
		}
		float dx = 0, dy = 0;
		if (img.left > frame.left) {
			dx = frame.left - img.left;
		} else if (img.right < frame.right) {
			dx = frame.right - img.right;
		}
		if (img.top > frame.top) {
			dy = frame.top - img.top;
		} else if (img.bottom < frame.bottom) {
			dy = frame.bottom - img.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!matrixReady) {
			return;
		}
		int w = getWidth(), h = getHeight();
		canvas.drawRect(0, 0, w, frame.top, dimPaint);
		canvas.drawRect(0, frame.bottom, w, h, dimPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
		canvas.drawRect(frame, framePaint);
	}

	/**
	 * The part of the picture under the frame, outWidth x outHeight; before the view is laid out,
	 * the picture's centre. null when there is no picture.
	 */
	public Bitmap getCropImage() {
		if (bitmap == null) {
			return null;
		}
		if (!matrixReady) {
			return ThumbnailUtils.extractThumbnail(bitmap, outWidth, outHeight);
		}
		Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix(matrix);
		m.postTranslate(-frame.left, -frame.top);
		m.postScale(outWidth / frame.width(), outHeight / frame.height());
		new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
