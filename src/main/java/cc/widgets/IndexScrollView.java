/*
 * Extends CustomScrollView to forward scroll offsets to a listener and, once startScrollerTask is
 * called, to report when scrolling stops. The stop check polls the scroll offset every 100 ms and
 * fires onScrollStopped on the first poll that finds it unchanged.
 */
package cc.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class IndexScrollView extends CustomScrollView

{

	private OnScrollListener onScrollListener;

	private int initialPosition;

	/**
	 * Poll interval in milliseconds for scrollerTask.
	 */
	private int newCheck = 100;

	public IndexScrollView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	private Runnable scrollerTask = new Runnable() {

		public void run() {

			int newPosition = getScrollY();

			// Compares with the offset saved by the previous poll or by startScrollerTask; on a
			// change it saves the new offset and polls again, so the task ends only once scrolling
			// stops.
			if (initialPosition - newPosition == 0) { // has stopped

				if (onScrollListener != null) {

					onScrollListener.onScrollStopped();
				}
			} else {

				initialPosition = getScrollY();

				postDelayed(scrollerTask, newCheck);
			}
		}
	};

	public void startScrollerTask() {

		initialPosition = getScrollY();

		postDelayed(scrollerTask, newCheck);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {

		this.onScrollListener = onScrollListener;
	}

	public  interface OnScrollListener {

		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onScrollStopped();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);

		// The listener is optional.
		if (onScrollListener != null) {

			onScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

}
