package kr.rendavex.shopping;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import kr.rendavex.shopping.views.ChromeClient;

/**
 * Shows a view passed through DataStore under "video" (a page's fullscreen video, put there by
 * ChromeClient); a missing entry makes addView fail.
 */
public class VideoActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        View video = (View) DataStore.getInstance().get("video");
        ViewGroup rootView = (ViewGroup) findViewById(R.id.rootView);
        rootView.addView(video, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onBackPressed()
    {
        // Ends the page's fullscreen, which closes this screen.
        if (ChromeClient.fullscreen != null) {
            ChromeClient.fullscreen.onHideCustomView();
        } else {
            super.onBackPressed();
        }
    }
}
