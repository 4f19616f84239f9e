/*
 * Takes raw touch events, reports gestures to an OnGestureListener, and tells whether a scale is
 * under way.
 */
package cc.widgets.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
