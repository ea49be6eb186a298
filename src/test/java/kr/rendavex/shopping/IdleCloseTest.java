/*
 * Tests of the idle alarm: an hour after the app's last screen stops, every screen finishes. setUp
 * opens home and a popup over it, checks that stopping home under the running popup schedules
 * nothing, then stops the popup. One test fires the scheduled alarm and checks both screens
 * finish; the other brings the popup back and checks the alarm was cancelled.
 */
package kr.rendavex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** An hour after the app's last screen stops, the alarm closes every screen. */
@RunWith(RobolectricTestRunner.class)
public class IdleCloseTest {
    ActivityController<MainActivity> home;
    WebViewActionActivity popup;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.resetApp();
        home = Screens.home();
        popup = WebScreenTest.openPopup(home, "");
        alarms = shadowOf((AlarmManager) popup.getSystemService(Context.ALARM_SERVICE));
        // moving between screens sets nothing: home stopped under the running popup
        assertNull(alarms.peekNextScheduledAlarm());
        // The popup is the last running screen, so stopping it is what schedules the alarm.
        WebScreenTest.popup.pause().stop();
    }

    @Test
    public void anHourAfterTheLastScreenStopsEveryScreenCloses() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Trigger time minus now, in minutes rounded: 60 means one hour.
        assertEquals(60, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0));
        assertFalse(popup.isFinishing());
        alarms.fireAlarm(alarm);
        // The main looper is run so the work the alarm posts there finishes the screens before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isFinishing());
        assertTrue(home.get().isFinishing());
        // The static home reference is cleared as well, not just the screen finished.
        assertNull(MainActivity.instance);
    }

    @Test
    public void comingBackWithinTheHourCancelsTheAlarm() {
        WebScreenTest.popup.restart().resume();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
