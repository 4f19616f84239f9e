package cc.widgets.viewflow;

/**
 * Provides a mapping from an arbitrary values to corresponding title string, e.g.
 * view positions to page titles. 
 */
public interface TitleProvider {

    /**
     * Generates a title string for corresponding view position.
     */
    public String getTitle(int position);

}
