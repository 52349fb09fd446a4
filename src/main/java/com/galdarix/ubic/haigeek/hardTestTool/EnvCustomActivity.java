/*
 * Lets the user pick or type a 32-character app key and store it under an environment name they
 * choose. On start it reads the last saved environment name, loads the key stored under that name
 * (or under "customAppKey" when no name is saved), and checks the develop or online radio button
 * if the key matches that constant. Confirm checks the key and name, saves both, and switches
 * HttpClient and APPConstants globals to the online values with the new key. Back, cancel and a
 * successful save each hand isSave back to the caller before finishing.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.ubic.haigeek.hardTestTool.https.HttpClient;
import com.galdarix.ubic.haigeek.hardTestTool.utis.APPConstants;
import com.galdarix.ubic.haigeek.hardTestTool.utis.SharedPerUtils;

/**
 * 自定义环境
 */
public class EnvCustomActivity extends Activity{
	EditText inputAppkeyEdt;
	EditText inputEnvNameEdt;
	TextView textCountText;
	/**
	 * Set true when a stored key was found at startup or when save() accepts the key; returned to
	 * the caller as "isSaved".
	 */
	boolean isSave ;
	/**
	 * Comes from the caller's intent and is only written back under "environment" on a successful
	 * save.
	 */
	int checkedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_env_custom);
		this.initView();

	}

	private void initView(){
		textCountText=(TextView)this.findViewById(R.id.textCount);
		Intent it = this.getIntent();
		// Defaults to 0 when the caller passes no "checkedId" extra.
		checkedId=it.getIntExtra("checkedId",0);

		((TextView) this.findViewById(R.id.title)).setText(R.string.Custom_AppKey);
		// 去掉AppID内容
		this.findViewById(R.id.AppID).setVisibility(View.GONE);
		RadioButton developBtn=(RadioButton)this.findViewById(R.id.appKey_develop);
		RadioButton onLineBtn=(RadioButton)this.findViewById(R.id.appKey_online);
		String content="云平台环境分为开发、联调、验收、验证等环境。在不同的环境下，需要对应的APPKEY。请把APPID和要使用的环境提供给云平台，来索取对应的APPKEY.\n\nQQ群：100000000。\n\nAPPID:YOUR_APP_ID";
		TextView contentText=(TextView)this.findViewById(R.id.appkey_introduce);
		contentText.setText("       "+content);
		inputAppkeyEdt=(EditText)this.findViewById(R.id.input_apppkey_for_env);
		inputEnvNameEdt=(EditText)this.findViewById(R.id.input_env_name);
		// The empty default makes a first run take the "customAppKey" branch below.
		String inputEnvNameForSave=(String)SharedPerUtils.get(this, "custom_environment_name", "");
		inputEnvNameEdt.setText(inputEnvNameForSave);
		String customAppkey="";
		if (TextUtils.isEmpty(inputEnvNameForSave)) {
			customAppkey=(String)SharedPerUtils.get(this, "customAppKey", "");
		}else { // 自定义APPKEY
			customAppkey=(String) SharedPerUtils.get(this, inputEnvNameForSave, "");
		}

		developBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputAppkeyEdt.setText(APPConstants.APP_KEY_DEVELOP);
			}
		});

		onLineBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputAppkeyEdt.setText(APPConstants.APP_KEY_ONLINE);
			}
		});

		// With nothing stored, the field falls back to the develop key but isSave stays false.
		if (!TextUtils.isEmpty(customAppkey)) {
			isSave=true;
			// Only a stored value of exactly 32 characters is shown; any other length leaves the
			// field unset and shows a toast.
			if (customAppkey.length() == 32) {
				inputAppkeyEdt.setText(customAppkey);
				// A key matching neither constant leaves both radio buttons unchecked.
				if (customAppkey.equals(APPConstants.APP_KEY_DEVELOP)) {
					developBtn.setChecked(true);
				}else if (customAppkey.equals(APPConstants.APP_KEY_ONLINE)) {
					onLineBtn.setChecked(true);
				}
			} else {
				Toast.makeText(this.getApplicationContext(), R.string.input_appkey, Toast.LENGTH_LONG).show();
			}

		}else {
			inputAppkeyEdt.setText(APPConstants.APP_KEY_DEVELOP);
		}
		inputEnvNameEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Spaces are stripped the same way save() strips them, so the lookup uses the
					// same preference key that save() wrote.
					String inputEnvNameSave=inputEnvNameEdt.getText().toString().replaceAll(" ", "");
					String customAppkey=(String) SharedPerUtils.get(getApplicationContext(), inputEnvNameSave, "");
					// A name with no saved key yields the empty default, which clears the key
					// field.
					inputAppkeyEdt.setText(customAppkey);
				}
			}
		});

		inputAppkeyEdt.addTextChangedListener(new TextWatcher() {
			private CharSequence inputText;//记录输入的内容

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				inputText = s;//实时记录输入的内容
			}

			@Override
			public void afterTextChanged(Editable s) {
				// maxLength is 32, so typing 20 characters shows 12 remaining. The count goes
				// negative past 32.
				int remaining = maxLength - s.length();
				textCountText.setText("还可以输入" +remaining+ "字符");

			}
		});
		// 返回
		this.findViewById(R.id.right_btn_title).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.left_btn_title).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult();
				finish(); 
			}
		});

		this.findViewById(R.id.cancelBtn_dialog).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult();
				finish(); 
			}
		});

		this.findViewById(R.id.sureBtn_dialog).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				save();

			}
		});
	}

	/**
	 * This code uses it only to compute the remaining-count text.
	 */
	private int maxLength=32;//最多可输入的字符数


	private void save() {
		// Spaces are removed before the length check, so "abcd efgh" counts as 8 characters.
		String inputKey=inputAppkeyEdt.getText().toString().replaceAll(" ", "");
		String inputEnvNameStr=inputEnvNameEdt.getText().toString().replaceAll(" ", "");
		if (TextUtils.isEmpty(inputKey)) {
			Toast.makeText(this.getApplicationContext(), R.string.input_appkey, Toast.LENGTH_LONG).show();
		}else if(inputKey.length()!=32){
			Toast.makeText(this.getApplicationContext(), R.string.input_appkey_length_error, Toast.LENGTH_LONG).show();
		}else {
			isSave=true;
			if (TextUtils.isEmpty(inputEnvNameStr)) {
				Toast.makeText(this.getApplicationContext(), "自定义环境名称不能为空", Toast.LENGTH_LONG).show();
			} else { 

				// The name is stored as the pointer that initView reads, and the next line stores
				// the key under the name itself.
				SharedPerUtils.save(EnvCustomActivity.this, "custom_environment_name", inputEnvNameStr);
				SharedPerUtils.save(EnvCustomActivity.this,inputEnvNameStr,inputKey);
				// These statics are shared across the process, so later requests use the online
				// URL, port and domain with the new key.
				HttpClient.baseUrl=HttpClient.onLineUrl;
				APPConstants.APP_KEY=inputKey;
				APPConstants.PMSPORT=APPConstants.PMSPORT_ONLINE;
				APPConstants.PSMDEMAIN=APPConstants.PSMDEMAIN_ONLINE;
				SharedPerUtils.save(EnvCustomActivity.this, "environment", checkedId);
				setResult();
				finish();
			}
		}


	}

	/**
	 * Result code 100 carries the flag in the "isSaved" extra.
	 */
	private void setResult() {
		// 回传设置界面是否已保存
		Intent it = new Intent();
		it.putExtra("isSaved", isSave);
		this.setResult(100, it);

	}

}
