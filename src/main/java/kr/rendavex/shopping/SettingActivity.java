/*
 * Settings screen that shows the login state, a wish-notification checkbox, and the current and
 * latest app versions, and turns button taps into event-bus posts or dialogs. onCreate sets the
 * layout, binds the views and adjusts the notification preferences. refreshViews redraws
 * everything from SessionState, AppConfig, the system notification state and MainActivity's
 * version names, on each resume and after the checkbox toggles. Login and logout go through
 * ShowLoginEvent and LogoutEvent, and the document buttons post a WebScreenState that carries a
 * url and a title.
 */
package kr.rendavex.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldetix.sdk.VeldeTix;

import kr.rendavex.shopping.event.ShowLoginEvent;
import kr.rendavex.shopping.event.LogoutEvent;
import kr.rendavex.shopping.event.WebScreenState;
import kr.rendavex.shopping.views.ShopUrls;

public class SettingActivity extends ActionActivity
{
    @Bind(R.id.setting_textview_login)
    TextView settingTextviewLogin;
    @Bind(R.id.setting_textview_id)
    TextView settingTextviewId;
    @Bind(R.id.setting_btn_action)
    ImageView settingBtnAction;
    @Bind(R.id.setting_img_noti_checkbox)
    ImageView settingImgNotiCheckbox;
    @Bind(R.id.setting_textview_version)
    TextView settingTextviewVersion;
    @Bind(R.id.setting_textview_latest_version)
    TextView settingTextviewLatestVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setBodyLayoutRes(R.layout.setting);
        ButterKnife.bind(this);
        // Runs only while isNewNotification is false and at least one of the wish, buy or event
        // flags is false; it then sets isNewNotification to true and wish to false. For example,
        // new=false, wish=true, buy=true, event=false enters the branch and leaves wish off.
        if (!AppConfig.getInstance(this).isNewNotification() && (!AppConfig.getInstance(this).isWishNotification() || !AppConfig.getInstance(this).isBuyNotification() || !AppConfig.getInstance(this).isEventNotification()))
        {
            AppConfig.getInstance(this).setNewNotification(true);
            AppConfig.getInstance(this).setWishNotification(false);
        }
        this.headerController.setTitle("설정");
        AnalyticsTracker.getInstance().trackScreen("Setting");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redrawing on every resume picks up a login, a logout or a change of the system
        // notification setting made while another screen was in front.
        this.refreshViews();
    }

    private void refreshViews()
    {
        // A null userId would only be shown in the logged-in branch; here the id view is hidden
        // but keeps its layout space.
        if (!SessionState.initialized)
        {
            settingTextviewLogin.setVisibility(View.VISIBLE);
            settingTextviewId.setVisibility(View.INVISIBLE);
            settingBtnAction.setImageResource(R.drawable.btn_set_login);
        }
        else
        {
            settingTextviewLogin.setVisibility(View.VISIBLE);
            settingTextviewId.setVisibility(View.VISIBLE);
            settingTextviewId.setText(SessionState.getInstance().userId);
            settingBtnAction.setImageResource(R.drawable.btn_set_logout);
        }
        // The checkbox shows on only when both the app preference and the system notification
        // setting are on; if either is off, it is drawn off.
        if (AppConfig.getInstance(this).isWishNotification() && ViewUtil.isNotificationEnabled(this))
        {
            settingImgNotiCheckbox.setImageResource(R.drawable.checkbox_on);
        }
        else
        {
            settingImgNotiCheckbox.setImageResource(R.drawable.checkbox_off);
        }

        // Show the higher of the two versions as the latest one
        String latest = MainActivity.latestVersionName;
        // On equal values the latestVersionName string is kept as the latest version.
        if (compareVersions(MainActivity.appVersionName, MainActivity.latestVersionName) > 0)
        {
            // Reached, for example, with app 1.10 and latest 1.9: their second parts compare 10
            // against 9, so 1.10 becomes the shown latest version.
            latest = MainActivity.appVersionName;
        }

        // Both lines are built as HTML through Html.fromHtml, so the label and the version name
        // can carry different font colors.
        settingTextviewVersion.setText(Html.fromHtml("<font color=\"#555\">현재버전 " + MainActivity.appVersionName + "</font>"));
        settingTextviewLatestVersion.setText(Html.fromHtml("<font color=\"#555\">최신버전 </font><font color=\"#d60000\">" + latest + "</font>"));
    }

    /**
     * Compares dotted version names part by part as numbers, so "1.10" is above "1.9" and "2.1.3"
     * is a version too; a part that is not a number counts as 0.
     */
    private static int compareVersions(String a, String b)
    {
        // Both names must be non-null, since split is called on them directly. The loop runs to
        // the longer part count, so 2.1 against 2.1.3 compares 0 with 3 at the third step and
        // returns -3, while 2.1 against 2.1.0 returns 0. The result is the difference of the first
        // unequal parts, and callers use only its sign.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int diff = versionPart(x, i) - versionPart(y, i);
            if (diff != 0)
            {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i)
    {
        try
        {
            // An index past the end of the array also throws a RuntimeException here, so a missing
            // part counts as 0, just like a part that is not a number.
            return Integer.parseInt(parts[i].trim());
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }

    @OnClick(R.id.setting_btn_action)
    public void onSettingBtnActionClick()
    {
        if (SessionState.initialized)
        {
            AnalyticsTracker.getInstance().trackEvent("Setting", "Logout Button Click");

            AlertDialog.Builder ab = new AlertDialog.Builder(SettingActivity.this);
            ab.setMessage("로그아웃을 하시겠습니까?");
            ab.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // The LogoutEvent handler logs out and goes home.
                    EventBus.getBus().post(new LogoutEvent());
                }
            });
            // The Cancel listener is empty, so Cancel only closes the dialog and nothing is
            // posted.
            ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            });
            ab.show();
        }
        else
        {
            EventBus.getBus().post(new ShowLoginEvent());
            AnalyticsTracker.getInstance().trackEvent("Setting", "Login Button Click");
        }
    }

    @OnClick(R.id.setting_img_noti_checkbox)
    public void onSettingImgNotiCheckboxClick()
    {
        // The preference can always be switched off. Switching it on needs the system notification
        // setting to be on; otherwise the dialog below asks the user to turn on the app's
        // notifications in the device settings.
        if (AppConfig.getInstance(this).isWishNotification() || ViewUtil.isNotificationEnabled(this))
        {
            AppConfig.getInstance(this).setWishNotification(!AppConfig.getInstance(this).isWishNotification());
            // Turning the preference on registers MainActivity.registrationId for push through
            // VeldeTix, and turning it off passes null.
            if (AppConfig.getInstance(this).isWishNotification())
            {
                VeldeTix.handlePushRegistration(MainActivity.registrationId);
            }
            else
            {
                VeldeTix.handlePushRegistration(null);
            }
            // Redraws the checkbox for the new value; the analytics label is that value as the
            // text true or false.
            refreshViews();

            AnalyticsTracker.getInstance().trackEventWithLabel("Setting", "Notification Checkbox Click", String.valueOf(AppConfig.getInstance(this).isWishNotification()));

        }
        else
        {
            new AlertDialog.Builder(SettingActivity.this)
                    .setMessage("설정 > 애플리케이션 관리 > Shop앱 > 알림 표시를 ON 상태로 변경해주세요.")
                    .setTitle("알림")
                    .setPositiveButton("확인", null)
                    .create()
                    .show();
        }
    }

    @OnClick(R.id.setting_btn_terms)
    public void onSettingBtnTermsClick()
    {
        // Posts a WebScreenState with the terms page url and its title on the event bus, then
        // records the analytics event; the privacy handler below does the same with its own page
        // and title.
        WebScreenState data = new WebScreenState(ShopUrls.getPageUrl(31), "", "이용약관", true);
        EventBus.getBus().post(data);

        AnalyticsTracker.getInstance().trackEvent("Setting", "Terms");
    }

    @OnClick(R.id.setting_btn_privacy)
    public void onSettingBtnPrivacyClick()
    {
        WebScreenState data = new WebScreenState(ShopUrls.getPageUrl(32), "", "개인정보 취급방침", true);
        EventBus.getBus().post(data);

        AnalyticsTracker.getInstance().trackEvent("Setting", "Privacy");
    }

    @OnClick(R.id.setting_btn_go_cscenter)
    public void onSettingBtnGoCsCenterClick()
    {
        WebScreenState data = new WebScreenState("http://m.shop.example/apps/appCom/wish/web2014/cscenter/index.asp", "", "고객 행복센터", true);
        EventBus.getBus().post(data);
    }
}
