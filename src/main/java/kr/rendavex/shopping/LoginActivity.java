/*
 * Runs the login screen, where the user enters an id and password and starts a login with the
 * login button or the keyboard's Done action. requestLogin signs the password and sends a
 * LoginRequest with push and device ids. On success it fills SessionState, saves the auto-login
 * choice, the id and the signed password in AppConfig, closes the screen and posts login, user and
 * cart-count events on the EventBus. The other buttons toggle auto-login or post events that show
 * the find-id, find-password, join or non-member screens, and each action is reported to
 * AnalyticsTracker.
 */
package kr.rendavex.shopping;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldetix.sdk.VeldeTix;

import kr.rendavex.shopping.event.UserChangedEvent;
import kr.rendavex.shopping.event.LoginCompleteEvent;
import kr.rendavex.shopping.event.ChangeCartNumberEvent;
import kr.rendavex.shopping.event.ShowFindIdEvent;
import kr.rendavex.shopping.event.ShowFindPwEvent;
import kr.rendavex.shopping.event.ShowJoinEvent;
import kr.rendavex.shopping.event.WebScreenState;
import kr.rendavex.shopping.login.DeviceIdentifier;
import kr.rendavex.shopping.login.LoginRequest;
import kr.rendavex.shopping.login.SignUtil;
import kr.rendavex.shopping.views.ShopUrls;

public class LoginActivity extends ActionActivity {
    
    @Bind(R.id.login_checkbox_autologin)
    ImageView loginCheckboxAutologin;
    
    @Bind(R.id.login_input_id)
    EditText loginInputId;
    
    @Bind(R.id.login_input_pw)
    EditText loginInputPw;
    
    /**
     * Created in onCreate; it is shown just before a request is sent and dismissed when the result
     * arrives, whether the login succeeded or not.
     */
    LoadingDialog loadingDialog;
    
    int loginType = 0;
    
    private View loginView;
    
    boolean memberLogin = true;
    
    /**
     * Starts true and is flipped by each autologin tap; it is written to AppConfig only after a
     * successful login, so toggling without logging in saves nothing.
     */
    boolean autoLogin = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerController.setTitle("로그인");
        loginView = View.inflate(this, R.layout.login, null);
        // The views sit in the inflated layout, which is not yet the activity's content, so
        // loginView is the source that ButterKnife searches; the bound fields stay null until this
        // call runs.
        ButterKnife.bind(this, loginView);
        
        setBodyView(loginView);
        
        loadingDialog = new LoadingDialog(this);
        
        // Must come after the bind call, because it attaches a listener to loginInputPw.
        setUpPasswordDoneAction();
        
        AnalyticsTracker.getInstance().trackScreen(LoginActivity.class.getSimpleName());
    }
    
    private void setUpPasswordDoneAction() {
        loginInputPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the password keyboard acts like the login button; returning true
				// consumes that action, and any other action falls through to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onBtnLoginClick();
					return true;
				}
				
				return false;
			}
		});
    }

    /**
     * The password is not sent as typed: SignUtil.sign derives a value from userId and userPass,
     * and only that value goes into the request and into AppConfig.
     */
    private void requestLogin(final String userId, String userPass) {
        
        final String encodeUserPass = SignUtil.sign(userId, userPass);
        
        // A missing push registration id is sent as an empty string instead of null.
        final String pushId = (MainActivity.registrationId != null)? MainActivity.registrationId : "";

        LoginRequest request = new LoginRequest(userId, encodeUserPass, pushId, DeviceIdentifier.getDeviceUuid(this),
                DeviceIdentifier.getAndroidId(this));

        loadingDialog.show();

        request.setListener(loginView, new Callback() {
            
            @Override
            public void onResult(Object fromObj, Object resultObj) {
                loadingDialog.dismiss();
                
                final LoginRequest response = (LoginRequest) resultObj;
                
                if (response.isSuccess()) {
                	
                	// The VeldeTix sign-in runs on the UI thread and uses the SDK's current
                	// activity when it has one, otherwise this activity; it receives a hash of the
                	// response id, not the raw id.
                	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							Activity activity = VeldeTix.getActivity();
							if (activity == null) {
								activity = LoginActivity.this;
							}
							
							//veldetix setting user's id
							VeldeTix.getInstance(activity).signIn(ViewUtil.hashCaseInsensitive(response.id));
						}
					});
                	
                	Log.i("debug", "login ok!!!!");
                    
                    Bundle bundleMyId = new Bundle();
                    bundleMyId.putInt("type", loginType);
                    
                    if (loginType == 0 && memberLogin) {
                    	bundleMyId.putString("loginType", "memberlogin");
                    }
                    
                    // The session is filled before AppConfig and the events below, so the handlers
                    // of those events read the new user and cart count.
                    SessionState.initialized = true;
                    SessionState.getInstance().copyFrom(response);
                    
                    AppConfig.getInstance(LoginActivity.this).setAutoLogin(autoLogin);

                    AppConfig.getInstance(LoginActivity.this).setId(SessionState.getInstance().userId);
                    AppConfig.getInstance(LoginActivity.this).setPass(encodeUserPass);

                    // finish only schedules the screen to close, so the calls after it still run
                    // within this callback.
                    finish();
                    
                    CategoryManager.getInstance().resetLoadTime();
                    
                    EventBus.getBus().post(new LoginCompleteEvent());
                    
                    EventBus.getBus().post(new UserChangedEvent());
                    
                    EventBus.getBus().post(new ChangeCartNumberEvent(SessionState.getInstance().cartCount));
                } else {
                    // On failure the screen stays open, and an alert shows the server's failure
                    // text and redirect URL.
                    ViewUtil.showAlert(LoginActivity.this, response.failDesc, response.redirectUrl);
                }
            }
            
        });

        request.requestData();
    }
    
    @OnClick(R.id.login_btn_login)
    public void onBtnLoginClick(){
        requestLogin(loginInputId.getText().toString(), loginInputPw.getText().toString());
        // The password text is read before it is cleared here, so the request gets the typed value
        // while the field is emptied for the next attempt, whatever the outcome.
        loginInputPw.setText("");
        
        AnalyticsTracker.getInstance().trackEvent("Login", "Login Click");
    }
    
    @OnClick({R.id.login_checkbox_autologin, R.id.login_textview_autologin})
    public void onCheckboxAutologinClick(){
        autoLogin = !autoLogin;
        updateAutoLoginCheckbox();
        
        AnalyticsTracker.getInstance().trackEventWithLabel("Login", "Auto Login Checkbox Click", String.valueOf(autoLogin));
    }
    
    @OnClick(R.id.login_btn_findid)
    public void onBtnFindIdClick(){
        EventBus.getBus().post(new ShowFindIdEvent());
        AnalyticsTracker.getInstance().trackEvent("Login", "Find Id Click");
    }
    
    @OnClick(R.id.login_btn_findpw)
    public void onBtnFindPwClick(){
        EventBus.getBus().post(new ShowFindPwEvent());
        AnalyticsTracker.getInstance().trackEvent("Login", "Find Pw Click");
    }
    
    @OnClick(R.id.login_btn_join)
    public void onBtnJoinClick(){
        EventBus.getBus().post(new ShowJoinEvent());
        AnalyticsTracker.getInstance().trackEvent("Login", "Join Click");
    }
    
    @OnClick(R.id.login_btn_nonmember)
    public void onBtnNonmemberClick(){
    	// Non-member access is handed to a web screen event for a ShopUrls page, and this screen
    	// then closes without any login.
    	EventBus.getBus().post(new WebScreenState(ShopUrls.getPageUrl(40), "", "비회원 로그인", true));
        AnalyticsTracker.getInstance().trackEvent("Login", "Non Member Click");
        
        finish();
    }
    
    /**
     * Keeps the checkbox image in step with autoLogin; it is called after each toggle.
     */
    private void updateAutoLoginCheckbox() {
        if(autoLogin) {
            loginCheckboxAutologin.setImageResource(R.drawable.checkbox_on);
        } else {
            loginCheckboxAutologin.setImageResource(R.drawable.checkbox_off);
        }
    }
    
}
