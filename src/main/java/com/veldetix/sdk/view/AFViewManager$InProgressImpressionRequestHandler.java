package com.veldetix.sdk.view;

import com.veldetix.sdk.AFShowListener;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequestHandler;

/**
 * Waits for an impression request that was still loading, then shows it with the options given at
 * the original show call.
 */
public class AFViewManager$InProgressImpressionRequestHandler extends AFRequestHandler<AFImpressionRequest>
{
    final AFViewManager viewManager;
    private boolean useAnimation = false;
    private AFShowListener showListener = null;

    public AFViewManager$InProgressImpressionRequestHandler(AFViewManager viewManager, boolean useAnimation, AFShowListener showListener)
    {
        this.viewManager =  viewManager;
        this.useAnimation = useAnimation;
        this.showListener = showListener;
    }

    @Override
    public void onFinish(AFImpressionRequest request)
    {
        viewManager.showImpl(request, useAnimation, showListener);
    }

    public AFShowListener getShowListener()
    {
        return showListener;
    }
}
