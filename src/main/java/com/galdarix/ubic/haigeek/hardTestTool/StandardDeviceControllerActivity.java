/*
 * Hosts three embedded activities for one device (single commands, group commands and device
 * alarms) as swipeable pages. onCreate builds a LocalActivityManager and starts each child with
 * the device id from the launching intent. It then hands each child's window decor view to a
 * ViewPager through the inner adapter, with a tab indicator bound to the same pager. The lifecycle
 * callbacks forward resume, pause and destroy to the manager so the children follow the host.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galdarix.ubic.haigeek.hardTestTool.command.view.ViewPagerIndicator;
import com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity.AnalyzedDataModel;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandardDeviceControllerActivity extends Activity {

	private ViewPager mViewPager;
	private ArrayList<View> mlistview = new ArrayList<View>();

	private LocalActivityManager mactivityManager = null;
	private ViewPagerIndicator mIndicator;
	private List<String> mTitles;
	String singleCmd;
	String groupCmd;
	String alarms;

	/**
	 * Static so child pages can read it without an intent extra. It is not assigned here, and
	 * StandardGroupCmdActivity dereferences it without a null check, so it must be filled before
	 * this screen starts.
	 */
	public static AnalyzedDataModel uiDataModel = null;

	uSDKDevice mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notepp_devicecontroller);
		// dispatchCreate must reach the manager before initPagerView calls startActivity. The true
		// argument selects single mode, in which only one child is resumed at a time.
		mactivityManager = new LocalActivityManager(this, true);
		mactivityManager.dispatchCreate(savedInstanceState);
		mDevice = Utils.getDevice(getIntent());

		singleCmd = getString(R.string.singleCommand);
		groupCmd = getString(R.string.groupCommand);
		alarms = getString(R.string.dev_alarm);
		// This order sets the tab order and must match the order in which initPagerView adds the
		// page views.
		mTitles = Arrays.asList(singleCmd, groupCmd, alarms);
		initPagerView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mactivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mactivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mactivityManager.dispatchDestroy(isFinishing());
	}

	private void initPagerView() {

		Intent intent = new Intent(getApplicationContext(),
				StandardSingleCmdActivity.class);
		intent.putExtra("deviceId_intent", mDevice.getDeviceId());
		View view = getView(singleCmd, intent);
		mlistview.add(view);

		intent = new Intent(getApplicationContext(),
				StandardGroupCmdActivity.class);
		intent.putExtra("deviceId_intent", mDevice.getDeviceId());
		view = getView(groupCmd, intent);
		mlistview.add(view);

		intent = new Intent(getApplicationContext(),
				NotEPPDeviceAlarmActivity.class);
		intent.putExtra("deviceId_intent", mDevice.getDeviceId());
		view = getView(alarms, intent);
		mlistview.add(view);
		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		mIndicator.setTabItemTitles(mTitles);

		// The indicator is bound only after the adapter is set, starting on page 0.
		mViewPager.setAdapter(new MyPagerAdapter(mlistview));

		mIndicator.setViewPager(mViewPager, 0);
		mViewPager.setCurrentItem(0);

	}

	private View getView(String id, Intent intent) {
		// The tab title doubles as the manager's id for the child, so each page needs a distinct
		// title. The child's decor view becomes the page content.
		return mactivityManager.startActivity(id, intent).getDecorView();

	}

	/**
	 * Serves a fixed, prebuilt list of views. instantiateItem inserts the view for a position and
	 * returns that view as the page key, which isViewFromObject matches by identity. destroyItem
	 * only detaches the view, so the child activity behind it keeps running.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<View> listview = new ArrayList<View>();

		public MyPagerAdapter(List<View> list) {
			this.listview = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listview.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listview.get(position), 0);
			return listview.get(position);
		}

		@Override
		public int getCount() {
			return listview.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
