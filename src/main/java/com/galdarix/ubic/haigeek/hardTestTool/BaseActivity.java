/*
 * Hides the window title and fetches the two SDK manager singletons in onCreate, so subclasses can
 * use manager and deviceManager only after calling super.onCreate. It also builds a readable SDK
 * state text.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Window;

import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

public abstract class BaseActivity extends Activity {
	protected uSDKManager manager;
	protected uSDKDeviceManager deviceManager;
	public static final String ERROR_GET_SDK_STATE_NOT_SUPPORT = "%s not support getSDKState";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		manager = uSDKManager.getSingleInstance();
		deviceManager = uSDKDeviceManager.getSingleInstance();
	}
	
	protected void updateSubTitle(ActionBar bar){
		
	}

	/**
	 * Starts from the not-supported message with the manager's class name, e.g. "X not support
	 * getSDKState". It swaps in the real state description only when that runtime class itself
	 * declares getSDKState, because getDeclaredMethod does not search inherited methods.
	 */
	protected String getSDKStateDescription(){
		String sdkStateDescStr = String.format(ERROR_GET_SDK_STATE_NOT_SUPPORT, manager.getClass().getSimpleName());
		try{
			if(manager.getClass().getDeclaredMethod("getSDKState")!=null){
				sdkStateDescStr = manager.getSDKState().getDescription();
			}
		}catch(NoSuchMethodException nsme){
			nsme.printStackTrace();
		}
		return sdkStateDescStr;
	}
	
	protected String getTitleTag(){
		return "";
	}
}
