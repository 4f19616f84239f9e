/*
 * Pull-to-refresh container whose refreshable view is a PinnedHeaderListView, built with null
 * attributes so the container's own XML attributes are not passed to it.
 */
package cc.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import cc.widgets.sectionlist.PinnedHeaderListView;

/**
 * 可下拉刷新的分组列表
 */
public class PullToRefreshSectionListView extends PullToRefreshBase<PinnedHeaderListView> {

	public PullToRefreshSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PinnedHeaderListView createRefreshableView(Context context) {
		return new PinnedHeaderListView(context, null);
	}
}
