/*
 * Splash screen that closes itself once three conditions hold. The first is completion, signalled
 * by a SplashCompleteEvent or by a five-second timeout; the second is a one-second minimum display
 * time; the third is network availability, checked once in onCreate. Each source sets its flag and
 * calls finishIfReady, so whichever arrives last finishes the activity. Without network none of
 * these finish it, and the only way out is the dialog's ExitAppEvent.
 */
package kr.rendavex.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import kr.rendavex.shopping.event.ExitAppEvent;
import kr.rendavex.shopping.event.SplashCompleteEvent;

public class SplashActivity extends BaseActivity
{
    /**
     * Set by whichever of the event or the timeout comes first; the guard on this flag keeps the
     * later one from doing anything.
     */
    boolean completed = false;
    /**
     * Fixed in onCreate and never reset, so a splash created offline does not finish by itself
     * even if the network comes back.
     */
    private boolean networkUnavailable = false;
    boolean minimumDelayElapsed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // The dialog cannot be cancelled, so leaving this state goes through ExitAppEvent.
        if (!ViewUtil.isNetworkAvailable(this))
        {
            networkUnavailable = true;
            new AlertDialog.Builder(this)
                    .setMessage("네트워크 상태가 불안정합니다. 잠시후 재시도 해주세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            EventBus.getBus().post(new ExitAppEvent());
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume posts new timers without cancelling earlier ones; the completed flag and
        // finishIfReady keep repeat firings harmless.
        scheduleCompletion(5000);
        scheduleMinimumDelay(1000);
    }

    @com.squareup.otto.Subscribe
    public void onSplashComplete(SplashCompleteEvent data)
    {
        if (!completed)
        {
            completed = true;
            finishIfReady();
        }
    }

    private void scheduleCompletion(int delayMillis)
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!completed)
                {
                    completed = true;
                    finishIfReady();
                }
            }
        }, delayMillis);
    }

    private void scheduleMinimumDelay(int delayMillis)
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                minimumDelayElapsed = true;
                finishIfReady();
            }
        }, delayMillis);
    }

    /**
     * Finishes only once start-up completed (or timed out), the minimum delay has passed and the
     * network was available at create time.
     */
    final void finishIfReady()
    {
        // Example: an event at 300 ms sets completed but this check still fails; the one-second
        // timer then finishes the activity. With no event, the five-second timeout completes it
        // instead.
        if (!networkUnavailable && minimumDelayElapsed && completed)
        {
            SplashActivity.this.finish();
        }
    }
}
