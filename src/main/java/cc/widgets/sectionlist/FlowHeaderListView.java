/*
 * A list view that only forwards its context and attributes to PinnedHeaderListView and adds
 * nothing of its own.
 */
package cc.widgets.sectionlist;

import android.content.Context;
import android.util.AttributeSet;

public class FlowHeaderListView extends PinnedHeaderListView {

	public FlowHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
