/*
 * Resets a password by mobile number in two steps: request an SMS code, then submit the code with
 * a new password entered twice. Both requests go through DeviceUtils with this activity's handler,
 * which treats message 10009 as the code-request result and 10010 as the reset result. Each result
 * closes the loading dialog and shows a toast chosen from the HTTP status and retCode. A
 * successful code request starts a 60-second countdown on a background thread that posts message 1
 * each second to relabel the button. count and counting are shared between that thread and the UI
 * thread, and onDestroy clears counting to stop the loop.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.LoadingDialog;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpResponse;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.DeviceUtils;

import java.net.HttpURLConnection;

/**
 * 忘记密码界面
 * 
 */
public class FindPasswordActivity extends Activity implements OnClickListener{
	EditText mobileEdt,activeCodeEdt,pwdEdt,pwdConfirmEdt;
	Button activeCodeBtn;
	/**
	 * Created anew for each request; both result handlers close it, so a result is only expected
	 * after a request started here.
	 */
	LoadingDialog dialog;
	/**
	 * Seconds left on the countdown, decremented by the worker thread and reset to 60 by the
	 * handler or by beginTiming.
	 */
	volatile int count=60;
	/**
	 * Keeps the worker loop alive; cleared by the handler when the countdown ends and by
	 * onDestroy.
	 */
	volatile boolean counting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findpassword);
		this.initView();
	}

	private void initView(){

		((TextView) this.findViewById(R.id.title)).setText(R.string.find_pwd);
		// 返回
		TextView backBtn = (TextView) this.findViewById(R.id.left_btn_title);
		backBtn.setOnClickListener(this);
		// 确认
		this.findViewById(R.id.right_btn_title).setVisibility(View.INVISIBLE);
		// 提交按钮、获取验证码按钮
		this.findViewById(R.id.submit_Btn).setOnClickListener(this);
		activeCodeBtn = (Button) this.findViewById(R.id.getActiveCode_Btn);
		activeCodeBtn.setOnClickListener(this);

		mobileEdt=(EditText)this.findViewById(R.id.mobile_edt);
		activeCodeEdt=(EditText)this.findViewById(R.id.activeCode_edt);
		pwdEdt=(EditText)this.findViewById(R.id.pwd_edt);
		pwdConfirmEdt=(EditText)this.findViewById(R.id.pwd_second_edt);

	}

	@Override
	public void onClick(View v) {
		// Dispatches the three clickable views; any other id is ignored.
		switch (v.getId()) {
		case R.id.getActiveCode_Btn: //获取验证码
			getActiveCode();
			break;
		case R.id.submit_Btn: //提交修改
			submitModify();
			break;
		case R.id.left_btn_title:{
			finish();  
			break;
		}
		default:
			break;
		}
	}


	/**
	 * A null response or a non-200 status gives the generic failure toast; a 200 with retCode
	 * equal to R3RESULT_OK starts or restarts the countdown; any other 200 shows the server's
	 * retInfo after the failure reason.
	 */
	protected void processGetActiveCodeResult(HttpResponse response) {
		dialog.close();
		if (response == null) {
			Toast.makeText(this.getApplicationContext(), R.string.get_sm_code_failed, Toast.LENGTH_LONG).show();
		}else if (HttpURLConnection.HTTP_OK == response.getStatus()) {
			// The isEmpty guard keeps a null retCode from reaching equals().
			if (!TextUtils.isEmpty(response.retCode) && response.retCode.equals(Const.R3RESULT_OK)) {
				// This must be set before beginTiming(), because the thread loop stops as soon as
				// counting is false. A countdown still running keeps its thread and starts again
				// from 60.
				if (counting) {
					count=60;
				} else {
					counting=true;
					beginTiming();
				}
				Toast.makeText(this.getApplicationContext(), R.string.get_sm_code_success, Toast.LENGTH_LONG).show();
			}else {
				String reason = getString(R.string.get_sm_code_failed_reason);
				Toast.makeText(this.getApplicationContext(), reason + response.retInfo, Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(this.getApplicationContext(), R.string.get_sm_code_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * can touch the button.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// This ends the countdown: it restores 60 for the next request and clears
				// counting, which the worker thread checks.
				if (count < 0) {
					count = 60;
					counting=false;
				}
				// For example, count 59 shows "59" followed by the retry text; after the reset
				// above it shows 60.
				activeCodeBtn.setText( count + FindPasswordActivity.this.getString(R.string.retry_sm_code));
				break;
			case 10009:// 获取验证码			
				processGetActiveCodeResult((HttpResponse) msg.obj);
				break;
			case 10010:// 修改密码
				processModifyResult((HttpResponse) msg.obj);
				break;
			}

		}
	};

	/**
	 * Labels the button with the starting count before the first tick arrives, then starts a
	 * thread that posts a tick once a second.
	 */
	private void beginTiming() {
		//倒计时
		count = 60;
		activeCodeBtn.setText(count+"秒后获取");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A count of -1 still enters the loop, so the handler sees a negative value,
				// resets it to 60 and clears counting, which ends this loop.
				while (count >= -1 && counting) {
					handler.sendEmptyMessage(1);
					try {
						Thread.sleep(1000);
						// If sleep is interrupted, this decrement is skipped and that second is
						// repeated.
						count--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag makes the worker thread leave its loop at its next check.
		counting=false;
	}

	/**
	 * 用户修改密码、忘记密码
	 */
	protected void processModifyResult(HttpResponse response) {
		// Same outcome rules as processGetActiveCodeResult, using the password-change messages and
		// with no countdown.
		dialog.close();
		if (response == null) {
			Toast.makeText(this.getApplicationContext(), R.string.modify_pwd_failed, Toast.LENGTH_LONG).show();
		}else if (HttpURLConnection.HTTP_OK == response.getStatus()) {
			if (!TextUtils.isEmpty(response.retCode) && response.retCode.equals(Const.R3RESULT_OK)) {
				Toast.makeText(this.getApplicationContext(), R.string.modify_pwd_success, Toast.LENGTH_LONG).show();
			}else {
				String reason = getString(R.string.modify_pwd_failed_reason);
				Toast.makeText(this.getApplicationContext(), reason + response.retInfo, Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(this.getApplicationContext(), R.string.modify_pwd_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取重置密码验证码
	 */
	private void getActiveCode() {
		// Only the length is checked, so any 11 characters pass, spaces included.
		String mobile=mobileEdt.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this.getApplicationContext(), R.string.mobileNum_not_null, Toast.LENGTH_LONG).show();
		}else if(mobile.length()!=11){
			Toast.makeText(this.getApplicationContext(), R.string.mobileNum_is_wrong, Toast.LENGTH_LONG).show();
		}else { 
			dialog = new LoadingDialog(FindPasswordActivity.this);
			dialog.show(getString(R.string.requesting));
			DeviceUtils.getResetPWDCode(this, handler, mobile);
		}

	}

	/**
	 * 用户修改密码、忘记密码
	 */
	private void submitModify() {
		// Checks run in order: mobile, code, new password, confirmation, then equality; the first
		// failure shows its toast and nothing is sent.
		String mobile=mobileEdt.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this.getApplicationContext(), R.string.mobileNum_not_null, Toast.LENGTH_LONG).show();
		}else if(mobile.length()!=11){
			Toast.makeText(this.getApplicationContext(), R.string.mobileNum_is_wrong, Toast.LENGTH_LONG).show();
		}else { 
			String activateCode=activeCodeEdt.getText().toString();
			if (TextUtils.isEmpty(activateCode)) {
				Toast.makeText(this.getApplicationContext(), R.string.verification_code_not_null, Toast.LENGTH_LONG).show();
			}else {
				String newPwd=pwdEdt.getText().toString();
				if (TextUtils.isEmpty(newPwd)) {
					Toast.makeText(this.getApplicationContext(), R.string.password_not_null, Toast.LENGTH_LONG).show();
				}else { 
					String confirmPwd=pwdConfirmEdt.getText().toString();
					if (TextUtils.isEmpty(confirmPwd)) {
						Toast.makeText(this.getApplicationContext(), R.string.password_confirm_not_null, Toast.LENGTH_LONG).show();
					}else if (!newPwd.equals(confirmPwd)) {
						Toast.makeText(this.getApplicationContext(), R.string.input_password_not_same, Toast.LENGTH_LONG).show();
					}else { 
						dialog = new LoadingDialog(FindPasswordActivity.this);
						dialog.show(getString(R.string.requesting));
						// Arguments go in the order mobile, new password, then code.
						DeviceUtils.resetPWD(this, handler, mobile,newPwd,activateCode);
					}
				}
			}
		}
	}

}
