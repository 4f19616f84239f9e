/*
 * Shows a drawable through an image matrix built from two parts: a base matrix that fits the
 * drawable, centered, into the padded view area, and a user matrix that pinch, double-tap and drag
 * gestures change. Every change goes through applyMatrix. It multiplies the two matrices, pulls
 * the image back so no gap shows inside the view, and hands the result to ImageView. A new
 * drawable or a size change rebuilds the base matrix and resets the user matrix to identity. When
 * a horizontal drag reaches an edge, the parent may take the touch again.
 */
package cc.widgets.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动；单击触发OnClickListener。
 * 未缩放时图片居中适配（FIT_CENTER），缩放矩阵在内部维护，setScaleType不改变它。
 * 在ViewPager里，图片拖到边缘后把拖动交还ViewPager翻页。
 */
public class PhotoView extends ImageView {

	/**
	 * Limits on the user matrix's scale, relative to the fitted image: 1 is the fitted size, 3 the
	 * largest, and a double tap zooms to 2.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	/** 未缩放时图片的摆放矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放、拖动的矩阵 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Product of baseMatrix followed by suppMatrix, rebuilt by applyMatrix; getDisplayRect maps
	 * through it.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Reused result of getDisplayRect; each call overwrites it.
	 */
	private final RectF displayRect = new RectF();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		// Calls the superclass directly because the overridden setScaleType ignores every call;
		// MATRIX mode is what makes setImageMatrix take effect.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Scale only while there is room in the pinch direction: growing while below the
				// maximum, or shrinking while above the minimum.
				if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
					// Clamp the factor so scale times factor stays in range; at scale 2.8 a factor
					// of 1.2 becomes 3 / 2.8, about 1.07.
					factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
					suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					applyMatrix();
				}
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Fires only once the detector knows no second tap follows, so a double tap does
				// not also click.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// From scale 1 the target is 2 (factor 2); from 2 or more it goes back to 1, for
				// example factor 0.4 from scale 2.5. The tap point stays fixed on screen.
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				float factor = target / getScale();
				suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Ignore drags that are part of a pinch, so two-finger movement does not also pan.
				if (scaleDetector.isInProgress()) {
					return true;
				}
				// Scroll distances are old minus new position, so they are negated; applyMatrix
				// then undoes any move past the edges.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				// 横向已到边缘：让ViewPager接手翻页
				RectF rect = getDisplayRect();
				// A negative distanceX means the finger moves right; if the left edge is already
				// inside the view, the image can't pan that way, and the same holds for the right
				// edge, so the parent may intercept again.
				boolean atLeft = rect != null && rect.left >= 0 && distanceX < 0;
				boolean atRight = rect != null && rect.right <= getWidth() && distanceX > 0;
				if ((atLeft || atRight) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});
	}

	/** 显示始终用内部矩阵 */
	@Override
	public void setScaleType(ScaleType scaleType) {
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// 先不让ViewPager拦截，拖到边缘时再放开
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// Always consumes the event so the view keeps receiving the whole gesture.
		return true;
	}

	/**
	 * Reads only the x scale of the user matrix, so 1 means the fitted size whatever the base
	 * matrix scales by; every scaling here is uniform, so x stands for both axes.
	 */
	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 算出居中适配的基础矩阵，并清掉用户缩放 */
	private void updateBaseMatrix() {
		// ImageView的构造过程中也会调到这里，此时字段尚未初始化
		if (suppMatrix == null) {
			return;
		}
		// With no drawable, a drawable without intrinsic size, or a view not yet laid out,
		// baseMatrix stays identity; onSizeChanged calls this again once a size is known.
		Drawable d = getDrawable();
		baseMatrix.reset();
		// Resetting the user matrix makes a new image or size start unzoomed.
		suppMatrix.reset();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER keeps the aspect ratio, fits the whole drawable inside and centers it.
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 限制拖动范围后把矩阵交给ImageView */
	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = getDisplayRect();
		if (rect != null) {
			float dx = 0, dy = 0;
			int w = getWidth(), h = getHeight();
			// An image no wider than the view is centered; a wider one is pulled so no gap shows
			// at either side. Example: view 1000 wide, image 800 wide at left 50 gives dx 50,
			// which moves it to left 100.
			if (rect.width() <= w) {
				dx = (w - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < w) {
				dx = w - rect.right;
			}
			// The same rule applied vertically.
			if (rect.height() <= h) {
				dy = (h - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < h) {
				dy = h - rect.bottom;
			}
			// The correction goes into suppMatrix so later gestures start from the corrected
			// position, and drawMatrix is then rebuilt to include it.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		setImageMatrix(drawMatrix);
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// Uses the intrinsic size, so the rect is where the whole drawable lands under the current
		// drawMatrix, in view coordinates.
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}
}
