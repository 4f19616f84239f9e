/*
 * After the rows are drawn, draws the header of the section at the top of the list over them,
 * using a SectionedBaseAdapter to find the section and build its header view. The header is
 * obtained again on every draw, with the previous one passed back for reuse. It is pushed up as
 * the next section's header row reaches it.
 */
package cc.widgets.sectionlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：配合SectionedBaseAdapter，当前组的组头固定画在顶部，下一组头到来时被顶上去
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * Header view kept across draws and passed back as the convertView for getSectionHeaderView.
	 */
	private View mPinnedHeader;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		// Adding list header or footer views wraps the adapter, so it is unwrapped to reach the
		// sectioned one.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionedBaseAdapter) || getChildCount() == 0) {
			return;
		}
		SectionedBaseAdapter<?> sectioned = (SectionedBaseAdapter<?>) adapter;
		// List header views are subtracted to get the adapter position; while a list header is the
		// first visible row the value is negative and nothing is pinned.
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (position < 0 || position >= sectioned.getCount()) {
			return;
		}
		int section = sectioned.getSectionForPosition(position);
		mPinnedHeader = sectioned.getSectionHeaderView(section, mPinnedHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Exact padded width, unconstrained height, so the header takes its natural height.
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedHeader.getMeasuredHeight();
		mPinnedHeader.layout(0, 0, width, height);

		// 下一组头靠近时把当前组头顶上去
		int offset = 0;
		// If the next row is a section header whose top is above the pinned header's bottom, shift
		// up by the overlap: height 40 and next top 25 give offset -15.
		if (position + 1 < sectioned.getCount() && sectioned.isSectionHeader(position + 1) && getChildCount() > 1) {
			int nextTop = getChildAt(1).getTop();
			if (nextTop < height) {
				offset = nextTop - height;
			}
		}
		int saved = canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		// Clipping to the header's own bounds keeps it from drawing outside its row.
		canvas.clipRect(0, 0, width, height);
		mPinnedHeader.draw(canvas);
		canvas.restoreToCount(saved);
	}
}
