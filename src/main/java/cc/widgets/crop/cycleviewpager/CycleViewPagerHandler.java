/*
 * Handler on the creating thread's Looper that only keeps a Context and overrides no message
 * handling.
 */
package cc.widgets.crop.cycleviewpager;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
    Context context;

    public CycleViewPagerHandler(Context context) {
        super();
        this.context = context;
    }

}
