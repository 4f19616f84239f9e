/*
 * Slides the last child horizontally over the first child, a menu, and uses the surface's
 * translationX as the only open/closed state. Touches are watched in onInterceptTouchEvent, so
 * children still get taps until a horizontal drag starts. From then on, onTouchEvent moves the
 * surface, clamped between 0 and minus the menu width, and on release settles it open or closed.
 * The menu becomes visible when a drag starts and is hidden again when closing finishes.
 */
package cc.widgets.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 左滑出菜单的行布局：第一个子View是底下的菜单（靠右），第二个子View是表面。
 * 横向拖动表面露出菜单，松手时按拖动距离停在打开或关闭；关闭时点按表面照常触发行的点击。
 */
public class SwipeLayout extends FrameLayout {

	private final int mTouchSlop;
	/**
	 * Touch position at down and the surface translation at that moment, which drags are measured
	 * from.
	 */
	private float mDownX, mDownY, mStartOffset;
	private boolean mDragging;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 关闭时菜单隐藏，点按表面不会落到菜单上
		setMenuVisibility(View.INVISIBLE);
	}

	private void setMenuVisibility(int visibility) {
		if (getChildCount() > 1) {
			getChildAt(0).setVisibility(visibility);
		}
	}

	private View getSurfaceView() {
		// The last child; with a single child it is both surface and menu, and getMenuWidth gives
		// 0.
		return getChildAt(getChildCount() - 1);
	}

	/** 菜单宽度，即表面最多左移的距离 */
	private int getMenuWidth() {
		return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
	}

	private boolean isOpen() {
		// Any nonzero translation counts as open, including partway through an animation or a
		// drag.
		return getSurfaceView().getTranslationX() != 0;
	}

	private void open() {
		getSurfaceView().animate().translationX(-getMenuWidth());
	}

	public void close() {
		// The menu is hidden only after the slide finishes; a cancelled animation does not run
		// this end action, which is why closeNow hides the menu itself.
		getSurfaceView().animate().translationX(0).withEndAction(new Runnable() {

			@Override
			public void run() {
				setMenuVisibility(View.INVISIBLE);
			}
		});
	}

	/** 不带动画地关闭，用于行被复用时 */
	public void closeNow() {
		getSurfaceView().animate().cancel();
		getSurfaceView().setTranslationX(0);
		setMenuVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			break;
		}
		// Returning true once dragging starts takes the rest of the gesture away from the
		// children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// Claim the gesture so moves and the up arrive here even when no child takes the down.
			return true;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			if (mDragging) {
				// Offset from where the surface was at down: with a menu 200 wide, start 0 and a
				// finger moving 250 left, the offset is -250, clamped to -200.
				float offset = mStartOffset + ev.getX() - mDownX;
				getSurfaceView().setTranslationX(Math.max(-getMenuWidth(), Math.min(0, offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				settle();
			} else if (isOpen()) {
				close();
			} else {
				performTap();
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle();
			}
			mDragging = false;
			return true;
		}
		return false;
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartOffset = getSurfaceView().getTranslationX();
		mDragging = false;
		// Stopping a running animation lets a new drag start from where the surface is now.
		getSurfaceView().animate().cancel();
	}

	private void checkDragStart(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			setMenuVisibility(View.VISIBLE);
			// Stop the parent list from intercepting, so it does not scroll during a horizontal
			// swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/** 拖过菜单一半则打开，否则关闭 */
	private void settle() {
		// Menu 200 wide: translation -120 is past 100 and opens; -80 closes.
		if (-getSurfaceView().getTranslationX() > getMenuWidth() / 2) {
			open();
		} else {
			close();
		}
	}

	/**
	 * 点按：本身有点击监听时走自己的点击，否则交给所在列表的条目点击
	 */
	private void performTap() {
		// This layout consumes its touches, so a click on the row is passed on by hand.
		if (hasOnClickListeners()) {
			performClick();
			return;
		}
		View row = this;
		ViewParent parent = getParent();
		// Walk up to the direct child of the nearest AdapterView; that is the row view the list
		// can find a position for.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
