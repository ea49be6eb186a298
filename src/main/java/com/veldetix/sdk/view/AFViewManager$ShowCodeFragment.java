package com.veldetix.sdk.view;

import com.veldetix.sdk.AFShowListener;
import com.veldetix.sdk.request.AFActiveRequest;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequest;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.request.AFRequestManager.ForeachCodeFragment;

/**
 * Decides, per request, whether to show now, defer until the request finishes, or skip.
 */
public class AFViewManager$ShowCodeFragment
    implements ForeachCodeFragment
{

    @Override
    public void run(Integer eventIndex, AFRequest request)
    {
        switch(request.getRequestType())
        {
        case ACTIVE:
            AFActiveRequest activeRequest = (AFActiveRequest)request;
            // A request still loading gets a handler and is queued as pending; it is shown when it
            // finishes, not now.
            if(activeRequest.isInProgress())
            {
                activeRequest.setRequestHandler(new AFViewManager$InProgressActiveRequestHandler(viewManager, useAnimation, showListener));
                AFRequestManager.getInstance().addPedingRequest(request);
            } else
            if(activeRequest.isFinished())
                viewManager.showImpl(activeRequest, useAnimation, showListener);
            break;

        case IMPRESSION:
            AFImpressionRequest impressionRequest = (AFImpressionRequest)request;
            // Cached impressions are never shown by this pass.
            if(impressionRequest.isCache())
                break;
            if(impressionRequest.isInProgress())
            {
                impressionRequest.setRequestHandler(new AFViewManager$InProgressImpressionRequestHandler(viewManager, useAnimation, showListener));
                AFRequestManager.getInstance().addPedingRequest(request);
            } else
            if(impressionRequest.isFinished())
                viewManager.showImpl(impressionRequest, useAnimation, showListener);
            break;

        // Other request types, and requests neither loading nor finished, are ignored.
        default:
            break;
        }
    }

    public AFShowListener getShowListener()
    {
        return showListener;
    }

    final AFViewManager viewManager;
    private boolean useAnimation;
    private AFShowListener showListener;

    public AFViewManager$ShowCodeFragment(AFViewManager viewManager, boolean useAnimation, AFShowListener showListener)
    {
        this.viewManager = viewManager;
        this.useAnimation = false;
        this.showListener = null;
        this.useAnimation = useAnimation;
        this.showListener = showListener;
    }
}
