package kr.rendavex.shopping;

import android.os.Bundle;
import android.view.View;

import kr.rendavex.shopping.image.BarrierGroup;
import kr.rendavex.shopping.views.ViewWeb;

/**
 * Detail screen showing the intent's url with its title. It shows an ad for "prd" or "event" pages
 * once both the "resume" and "onBg" steps are ready.
 */
public class WebViewDetailActivity extends DetailActivity
{
    protected ViewWeb webView2;
    String pageType3;

    BarrierGroup eventDispatcher = new BarrierGroup();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        webView2 = WebViewFactory.getInstance().createWebView(this);
        addBodyView(webView2);
        boolean hwRender = this.getIntent().getBooleanExtra("hwRender", true);
        if (!hwRender)
        {
            webView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The url loads before the parent web view is set and before pageType3 is read.
        loadUrl(getIntent().getStringExtra("url"));
        String title = getIntent().getStringExtra("title");
        this.headerController.setTitle(title);
        this.headerController.setCartVisible(false);
        this.headerController.setShareVisible(false);
        webView2.setParentWebView((ViewWeb) DataStore.getInstance().get("parentWebView"));

        pageType3 = getIntent().getStringExtra("pageType");

        // Cart and share show only when both extras are true; they default to hidden.
        if (getIntent().getBooleanExtra("useCart", false) && getIntent().getBooleanExtra("useShare", false))
        {
            headerController.showCartMode();
        }

        eventDispatcher.register("resume");
        eventDispatcher.register("onBg");
        eventDispatcher.setCallback(new Runnable()
        {
            @Override
            public void run()
            {
                if (pageType3 != null && pageType3.length() != 0)
                {
                    if (pageType3.equalsIgnoreCase("prd") || pageType3.equalsIgnoreCase("event"))
                    {
                        MainActivity.instance.tryShowAd(WebViewDetailActivity.this, pageType3);
                    }
                    // Reset after firing, so the ad waits for a fresh "onBg" and "resume".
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
            // A pending payment result is passed to this page once and cleared.
            webView2.handlePaymentResult(MainActivity.instance.pendingPaymentResult);
            MainActivity.instance.pendingPaymentResult = null;
        }
        eventDispatcher.markReady("resume");
    }

    @Override
    protected void onDestroy()
    {
        if (webView2 != null)
        {
            removeBodyView(webView2);
            webView2 = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHidden()
    {
        webView2.callScript("fnAPPRCVpopSNS()", null);
    }

    public void loadUrl(String url)
    {
        webView2.loadUrl(url);
    }

    @Override
    public void onExtraData(String data)
    {
        // "back" hides the header back button, as in WebViewActionActivity.
        if (data.equalsIgnoreCase("back"))
        {
            headerController.setBackVisible(false);
            webView2.setCanGoBack(false);
        }
    }
}
