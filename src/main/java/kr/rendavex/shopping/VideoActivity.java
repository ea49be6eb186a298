package kr.rendavex.shopping;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a view passed through DataStore under "video"; a missing entry makes addView fail.
 */
public class VideoActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        View video = (View) DataStore.getInstance().get("video");
        ViewGroup rv = (ViewGroup) findViewById(R.id.rootView);
        rv.addView(video, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
