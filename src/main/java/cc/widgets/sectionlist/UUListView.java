/*
 * A plain ListView whose only addition is a public field, group, that callers set and read. Each
 * constructor just forwards its arguments to ListView.
 */
package cc.widgets.sectionlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class UUListView extends ListView{

	public UUListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UUListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UUListView(Context context) {
		super(context);
	}
	
	/**当前正指向的listview项view*/
	public View group = null;
}
