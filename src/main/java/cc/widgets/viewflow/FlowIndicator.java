package cc.widgets.viewflow;

/**
 * A interface for Flow indicators.
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {


    /**
     * Set a FlowView to this indicator
     */
    public void setViewFlow(ViewFlow view);

    /**
     * Reflect current scrolling position
     */
    public void onScrolled(int h, int v, int oldh, int oldv);


}
