/*
 * Grows a zero-height header row as the user drags down while the list is at its top. On release
 * it either starts a refresh, keeping the header at full height until stopRefresh, or collapses
 * the header. Touch tracking uses raw screen y and a running last-y value, which is reset to -1
 * between gestures. An optional footer row calls onLoadMore when it is clicked.
 */
package cc.widgets.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新的ListView。
 * 构造时加入下拉头（第一个header，所以数据位置要减1）；下拉超过头部高度松手回调onRefresh，
 * stopRefresh收起。下拉刷新总是开着；setPullLoadEnable(true)的界面有底部"加载更多"，点它回调onLoadMore。
 */
public class XListView extends ListView {

	/** 手指移动距离与头部拉开距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private final TextView mHeaderView;
	/**
	 * Pull distance that triggers a refresh, also the header's height while refreshing and the
	 * footer's height: 60dp.
	 */
	private final int mHeaderHeight;

	private TextView mFooterView;

	private IXListViewListener mListViewListener;
	private boolean mPullRefreshing;
	/**
	 * -1 means no position has been recorded for the current gesture.
	 */
	private float mLastY = -1;
	/** 本次触摸在拉动头部，松手时列表不应再当作点击 */
	private boolean mPulling;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(0xFF666666);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so ListView does not treat the header as a clickable item.
		addHeaderView(mHeaderView, null, false);
	}

	/** 各界面都传 true: 下拉刷新总是开着 */
	public void setPullRefreshEnable(boolean enable) {
	}

	/** 开着时加上底部"加载更多" */
	public void setPullLoadEnable(boolean enable) {
		// The footer is added only once; later calls, including calls with false, leave it as it
		// is.
		if (enable && mFooterView == null) {
			mFooterView = new TextView(getContext());
			mFooterView.setGravity(Gravity.CENTER);
			mFooterView.setTextColor(0xFF666666);
			mFooterView.setText("加载更多");
			mFooterView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
			mFooterView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mListViewListener != null) {
						mListViewListener.onLoadMore();
					}
				}
			});
			addFooterView(mFooterView, null, false);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 刷新结束；未在刷新时不做任何事 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/** 加载更多不占头部, 无事可做 */
	public void stopLoadMore() {
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// Clamped at 0, so dragging back up can't give a negative height.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here too, because a child that consumes the down keeps it from reaching
			// onTouchEvent.
			mLastY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Resize the header only when no refresh is running, the header row is the first
			// visible position, and either the header is open or the finger moves down; moving up
			// with the header open shrinks it.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Finger movement is divided by 1.8: 90px down adds 50px.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderView.setText(getHeaderHeight() >= mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list scrolled to the header while it grows.
				setSelection(0);
				mPulling = true;
				// Returning without calling super keeps ListView from scrolling the rows during
				// the pull.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() >= mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderView.setText("正在加载...");
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPulling) {
				mPulling = false;
				// A pull gesture ends with ACTION_CANCEL sent to ListView in place of the up, so a
				// row pressed at the start is not clicked.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
