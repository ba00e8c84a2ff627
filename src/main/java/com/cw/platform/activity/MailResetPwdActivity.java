/*
 * Lets a user set a new password after mail verification. onCreate builds a ResetPwdView and reads
 * the username, mail address and validation code from the intent, finishing when any is missing.
 * The confirm button runs submitNewPassword, which checks the two fields locally before calling
 * ApiClient.resetPassword. On success it updates the saved preferences and offers a way back to
 * LoginAndRegisterActivity; the left button and the back key return to ForgetPwdActivity instead.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.ResetPwdView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.util.StringUtils;

public class MailResetPwdActivity extends BaseActivity implements View.OnClickListener {

	
	/**
	 * All three extras must be non-empty or readIntentExtras finishes the activity; the values are
	 * passed unchanged to resetPassword.
	 */
	public static final String EXTRA_USERNAME = "intent_username";
	public static final String EXTRA_MAIL = "intent_mail";
	public static final String EXTRA_VALIDATE_CODE = "intent_validatecode";
	private String username;
	private String mailAddress;
	private String validateCode;
	private ResetPwdView resetView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		resetView = new ResetPwdView(this);
		setContentView(resetView);
		resetView.getLeftBtn().setOnClickListener(this);
		resetView.getSureBtn().setOnClickListener(this);
		
		readIntentExtras();
}
	
	private void readIntentExtras() {

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		username = intent.getStringExtra(EXTRA_USERNAME);
		mailAddress = intent.getStringExtra(EXTRA_MAIL);
		validateCode = intent.getStringExtra(EXTRA_VALIDATE_CODE);
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(mailAddress) || StringUtils.isEmpty(validateCode)) {
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View view) {
		// Taps for which isFastClick returns true are dropped, along with the keyboard hiding.
		if (!ClickUtil.isFastClick()) {
			hideSoftInput();
			
			if(view.equals(resetView.getLeftBtn())) {
				
				startActivity(new Intent(this, ForgetPwdActivity.class));
				finish();
			}
			else if (view.equals(resetView.getSureBtn())) {
				submitNewPassword();
			}
			
		}
	}


	/**
	 * Checks run in order and stop at the first failure, showing one error label and hiding the
	 * other: empty new password, fewer than 6 characters ("abc12" fails), empty confirmation, then
	 * mismatch. Only matching passwords reach the character check and the request.
	 */
	private void submitNewPassword() {
		String newpassword = resetView.getNewPwdEt().getText().toString();
		String renewpassword = resetView.getRenewPwdEt().getText().toString();
	
		if (StringUtils.isEmpty(newpassword)) {
			resetView.getpwdErrorTv().setVisibility(View.VISIBLE);
			resetView.getresetErrorTv().setVisibility(View.INVISIBLE);
			resetView.getpwdErrorTv().setText(StringRes.passwordEmpty);
		} else if (newpassword.length() < 6) {
			resetView.getpwdErrorTv().setVisibility(View.VISIBLE);
			resetView.getresetErrorTv().setVisibility(View.INVISIBLE);
			resetView.getpwdErrorTv().setText(StringRes.passwordTooShort);
		}else if (StringUtils.isEmpty(renewpassword)) {
			resetView.getpwdErrorTv().setVisibility(View.INVISIBLE);
			resetView.getresetErrorTv().setVisibility(View.VISIBLE);
			resetView.getresetErrorTv().setText(StringRes.renewPwdEmpty);
		} else if (newpassword.equals(renewpassword)) {
			
			//校验密码的有效性
			char[] pwds=newpassword.toCharArray();
			// Any char above 255, outside the Latin-1 range, such as a Chinese character, rejects
			// the password before any request is made.
			for(char c:pwds){
				if(c>255){
					 // 密码不能为中文
					resetView.getpwdErrorTv().setVisibility(View.VISIBLE);
					resetView.getresetErrorTv().setVisibility(View.INVISIBLE);
					resetView.getpwdErrorTv().setText(StringRes.passwordInvalidChar);
					return;
				}
			}
	        
			  //显示加载
	           resetView.getresetErrorTv().setVisibility(View.INVISIBLE);
	           resetView.getpwdErrorTv().setVisibility(View.INVISIBLE);
			   showLoading(null);
			   ApiClient.resetPassword(this, username, mailAddress, validateCode, newpassword,
								new ResultCallback() {
									@Override
									public void onSuccess(BaseResponse response) {
										hideLoading();
							
								   runOnUiThread(new Runnable() {
			                            @Override
			                            public void run() {
			                            	 // Empties the saved mail_pwd_code entry after a
			                            	 // successful reset.
			                            	 Prefs.getInstance(MailResetPwdActivity.this)
												.putString("mail_pwd_code", "");  //密码请求仅一次！
											   // A missing saved username is filled with this one,
											   // but saveAccount still holds the old empty value,
											   // so the check below clears the saved password only
											   // when the saved account already matched, ignoring
											   // case ("Bob" matches "bob").
											   String saveAccount = Prefs.getInstance(MailResetPwdActivity.this).getString("username", "");
														if(StringUtils.isEmpty(saveAccount)){
															Prefs.getInstance(MailResetPwdActivity.this)
															.putString("username", username);
														}
											   
											   if(saveAccount.equalsIgnoreCase(username)){ 
											    Prefs.getInstance(MailResetPwdActivity.this)
												  	.putString("password", ""); 
											   }

			       								showAlertDialog(getString(StringRes.tip_title).toString(),
										       		   getString(StringRes.resetPwdSuccess).toString(),
				       								   getString(StringRes.back_to_login).toString(),
								    					new DialogInterface.OnClickListener() {
		              		                             @Override
		              		                             public void onClick(DialogInterface dialog,int which) {
		              		                            	  Intent startIntent = new Intent();
		              					                      
		              		                            	  // NEW_TASK with CLEAR_TOP brings back
		              		                            	  // LoginAndRegisterActivity without the INTENT_ACTIVE
		              		                            	  // extra, so its startMode is null and, with a saved
		              		                            	  // username, it opens on the account tab.
		              		                            	  startIntent.setFlags(
		              		                            			  Intent.FLAG_ACTIVITY_NEW_TASK |
		              				                                  Intent.FLAG_ACTIVITY_CLEAR_TOP);
		              		                           		startIntent.setClass(
		              		                           				  MailResetPwdActivity.this, LoginAndRegisterActivity.class);
		              		                           		startActivity(startIntent);
		              						                dialog.dismiss();
		                                                    finish();
		              						                
		              						                } 
		                							});
					       				   }
										});
									}

									@Override
									public void onError(int errorCode, String msg) {
										// Errors only close the loading view and show the message
										// for the code; the fields keep their input for another
										// try.
										hideLoading();
										showErrorCode(errorCode);
									}

		 });
		} else {
			// Both fields filled but different, e.g. "abcdef" and "abcdeg", reports the mismatch
			// under the confirmation field.
			resetView.getpwdErrorTv().setVisibility(View.INVISIBLE);
			resetView.getresetErrorTv().setVisibility(View.VISIBLE);
			resetView.getresetErrorTv().setText(StringRes.pwdMismatch);
		}
	}

    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			   // Only the first back press, with repeat count 0, returns to ForgetPwdActivity; key
			   // repeats from a held key go to the default handling.
			   if (keyCode == KeyEvent.KEYCODE_BACK
					   && event.getRepeatCount() == 0) {
				   startActivity(new Intent(this, ForgetPwdActivity.class));
				   finish();
				return true;
			  }else {
			    return super.onKeyDown(keyCode, event);
				  }
			 }
       
       
       /**
        * Touches not consumed by a child view hide the soft keyboard before normal touch handling.
        */
       @Override
       public boolean onTouchEvent(MotionEvent e) {
   		//隐藏输入法
   	    hideSoftInput();
   		return super.onTouchEvent(e);
   	  }
}
