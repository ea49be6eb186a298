/*
 * Hands each broadcast it receives, with the same context and intent, to a newly created Google
 * Analytics CampaignTrackingReceiver.
 */
package kr.rendavex.shopping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class RendavexInstallReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
