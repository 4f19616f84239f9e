/*
 * Stretches a header ImageView when the user drags down while the content is at the top, then
 * springs it back. dispatchTouchEvent records the touch start and the header's resting height, and
 * on each move grows the header's layout height by a fraction of the drag. On release it fires the
 * pulled listener if the header grew past 80dp, then starts a Scroller; computeScroll feeds the
 * Scroller's current value back into the header height until the header is back at rest. Every
 * event still reaches the ScrollView afterwards, and nothing stretches until setHeadImageView is
 * called.
 */
package cc.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * A ScrollView that makes a stretchy image behind it to overscroll when the
 * user pulls down at the top.
 */
public class HeadExtentedScrollView extends ScrollView {

	private ImageView headImgView;
	private float headImgViewOrigHeight;
	private Context mContext;
	private Scroller mScroller;
	private final PointF mTouchPoint = new PointF();
	private OnHeadExtentedPulledListener mObserver;

	public HeadExtentedScrollView(Context context) {
		super(context);
		init(context);
	}

	public HeadExtentedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeadExtentedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Returning 0 stops the ScrollView from scrolling to bring a focused child into view.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the return animation runs, its current Y is used as the header height in pixels.
		if (mScroller != null && mScroller.computeScrollOffset()) {
			int currY = mScroller.getCurrY();
			if (headImgView != null) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headImgView.getLayoutParams();
				layoutParams.height = currY;
				headImgView.setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (headImgView == null) {
			return super.dispatchTouchEvent(event);
		}

		// At the bottom of the content, where the child's height minus this view's height equals
		// the scroll offset, the stretch is skipped.
		if (getChildCount() > 0 && getChildAt(0).getMeasuredHeight() - getMeasuredHeight() == getScrollY()) {
			return super.dispatchTouchEvent(event);
		}

		final float x = event.getX();
		final float y = event.getY();
		final int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			mTouchPoint.x = x;
			mTouchPoint.y = y;
			// The resting height is read once, on the first press after the header has been
			// measured.
			if (headImgViewOrigHeight <= 0) {
				headImgViewOrigHeight = headImgView.getMeasuredHeight();
			}
		}

		if (action == MotionEvent.ACTION_MOVE) {
			// Only at the top does the header stretch: until the content reaches the top the drag
			// just scrolls it, and the stretch counts from where the top was reached.
			if (getScrollY() > 0) {
				mTouchPoint.y = y;
			}
			// The header must sit in a RelativeLayout, or this cast fails.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headImgView.getLayoutParams();
			// The height grows by the downward drag divided by 2.5 and never drops below rest:
			// with a 200px rest, a 250px drag gives 300px, and an upward drag keeps 200px.
			layoutParams.height = (int) Math.max(headImgViewOrigHeight,
					(int) (headImgViewOrigHeight + (y - mTouchPoint.y) / 2.5f));
			headImgView.setLayoutParams(layoutParams);
		} else if (action == MotionEvent.ACTION_UP) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headImgView.getLayoutParams();
			// 80dp is the stretch needed to fire onPulled.
			if (mObserver != null && layoutParams.height - headImgViewOrigHeight > dipToPx(mContext, 80)) {
				mObserver.onPulled();
			}
			// Animates the height back to rest over 400 ms; at 300px with a 200px rest, this is
			// startScroll(0, 300, 0, -100, 400).
			mScroller.startScroll(0, layoutParams.height, 0, 0 - (int) (layoutParams.height - headImgViewOrigHeight),
					400);
		}

		return super.dispatchTouchEvent(event);
	}

	private int dipToPx(Context context, int dip) {
		try {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds to the nearest pixel: 10 dip at density 1.25 is 12.5, plus 0.5
			// gives 13.
			return (int) (dip * scale + 0.5f);
		} catch (Exception ex) {
			// If the resources cannot be read, the dip value is used unscaled.
			return dip;
		}
	}

	protected void init(Context context) {
		mContext = context;
		// The interpolator eases the spring-back in and out.
		mScroller = new Scroller(mContext, new AccelerateDecelerateInterpolator());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setHeadImageView(ImageView imageView) {
		headImgView = imageView;
	}

	public void setOnHeadExtentedPulled(OnHeadExtentedPulledListener listener) {
		mObserver = listener;
	}

	public interface OnHeadExtentedPulledListener {
		public void onPulled();
	}

}
