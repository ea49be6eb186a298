/*
 * Handles an incoming KakaoLink intent. If the data URI matches the KakaoLink scheme, the target
 * URL is taken from its query and opened with this activity registered on the event router. The
 * activity then always finishes.
 */
package kr.rendavex.shopping;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class KakaoLinkReceiver extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("kakao", "kakao : " + getIntent().getDataString());

        if ( ViewUtil.isKakaoLinkScheme(getIntent().getDataString(), this) ) {
            String kakaolinkUrl = ViewUtil.getUrlQueryParameter(getIntent().getDataString(), this);
            EventRouter.getInstance().setActivity(this);
            ViewUtil.openUrl(this, kakaolinkUrl);
        }
        finish();
    }
}
