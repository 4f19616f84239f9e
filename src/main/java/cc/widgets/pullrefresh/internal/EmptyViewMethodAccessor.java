/*
 * Exposes two ways to set an empty view, a public one and an internal one.
 */
package cc.widgets.pullrefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);
    
}
