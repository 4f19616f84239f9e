/*
 * Stacks a header TextView of height zero above a list made by the subclass, and grows the header
 * as the user drags down from the top of the list. onInterceptTouchEvent decides when a downward
 * drag belongs to this container rather than the list. onTouchEvent then sizes the header, and on
 * release either starts a refresh, keeping the header at full height until onRefreshComplete, or
 * collapses it. While a refresh runs, neither touch method takes events, so the list scrolls
 * normally. The container also watches the list's scrolling to report when the end comes into
 * view.
 */
package cc.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：上方一个提示头，下面是可刷新的列表（getRefreshableView）。
 * 列表在顶部时下拉超过头部高度后松手，显示“正在刷新...”并回调OnRefreshListener，
 * onRefreshComplete收起提示头；列表滚动停下时若最后一项可见，回调OnLastItemVisibleListener。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout implements
		AbsListView.OnScrollListener {

	/** 手指移动距离与头部拉开距离之比 */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final TextView mHeaderView;
	/**
	 * Pull distance that triggers a refresh, and the height the header keeps while refreshing:
	 * 60dp, or 120px at density 2.
	 */
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;

	/**
	 * Set on release past the threshold and cleared only by onRefreshComplete.
	 */
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY, mInitialX;
	/**
	 * Updated on every scroll callback and read when scrolling stops.
	 */
	private boolean mLastItemVisible;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(0xFF666666);
		// Height 0 hides the header until a pull sizes it.
		addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context);
		// The container registers itself as the list's scroll listener; it needs this to detect
		// the last item.
		mRefreshableView.setOnScrollListener(this);
		// Weight 1 gives the list all remaining height.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract T createRefreshableView(Context context);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * 刷新结束：收起提示头。未在刷新时调用也无妨。
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		// The height is changed in the existing params, which are then set back to trigger a new
		// layout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	/** 列表在最顶部（或为空）时才能下拉 */
	private boolean isReadyForPull() {
		// An empty adapter, or a list with no laid-out rows, counts as being at the top.
		if (mRefreshableView.getCount() == 0 || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// The first row must be fully shown, with its top at or below the list's top padding.
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down is recorded here because the list may consume it, and onTouchEvent would
			// then never see it.
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mInitialY;
			float dx = ev.getX() - mInitialX;
			// Take over only for a downward drag that goes past touch slop, is more vertical than
			// horizontal, and starts with the list at the top; returning true sends the rest of
			// the gesture to onTouchEvent.
			if (dy > mTouchSlop && dy > Math.abs(dx) && isReadyForPull()) {
				mBeingDragged = true;
			}
			break;
		default:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			// A down that reaches here was not taken by a child; the gesture is claimed only if a
			// pull is possible.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			// Distance is measured from the down point, including the slop already travelled, and
			// halved: a 300px drag opens 150px, past the 120px threshold at density 2. Dragging
			// back above the start gives 0.
			int pulled = (int) Math.max(0, (ev.getY() - mInitialY) / FRICTION);
			mBeingDragged = true;
			mHeaderView.setText(pulled >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			setHeaderHeight(pulled);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mBeingDragged) {
				return false;
			}
			mBeingDragged = false;
			// The header's current height is the pull distance from the last move.
			if (mHeaderView.getLayoutParams().height >= mHeaderHeight) {
				mRefreshing = true;
				mHeaderView.setText("正在刷新...");
				setHeaderHeight(mHeaderHeight);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				setHeaderHeight(0);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}
}
