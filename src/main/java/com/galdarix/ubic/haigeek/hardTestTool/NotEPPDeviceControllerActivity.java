/*
 * Hosts four debugging screens for one device as pages of a ViewPager: single command, group
 * command, attributes and alarms. Each page is the window decor view of a child activity started
 * through a LocalActivityManager, and each child is given the device id in its intent. The tab
 * titles and the pages are built in the same order, so indicator tab i matches page i. The host's
 * resume, pause and destroy callbacks are forwarded to the manager so the embedded activities
 * follow the host's lifecycle.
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
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 非发现协议设备调试界面
 */
public class NotEPPDeviceControllerActivity extends Activity {
	uSDKDevice mDevice;

	/**
	 * Tab titles, each also used as the id of the child activity it labels.
	 */
	String singleCmd, groupCmd, attrs, alarms;

	private List<String> mTitles;
	private ViewPagerIndicator mIndicator;
	private ViewPager mViewPager;
	/**
	 * Page views in tab order; the pager adapter reads this same list.
	 */
	private ArrayList<View> mlistview = new ArrayList<View>();

	/**
	 * Created in onCreate; the lifecycle methods below forward to it.
	 */
	private LocalActivityManager mactivityManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notepp_devicecontroller);
		// With single mode true, only one embedded activity is resumed at a time.
		mactivityManager = new LocalActivityManager(this, true);
		// Must run before any child is started so the manager can restore the children's saved
		// state.
		mactivityManager.dispatchCreate(savedInstanceState);
		mDevice = Utils.getDevice(getIntent());
		singleCmd = getString(R.string.singleCommand);
		groupCmd = getString(R.string.groupCommand);
		attrs = getString(R.string.dev_attrs);
		alarms = getString(R.string.dev_alarm);
		// This order has to match the order in which initPagerView adds the pages.
		mTitles = Arrays.asList(singleCmd, groupCmd, attrs, alarms);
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
	
	/**
	 * Each child gets the device id under "deviceId_intent"; the four pages are added in the same
	 * order as mTitles.
	 */
	private void initPagerView(){
		Intent intent1 = new Intent(getApplicationContext(), NotEPPCommandSingleActivity.class);
		intent1.putExtra("deviceId_intent", mDevice.getDeviceId());
		View singleView = getView(singleCmd, intent1);
		mlistview.add(singleView);

		Intent intent2 = new Intent(getApplicationContext(), NotEPPCommandGroupActivity.class);
		intent2.putExtra("deviceId_intent", mDevice.getDeviceId());
		View groupView = getView(groupCmd, intent2);
		mlistview.add(groupView);

		Intent intent3 = new Intent(getApplicationContext(), NotEPPDeviceAttrActivity.class);
		intent3.putExtra("deviceId_intent", mDevice.getDeviceId());
		View attrView = getView(attrs, intent3);
		mlistview.add(attrView);
		
		Intent intent4 = new Intent(getApplicationContext(), NotEPPDeviceAlarmActivity.class);
		intent4.putExtra("deviceId_intent", mDevice.getDeviceId());
		View alarmView = getView(alarms, intent4);
		mlistview.add(alarmView);

		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		// The indicator gets the titles first, then the pager with tab 0 selected, and the pager
		// is set to page 0 to match.
		mIndicator.setTabItemTitles(mTitles);
		mViewPager.setAdapter(new MyPagerAdapter(mlistview));
		mIndicator.setViewPager(mViewPager, 0);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Starts the activity described by the intent under the given id and returns its decor view
	 * for use as a page.
	 */
	private View getView(String id, Intent intent) {
		return mactivityManager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Serves a fixed list of ready-made views, one per page, without creating or caching any views
	 * itself.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<View> listview = new ArrayList<View>();

		public MyPagerAdapter(List<View> list) {
			listview = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Only detaches the view from the container; it stays in the list and is added again
			// when the page returns.
			container.removeView(listview.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inserted at index 0; the view itself is returned as the page key, which lets
			// isViewFromObject match pages by identity.
			container.addView(listview.get(position), 0);
			return listview.get(position);
		}

		@Override
		public int getCount() {
			return listview.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}
}
