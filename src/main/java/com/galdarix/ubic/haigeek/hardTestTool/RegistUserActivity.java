/*
 * Runs a registration screen that takes a phone number, an SMS code and a password typed twice. It
 * checks them locally, then passes them to DeviceUtils along with this activity's handler. Replies
 * come back on the handler as message 10007 (code request) or 10008 (registration); each reply
 * closes the loading dialog and shows a toast. A successful code request starts a countdown
 * thread, and that thread posts what=1 ticks to the same handler so the button shows the seconds
 * left. The volatile count and counting fields are shared by that thread and the UI thread.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.dialog.LoadingDialog;
import com.galdarix.ubic.haigeek.hardTestTool.https.HttpResponse;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.DeviceUtils;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistUserActivity extends Activity implements View.OnClickListener {

	EditText mobileEdt, activeCodeEdt, pwdEdt, pwdConfirmEdt;
	Button activeCodeBtn;
	/**
	 * Replaced on every request; the result handlers close whichever dialog was made last, so a
	 * result assumes a request has set this first.
	 */
	LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.user_register);
		TextView backBtn = (TextView) findViewById(R.id.left_btn_title);
		backBtn.setOnClickListener(this);
		View rightBtn = findViewById(R.id.right_btn_title);
		rightBtn.setVisibility(View.INVISIBLE);

		View submitBtn = findViewById(R.id.submit_Btn);
		submitBtn.setOnClickListener(this);
		activeCodeBtn = (Button) findViewById(R.id.getActiveCode_Btn);
		activeCodeBtn.setOnClickListener(this);
		mobileEdt = (EditText) findViewById(R.id.mobile_edt);
		activeCodeEdt = (EditText) findViewById(R.id.activeCode_edt);
		pwdEdt = (EditText) findViewById(R.id.pwd_edt);
		pwdConfirmEdt = (EditText) findViewById(R.id.pwd_second_edt);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.getActiveCode_Btn:
			getRegistActiveCode();
			break;
		case R.id.submit_Btn:
			submitRegist();
			break;
		case R.id.left_btn_title:
			finish();
			break;
		}
	}


	/**
	 * Reached from the handler with message 10007. A null response, a non-200 status, or a retCode
	 * other than Const.R3RESULT_OK each shows a failure toast, and only the OK case touches the
	 * countdown.
	 */
	protected void processGetActiveCodeResult(HttpResponse r) {

		dialog.close();
		if (r == null) {
			Toast.makeText(this.getApplicationContext(),
					R.string.get_sm_code_failed, Toast.LENGTH_LONG).show();
		} else {
			if (HttpURLConnection.HTTP_OK == r.getStatus()) {
				if (!TextUtils.isEmpty(r.retCode)
						&& r.retCode.equals(Const.R3RESULT_OK)) {

					// The countdown thread loops only while counting is true, so it must be set before
					// beginTiming starts it. A countdown still running keeps its thread and starts
					// again from 60.
					if (counting) {
						count = 60;
					} else {
						counting = true;
						beginTiming();
					}
					Toast.makeText(this.getApplicationContext(),
							R.string.get_sm_code_success, Toast.LENGTH_LONG)
							.show();
				} else {

					String str = getString(R.string.get_sm_code_failed_reason);
					Toast.makeText(getApplicationContext(), str + r.retInfo, Toast.LENGTH_LONG).show();
				}

			} else {

				String str = getString(R.string.get_sm_code_failed_reason)
						+ r.getStatus();
				Toast.makeText(this.getApplicationContext(), str,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * The ticking thread decrements count and the UI thread resets it to 60. counting both keeps
	 * the thread looping and decides whether a new thread is needed.
	 */
	volatile int count = 60;
	volatile boolean counting;

	/**
	 * Sets the button text directly, so it must run on the UI thread; the spawned thread only
	 * changes count and posts what=1 messages.
	 */
	private void beginTiming() {
		count = 60;
		activeCodeBtn.setText(count + getString(R.string.retry_sm_code));
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Looping to -1 lets one tick be posted after count goes negative. The handler
				// then resets count and clears counting, and the next loop check ends the thread.
				// Ticks show 60, 59 … 0, then 60 again.
				while (count >= -1 && counting) {
					handler.sendEmptyMessage(1);
					try {
						Thread.sleep(1000);
						// The decrement happens only after a full sleep; an interrupt skips it and
						// the loop posts again with the same count.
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
		// Clearing counting lets a running countdown thread stop at its next loop check, at most
		// about one sleep later.
		counting = false;
	}

	/**
	 * Built on the thread that creates the activity, so handleMessage runs on the main thread and
	 * can update views and dialogs.
	 */
	Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10007:
				processGetActiveCodeResult((HttpResponse) msg.obj);
				break;
			case 1:
				// The countdown is over: restore 60 and clear counting so the ticking thread exits.
				if (count < 0) {
					count = 60;
					counting = false;
				}
				activeCodeBtn.setText(count
						+ getString(R.string.retry_sm_code));
				break;
			case 10008:
				processRegistResult((HttpResponse) msg.obj);
				break;
			}
		}
	};

	/**
	 * Reached with message 10008; a successful registration only shows a toast and leaves the
	 * activity open.
	 */
	protected void processRegistResult(HttpResponse r) {
		dialog.close();
		if (r == null) {
			Toast.makeText(this.getApplicationContext(),
					R.string.regist_failed, Toast.LENGTH_LONG).show();
		} else {
			if (HttpURLConnection.HTTP_OK == r.getStatus()) {
				if (!TextUtils.isEmpty(r.retCode) && r.retCode.equals(Const.R3RESULT_OK)) {
					Toast.makeText(this.getApplicationContext(),
							R.string.regist_success, Toast.LENGTH_LONG).show();
				} else {


					Toast.makeText(getApplicationContext(), getString(R.string.parameter_is_wrong) + r.retInfo, Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(getApplicationContext(),
						R.string.regist_failed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Uses the raw text without removing spaces, so "138 0000 0000" (13 characters) fails the
	 * length check here, though submitRegist would accept it as 11 digits.
	 */
	@SuppressWarnings("deprecation")
	private void getRegistActiveCode() {
		if (!Utils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					R.string.check_phone_network,
					Toast.LENGTH_LONG).show();
		} else {

			// 验证手机格式
			String mobileNum = mobileEdt.getText().toString();
			if (TextUtils.isEmpty(mobileNum)) {
				Toast.makeText(this.getApplicationContext(),
						R.string.mobileNum_not_null, Toast.LENGTH_LONG).show();
				return;
            } else if(mobileNum.length() != 11){
                Toast.makeText(this.getApplicationContext(),
                        R.string.mobileNum_is_wrong, Toast.LENGTH_LONG).show();
                return;
            }
			// Shown before the asynchronous request starts; processGetActiveCodeResult closes it
			// when the reply arrives.
			dialog = new LoadingDialog(RegistUserActivity.this);
			dialog.show("");

			// 发验证码
			DeviceUtils.getApplyActivationCode(this, handler, mobileNum);

		}

	}

	/**
	 * Checks run in order and stop at the first failure: network, empty phone, phone length not 11
	 * after removing spaces, empty code, empty password, empty confirmation, then a mismatch.
	 */
	private void submitRegist() {
		if (!Utils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					R.string.check_phone_network,
					Toast.LENGTH_LONG).show();
		} else {

			// 验证手机格式
			String mobileNum = mobileEdt.getText().toString().replaceAll(" ", "");
			if (TextUtils.isEmpty(mobileNum)) {
				Toast.makeText(this.getApplicationContext(),
						R.string.mobileNum_not_null,  Toast.LENGTH_LONG).show();
				return;
            }
            if(mobileNum.length()!=11)
            {
                Toast.makeText(this.getApplicationContext(),
                        R.string.mobileNum_is_wrong,  Toast.LENGTH_LONG).show();
                return;
            }
            String mobileCode = activeCodeEdt.getText().toString();

			if (TextUtils.isEmpty(mobileCode)) {
				Toast.makeText(this.getApplicationContext(),
						R.string.verification_code_not_null, Toast.LENGTH_LONG)
						.show();
				return;
			}
			String pwd = pwdEdt.getText().toString();
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this.getApplicationContext(),
						R.string.password_not_null, Toast.LENGTH_LONG).show();
				return;
			}
			String confirmPwd = pwdConfirmEdt.getText().toString();
			if (TextUtils.isEmpty(confirmPwd)) {
				Toast.makeText(this.getApplicationContext(),
						R.string.password_confirm_not_null, Toast.LENGTH_LONG)
						.show();
				return;
			}
			// The comparison is exact and case-sensitive; no length or character rule is applied
			// to the password.
			if (!pwd.equals(confirmPwd)) {
				Toast.makeText(this.getApplicationContext(),
						R.string.input_password_not_same, Toast.LENGTH_LONG)
						.show();
				return;
			}
			dialog = new LoadingDialog(RegistUserActivity.this);
			dialog.show(getString(R.string.requesting));

			// 执行注册
			DeviceUtils.registerAndLoginUser(this, handler, mobileNum, pwd,
					mobileCode);
		}
	}

    /**
     * The whole string must match: a prefix such as 13x, 15x other than 154, or 180 and 185-189,
     * followed by exactly eight digits. For example, 13912345678 matches and 14012345678 does not.
     */
    public static boolean judgeMobileNum(String cellphoneNum) {
            String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(cellphoneNum);
            return m.matches();
    }
}
