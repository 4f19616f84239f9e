package cc.widgets.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Get a View that displays the data at the specified position in the data set. You can either create a View manually or inflate it from an XML layout file.
     * @param index
     * @param cachedView
     * @param parent
     * @return a View corresponding to the data at the specified position.
     */
    public View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Get a View that displays an empty wheel view in the data set. You can either create a View manually or inflate it from an XML layout file.
     * @param cachedView
     * @param parent
     * @return a View corresponding an empty wheel view
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer
     */
    public void registerDataSetObserver (DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this adapter.
     * @param observer
     */
    public void unregisterDataSetObserver (DataSetObserver observer);
}
