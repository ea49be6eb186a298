/*
 * Detail-screen counterpart of the web view activity. It adds a ViewWeb from WebViewFactory to the
 * body and loads the intent's url with no post option. It sets up the header from the intent's
 * title, cart and share extras. Payment results, the hwRender extra, the ad callback behind
 * "resume" and "onBg", destruction and the back-button hiding follow the same steps as in
 * WebViewActionActivity.
 */
package kr.rendavex.shopping;

import android.os.Bundle;
import android.view.View;

import kr.rendavex.shopping.image.BarrierGroup;
import kr.rendavex.shopping.views.ViewWeb;

public class WebViewDetailActivity extends DetailActivity
{
    protected ViewWeb webView;
    String pageType;

    BarrierGroup eventDispatcher = new BarrierGroup();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        webView = WebViewFactory.getInstance().createWebView(this);
        addBodyView(webView);
        // Hardware rendering stays on unless hwRender=false is passed.
        boolean hwRender = this.getIntent().getBooleanExtra("hwRender", true);
        if (!hwRender)
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The url loads before the parent web view is set and before pageType is read.
        loadUrl(getIntent().getStringExtra("url"));
        String title = getIntent().getStringExtra("title");
        this.headerController.setTitle(title);
        // Cart and share start hidden; showCartMode below is applied only when both useCart and
        // useShare are true, and both default to false.
        this.headerController.setCartVisible(false);
        this.headerController.setShareVisible(false);
        webView.setParentWebView((ViewWeb) DataStore.getInstance().get("parentWebView"));

        pageType = getIntent().getStringExtra("pageType");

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
                // Only a non-empty pageType equal to prd or event, ignoring case, leads to
                // tryShowAd, and the reset happens only for a non-empty type.
                if (pageType != null && pageType.length() != 0)
                {
                    if (pageType.equalsIgnoreCase("prd") || pageType.equalsIgnoreCase("event"))
                    {
                        MainActivity.instance.tryShowAd(WebViewDetailActivity.this, pageType);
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
            webView.handlePaymentResult(MainActivity.instance.pendingPaymentResult);
            // Cleared right after delivery, so a later resume of any of these screens does not
            // pass the same result again.
            MainActivity.instance.pendingPaymentResult = null;
        }
        eventDispatcher.markReady("resume");
    }

    @Override
    protected void onDestroy()
    {
        if (webView != null)
        {
            removeBodyView(webView);
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onShowShare()
    {
        webView.callScript("fnAPPRCVpopSNS()", null);
    }

    public void loadUrl(String url)
    {
        webView.loadUrl(url);
    }

    @Override
    public void onHideButton(String data)
    {
        // "back" hides the header back button, as in WebViewActionActivity.
        if (data.equalsIgnoreCase("back"))
        {
            headerController.setBackVisible(false);
            webView.setCanGoBack(false);
        }
    }
}
