/*
 * Lets a swipe adapter report which layout resource id is used at a given position.
 */
package cc.widgets.swipe.interfaces;

public interface SwipeAdapterInterface {

    int getSwipeLayoutResourceId(int position);

}
