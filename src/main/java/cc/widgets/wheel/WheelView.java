/*
 * Draws the items of a WheelViewAdapter in rows of equal height around a marked center row, with
 * scrollingOffset shifting all rows by less than one row. Drags, flings and snaps all go through
 * doScroll. It adds pixels to the offset and, whenever a whole row height is crossed, moves
 * currentItem by that many items through setCurrentItem, keeping the remainder. A Scroller drives
 * flings and snapping; computeScroll feeds its progress into doScroll and snaps if a fling ends
 * between rows.
 */
package cc.widgets.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import cc.widgets.wheel.adapters.WheelViewAdapter;

/**
 * 竖向滚轮：显示5项，中间一项为当前项。拖动、甩动后停在整项上；
 * 当前项每次改变（包括setCurrentItem）都通知OnWheelChangedListener。cyclic时首尾相接。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	/**
	 * Null until setViewAdapter; with no adapter the count is 0, nothing is drawn and touches are
	 * ignored.
	 */
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** 各项视图的父容器（不显示），给适配器建视图用 */
	private final ViewGroup itemsParent;
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	/** 当前项相对中间位置的偏移（像素），向下为正 */
	private int scrollingOffset;
	private float lastTouchY;
	/**
	 * Scroller position already applied; the scroller reports absolute positions starting at 0, so
	 * doScroll gets the difference.
	 */
	private int lastScrollY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new FrameLayout(context);
		scroller = new Scroller(context);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// 换了项数时当前项要落在范围内（如日从31天换成28天）
		int count = getItemsCount();
		// This clamp changes currentItem directly, so no change listener is notified of it.
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.cyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** 滚到第index项；动画只是视觉上的，当前项立即改变 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Cyclic wheels wrap both ways: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// A direct call lands exactly on the row; doScroll restores its own remainder afterwards.
		scrollingOffset = 0;
		invalidate();
		// 复制一份：监听里可能再改本滚轮或增删监听
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** 建第index项的视图并按宽度量好 */
	private View buildItem(int index, int width) {
		// A new view is requested each time, since no cached view is passed.
		View view = viewAdapter.getItem(index, null, itemsParent);
		view.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	private int getItemHeight() {
		return getItemHeight(getWidth());
	}

	private int getItemHeight(int width) {
		// Row height comes from item 0 and is used for every row.
		return getItemsCount() == 0 ? 0 : buildItem(0, width).getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five rows plus padding: 40px rows give 200px.
		int height = getItemHeight(MeasureSpec.getSize(widthMeasureSpec)) * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		int width = getWidth();
		int centerTop = (getHeight() - itemHeight) / 2;
		// Draws three rows on each side of the center, one more than the five visible, so rows
		// partly scrolled in at the edges are drawn too.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			canvas.save();
			// Rows are spaced one item height apart around the center, all shifted by the current
			// offset.
			canvas.translate(0, centerTop + i * itemHeight + scrollingOffset);
			buildItem(index, width).draw(canvas);
			canvas.restore();
		}
		// 中间选中项的上下两条线
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemHeight() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keep the parent from intercepting, so vertical drags stay on the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are applied in whole pixels; advancing lastTouchY by the applied delta, rather
			// than setting it to the event's y, carries the fractional rest into the next move.
			int delta = (int) (event.getY() - lastTouchY);
			doScroll(delta);
			lastTouchY += delta;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollY = 0;
			int itemHeight = getItemHeight();
			// A release faster than one row height per second flings, bounded to one full list
			// length each way; a slower one snaps.
			if (Math.abs(velocity) > itemHeight) {
				scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * getItemsCount(), itemHeight * getItemsCount());
			} else {
				justify();
			}
			invalidate();
			break;
		}
		return true;
	}

	/** 移动delta像素，越过整项时改变当前项 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		if (itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so the remainder stays within one row height.
		// With 40px rows, offset 30 plus delta 25 gives 55: one step to currentItem - 1, leaving
		// 15. Dragging down shows earlier items.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (!cyclic) {
			// 到头了不再移动
			if (pos < 0) {
				// At the first item: with currentItem 0 and offset 55, steps becomes 0 and the
				// offset is capped at 0, so the wheel stops at the start.
				steps = currentItem;
				pos = 0;
				scrollingOffset = Math.min(scrollingOffset, steps * itemHeight);
			} else if (pos >= count) {
				// At the last item, steps becomes 0 in the same way (count 10, current 9 and
				// offset -50 give -1, then 0), and the offset can't go below 0.
				steps = currentItem - count + 1;
				pos = count - 1;
				scrollingOffset = Math.max(scrollingOffset, steps * itemHeight);
			}
		}
		// setCurrentItem clears scrollingOffset, so the offset is saved first and the remainder is
		// computed from the saved value.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - steps * itemHeight;
		invalidate();
	}

	/** 对齐到最近的整项 */
	private void justify() {
		int itemHeight = getItemHeight();
		int target = 0;
		// Past half a row, snap to the next row in that direction, which doScroll turns into one
		// step: with 40px rows, offset 25 scrolls 15 more and ends on the next item with offset 0.
		// Otherwise the offset returns to 0.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			target = scrollingOffset > 0 ? itemHeight : -itemHeight;
		}
		// The snap scroll starts at y 0, so the applied position restarts at 0 as well.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target - scrollingOffset, 200);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// A fling can stop between rows, so snap once it ends.
			if (scroller.isFinished() && scrollingOffset != 0) {
				justify();
			}
			invalidate();
		}
	}
}
