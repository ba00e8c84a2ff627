/*
 * Registers a new account by phone: it checks the typed password, asks the server for a target
 * number and message text, sends that text as an SMS from the device, and once the send succeeds,
 * submits the same text with the password to create the account. Control runs from the sure button
 * through submitPhoneRegister, ApiClient.getPhoneRegisterSms, the SmsManager send,
 * SmsSentReceiver, the one-second handler delay, completeRegistration, ApiClient.phoneRegister and
 * finally finishLogin. The SMS text is kept in smsContent between the first and second server
 * calls. The send-status receiver must be registered in onCreate before any send, and it is
 * unregistered in onDestroy.
 */
package com.cw.platform.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.QuickRegisterInfo;
import com.cw.platform.account.ResponseContent;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login2.PasswordView;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;

public class PhoneRegisterActivity extends BaseActivity implements View.OnClickListener {

	private PasswordView registerView;
    /**
     * Receives the SMS send status; it is created and registered in onCreate and unregistered in
     * onDestroy, so it only hears results while this activity exists.
     */
    SmsSentReceiver sentReceiver;
    /**
     * The same action string is used for the receiver's IntentFilter and for the PendingIntent
     * handed to SmsManager, so the two must stay identical or the send result is never delivered.
     */
    final String sendSuccessAction = "SEND_SUCCESS_ACITON";
    /**
     * The final credentials come from the server's registration reply, not from the input field,
     * and are what get written to Prefs.
     */
    private String username;
    private String password;
    /**
     * Set from the server's SMS reply, used as the SMS body and later passed to phoneRegister, so
     * completeRegistration depends on the first request having succeeded.
     */
    private String smsContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        registerView = new PasswordView(this);
        registerView.getPhoneTipTv().setText(ResourceIds.StringRes.phoneRegisterTip);
        setContentView(registerView);
        bindClickListeners();

        //注册短信广播
        sentReceiver = new SmsSentReceiver();
        // The filter matches only the custom send action, so this receiver reacts only to the
        // PendingIntent broadcast created in submitPhoneRegister.
        registerReceiver(sentReceiver, new IntentFilter(sendSuccessAction));
    }

    private void bindClickListeners() {
        registerView.getBackIv().setOnClickListener(this);
        registerView.getSureBtn().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	// Clicks that ClickUtil reports as too fast are dropped entirely, including the back icon.
    	if(!ClickUtil.isFastClick()){
    	 hideSoftInput();
        if (v.equals(registerView.getBackIv())) {
            finish();

        } else if (v.equals(registerView.getSureBtn())) {
            submitPhoneRegister();
        } 
    	}
    }

    /**
     * Validates the password locally, then requests the SMS number and content; the loading
     * indicator shown here is hidden on validation failure, on a server error, or later by the
     * receiver or handler after the SMS step.
     */
    private void submitPhoneRegister() {
        showLoading(null);
        boolean pwdFlag = checkPassword(false);
       
        if (!pwdFlag) {
            hideLoading();
            return;
        }
        // After passing validation, any earlier password error message is hidden.
        registerView.getPwdErrorTv().setVisibility(View.INVISIBLE);
        //调接口
        ApiClient.getPhoneRegisterSms(this, new ResultCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                Log.i("testing", "11111111111111111111111");
                // Only a ResponseContent reply starts the SMS send; any other response type does
                // nothing further here.
                if (response instanceof ResponseContent) {
                    ResponseContent phoneRegContent = (ResponseContent) response;
                    Log.i("testing", "num="+ phoneRegContent.getSpNumber());
                    Log.i("testing", "content="+ phoneRegContent.getContent());
                    smsContent=phoneRegContent.getContent();
                    // 发送注册短信，发送结果由 SEND_SUCCESS_ACITON 广播返回
                    SmsManager sm = SmsManager.getDefault();
                    // Request code 0 and flags 0; when the send finishes, the system broadcasts
                    // this intent, and SmsSentReceiver reads the outcome through getResultCode.
                    PendingIntent pi = PendingIntent.getBroadcast(
                    		PhoneRegisterActivity.this, 0, 
                    		new Intent(sendSuccessAction), 0);
                    // The message goes to the server-supplied number with the default service
                    // centre (null); the delivery-report intent is null, so only the "sent" status
                    // is reported.
                    sm.sendTextMessage(phoneRegContent.getSpNumber(), null, phoneRegContent.getContent(), pi, null);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                String toastMsg;
                // An empty server message falls back to a local string looked up by the error
                // code; otherwise the server's text is shown as is.
                if (StringUtils.isEmpty(msg)) {
                    toastMsg = getString(ErrorCodes.getMessageId(errorCode)).toString();
                } else {
                    toastMsg = msg;
                }
                showToast(toastMsg);
            }
        });
    }
    
    //确认手机快速注册
    private void completeRegistration(){
    	// Rereads the password field at submit time and sends it with the stored SMS content; this
    	// is reached only from the handler after a successful send.
    	showLoading(null);
    	password = registerView.getPwdEt().getText().toString();
        Log.i("testing", "content= "+smsContent);
    	ApiClient.phoneRegister(this, smsContent, password,
                new ResultCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
						hideLoading();
						// Only a QuickRegisterInfo reply is cached and logged in; other response
						// types only hide the loading indicator.
						if (response instanceof QuickRegisterInfo) {
							QuickRegisterInfo quickPhoneRegister = (QuickRegisterInfo) response;
							//缓存账号密码
							username=quickPhoneRegister.getUsername();
							// The password is replaced by the one the server returns before it is
							// cached.
							password=quickPhoneRegister.getPassword();
							// Setting tip_bind_phone to true suppresses the one-time bind-phone
							// prompt that PlAccountManagementActivity shows when this flag is
							// false.
							Prefs.getInstance(PhoneRegisterActivity.this)
							.putBoolean("tip_bind_phone", true);
							Prefs.getInstance(PhoneRegisterActivity.this)
							.putString("username", username);
							Prefs.getInstance(PhoneRegisterActivity.this)
							.putString("password", password);
							//缓存loginInfo,并登录
							finishLogin(quickPhoneRegister);
						}
					}
					
					@Override
					public void onError(int errorCode, String msg) {
						hideLoading();
                        String toastMsg;
                        if (StringUtils.isEmpty(msg)) {
                            toastMsg = getString(ErrorCodes.getMessageId(errorCode)).toString();
                        } else {
                            toastMsg = msg;
                        }
                        showToast(toastMsg);
					}
				});
		
    }
    
    /**
     * Copies the registration reply into a ResponseLogin, saves it as the current login, notifies
     * the platform login listener if one is set, and closes this screen.
     */
    private void finishLogin(QuickRegisterInfo quickRegister){
    	ResponseLogin responseWePlayLogin = new ResponseLogin();
        responseWePlayLogin.setUserId(quickRegister.getUserId());
        responseWePlayLogin.setAppServer(quickRegister.getAppServer());
        responseWePlayLogin.setAppPort(quickRegister.getAppPort());
        responseWePlayLogin.setSessionId(quickRegister.getSessionId());
        // The account was created through the phone, so it is marked as phone-bound and not
        // mail-bound; together with the chuangwan login type, this keeps showBindPhoneTip from
        // prompting.
        responseWePlayLogin.setBandPhoneFlag(true);
        responseWePlayLogin.setBandMailFlag(false);
        responseWePlayLogin.setIconUrl(quickRegister.getIconUrl());
        responseWePlayLogin.setPhone(quickRegister.getPhone());
        responseWePlayLogin.setEmail(quickRegister.getEmail());
        responseWePlayLogin.setOpenid(quickRegister.getOpenid());
        responseWePlayLogin.setTimestamp(quickRegister.getTimestamp());
        responseWePlayLogin.setSign(quickRegister.getSign());
        responseWePlayLogin.setToken(quickRegister.getToken());
        responseWePlayLogin.setUsername(quickRegister.getUsername());
        responseWePlayLogin.setLoginType(ResponseLogin.LoginType.chuangwan);
        AccountCache.saveLogin(this, responseWePlayLogin);
        // The login listener is optional; with none set, the login is only cached.
        if (CwPlatform.getInstance().getLoginListener() != null) {
            CwLogin cwLogin = new CwLogin();
            cwLogin.setOpenId(responseWePlayLogin.getOpenid());
            cwLogin.setToken(responseWePlayLogin.getToken());
            cwLogin.setUsername(responseWePlayLogin.getUsername());
            CwPlatform.getInstance().getLoginListener().callback(cwLogin);
        }
        finish(); 
    }
    

    /**
     * Rules are checked in order, and the first failure shows its message and returns false. The
     * text must not be empty, must be at least 6 chars, and every char must be at most 255. For
     * example, "abc12" fails on length, "abcdef" passes, and a CJK char such as U+4E2D (20013)
     * fails the char check. The parameter is not read.
     */
    private boolean checkPassword(boolean isPwdAgainSame) {
        String pwd = registerView.getPwdEt().getText().toString();
        if (StringUtils.isEmpty(pwd)) {
            registerView.getPwdErrorTv().setVisibility(View.VISIBLE);
            registerView.getPwdErrorTv().setText(ResourceIds.StringRes.passwordEmpty);
            return false;
        }

        if (pwd.length() < 6) {
            registerView.getPwdErrorTv().setVisibility(View.VISIBLE);
            registerView.getPwdErrorTv().setText(ResourceIds.StringRes.passwordTooShort);
            return false;
        }
        char[] pwds = pwd.toCharArray();
        for (char c1 : pwds) {
            if (c1 > 255) {
                registerView.getPwdErrorTv().setVisibility(View.VISIBLE);
                registerView.getPwdErrorTv().setText(ResourceIds.StringRes.passwordInvalidChar);
                return false;
            }
        }

        return true;
    }
    
    /**
     * RESULT_OK schedules the final registration after one second; any other result code hides the
     * loading indicator and shows the SMS-failed toast.
     */
    class SmsSentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // The empty Message only triggers the handler, whose handleMessage ignores its
                    // contents, so the final request starts about 1000 ms after the send report.
                    handler.sendMessageDelayed(new Message(), 1000);
                    break;
                default:
                	 hideLoading();
                	 showToast(getString(ResourceIds.StringRes.smsSendFailed).toString());
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       // Guards the unregister call so it runs only when a receiver was created.
       if (sentReceiver != null) {
           unregisterReceiver(sentReceiver);
       }
    }

    /**
     * Any message posted here ends the loading shown for the SMS step and starts
     * completeRegistration, which shows its own loading again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            completeRegistration();
        }
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touching outside the input fields closes the soft keyboard before normal touch handling.
        hideSoftInput();
        return super.onTouchEvent(event);
    }
}
