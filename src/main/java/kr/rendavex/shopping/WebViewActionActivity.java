/*
 * Action-bar screen whose body is a ViewWeb from WebViewFactory. It loads the intent's url either
 * plainly or with post data, and links the view to a parent web view kept in DataStore. Header
 * actions such as share, reset, back and hide-button become page script calls or web navigation. A
 * BarrierGroup registered with "resume" and "onBg" is marked from onResume and onAlarmScheduled,
 * and its callback tries to show an ad for the "prd" and "event" page types.
 */
package kr.rendavex.shopping;

import android.os.Bundle;
import android.view.View;

import kr.rendavex.shopping.image.BarrierGroup;
import kr.rendavex.shopping.views.ViewWeb;

public class WebViewActionActivity extends ActionActivity
{
    protected ViewWeb webView;
    String pageType;

    BarrierGroup eventDispatcher = new BarrierGroup();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Creates and attaches webView; must run before loadIntentUrl, which loads into it.
        addWebView();
        loadIntentUrl();
        webView.setParentWebView((ViewWeb) DataStore.getInstance().get("parentWebView"));
        // Hardware rendering stays on unless the intent passes hwRender=false, which switches the
        // web view to a software layer.
        boolean hwRender = this.getIntent().getBooleanExtra("hwRender", true);
        if (!hwRender)
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        eventDispatcher.register("resume");
        eventDispatcher.register("onBg");
        eventDispatcher.setCallback(new Runnable()
        {
            @Override
            public void run()
            {
                // A null or empty pageType does nothing, not even a reset; type names match
                // ignoring case, so PRD counts as prd.
                if (pageType != null && pageType.length() != 0)
                {
                    if (pageType.equalsIgnoreCase("prd") || pageType.equalsIgnoreCase("event"))
                    {
                        MainActivity.instance.tryShowAd(WebViewActionActivity.this, pageType);
                    }
                    eventDispatcher.reset();
                }
            }
        });
    }

    @Override
    protected void onAlarmScheduled()
    {
        eventDispatcher.reset();
        eventDispatcher.markReady("onBg");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (MainActivity.instance != null && MainActivity.instance.pendingPaymentResult != null)
        {
            // The pending result is handed to this web view and cleared at once, so a later resume
            // does not deliver it again.
            webView.handlePaymentResult(MainActivity.instance.pendingPaymentResult);
            MainActivity.instance.pendingPaymentResult = null;
        }
        eventDispatcher.markReady("resume");
    }

    @Override
    protected void onDestroy()
    {
        if (webView != null)
        {
            // The web view is removed from the body and the field is cleared before the base class
            // tears down.
            removeBodyView(webView);
            webView = null;
        }
        super.onDestroy();
    }

    protected void loadIntentUrl()
    {
        String url = this.getIntent().getStringExtra("url");
        String post = this.getIntent().getStringExtra("post");
        if (post != null)
        {
            webView.loadUrlWithQuery(url, post);
        }
        else
        {
            webView.loadUrl(url);
        }
        // pageType is assigned here, so an override of this method that skips it leaves pageType
        // null and the ad callback does nothing.
        pageType = this.getIntent().getStringExtra("pageType");
    }

    protected void addWebView()
    {
        webView = WebViewFactory.getInstance().createWebView(WebViewActionActivity.this);
        setBodyView(webView);
    }

    @Override
    public void onShowShare()
    {
        webView.callScript("fnAPPRCVpopSNS()", null);
    }

    @Override
    public void onWebReset()
    {
        webView.callScript("goReload()", null);
    }

    @Override
    public void navigateBack()
    {
        // Back goes through the page's history first, and closes the screen through the header
        // only once there is no history left.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            headerController.onBtnCloseClick();
        }
    }

    public void loadUrl(String url)
    {
        webView.loadUrl(url);
    }

    @Override
    public void onHideButton(String data)
    {
        // "back" disables back navigation in the page and hides the header back button.
        if (data.equalsIgnoreCase("back"))
        {
            headerController.setBackButtonVisible(false);
            webView.setCanGoBack(false);
        }
    }
}
