/*
 * The operations a swipe item manager offers: opening and closing items by position, closing every
 * layout except one, and dropping a layout from those it tracks. It also reports which positions
 * and layouts are open, and gets or sets a SwipeItemMangerImpl.Mode.
 */
package cc.widgets.swipe.interfaces;

import cc.widgets.swipe.SwipeLayout;
import cc.widgets.swipe.implments.SwipeItemMangerImpl;

import java.util.List;

public interface SwipeItemMangerInterface {
    void openItem(int position);

    void closeItem(int position);

    void closeAllExcept(SwipeLayout layout);

    void removeShownLayouts(SwipeLayout layout);

    List<Integer> getOpenItems();

    List<SwipeLayout> getOpenLayouts();
    
    boolean isOpen(int position);

    SwipeItemMangerImpl.Mode getMode();

    void setMode(SwipeItemMangerImpl.Mode mode);
}
