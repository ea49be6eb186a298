/*
 * Ignores the intent's contents: any broadcast delivered here calls
 * BaseActivity.closeAllActivities and writes one info log line.
 */
package kr.rendavex.shopping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BaseActivity.closeAllActivities();
        Log.i("AlarmReceiver", "all kill alarm");
    }
}
