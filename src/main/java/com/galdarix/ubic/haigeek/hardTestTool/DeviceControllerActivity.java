/*
 * Shows three embedded activities (single commands, group commands and alarms) as pages of a
 * ViewPager, with a tab indicator above it. Each page is the decor view of an activity started
 * through a LocalActivityManager. This activity forwards its create, resume, pause and destroy
 * calls to that manager. Each page receives the device ID and the CmdSet from the launching
 * intent.
 */
package com.galdarix.ubic.haigeek.hardTestTool;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galdarix.ubic.haigeek.hardTestTool.command.CmdSet;
import com.galdarix.ubic.haigeek.hardTestTool.command.view.ViewPagerIndicator;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Const;
import com.galdarix.ubic.haigeek.hardTestTool.utis.Utils;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Description: 设备控制界面</p>
 */
public class DeviceControllerActivity extends Activity {
	private ViewPagerIndicator mIndicator;
	private ViewPager mViewPager;
	private List<String> mTitles;
	private ArrayList<View> mlistview = new ArrayList<View>();
	
	/**
	 * Created in onCreate with single mode on. Its lifecycle is driven only by the dispatch calls
	 * below.
	 */
	private LocalActivityManager mactivityManager = null;
	String singleCmd,groupCmd,alarms;

	protected CmdSet mCmdSet;
	uSDKDevice mDevice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_devicecontroller);
		
		mactivityManager = new LocalActivityManager(this, true);
		// Must run before initPagerView starts any embedded activity.
		mactivityManager.dispatchCreate(savedInstanceState);
		
		// initPagerView calls getDeviceId on this device, so the intent must carry one.
		mDevice = Utils.getDevice(getIntent());

		mCmdSet = (CmdSet) getIntent().getSerializableExtra("data_intent_cmdset");

		singleCmd = getString(R.string.singleCommand);
		groupCmd = getString(R.string.groupCommand);
		alarms = getString(R.string.dev_alarm);
		// Title order must match the order in which initPagerView adds the pages.
		mTitles = Arrays.asList(singleCmd,groupCmd,alarms);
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
	 * Builds three pages in a fixed order (single, group, alarm), then wires the pager and the
	 * indicator to page 0.
	 */
	private void initPagerView() {
		//单条命令
		Intent singleIntent = new Intent(getApplicationContext(), CommandSingleActivity.class);
		singleIntent.putExtra("deviceId_intent", mDevice.getDeviceId());
		// The same CmdSet object goes to all three intents; cmdType is set before each of the
		// first two puts.
		mCmdSet.cmdType = Const.TYPE_SINGLE_CMD;
		singleIntent.putExtra("data_intent_cmdset", mCmdSet);
		
		// Starting the activity here creates it at once. Its title string serves as the manager's
		// id for that activity.
		View singleView = getView(singleCmd, singleIntent);
		mlistview.add(singleView);

		//组合命令
		Intent groupIntent = new Intent(getApplicationContext(), CommandGroupActivity.class);
		mCmdSet.cmdType = Const.TYPE_GROUP_CMD;
		groupIntent.putExtra("data_intent_cmdset", mCmdSet);
		groupIntent.putExtra("deviceId_intent", mDevice.getDeviceId());
		
		View groupView = getView(groupCmd, groupIntent);
		mlistview.add(groupView);

		//设备告警
		Intent alarmIntent = new Intent(getApplicationContext(), CommandAlarmActivity.class);
		alarmIntent.putExtra("deviceId_intent", mDevice.getDeviceId());
		alarmIntent.putExtra("data_intent_cmdset", mCmdSet);

		View alarmView = getView(alarms, alarmIntent);
		mlistview.add(alarmView);

		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);

		// Keeps one page on each side of the current page attached.
		mViewPager.setOffscreenPageLimit(1);
		mIndicator.setTabItemTitles(mTitles);
		
		mViewPager.setAdapter(new MyPagerAdapter(mlistview));
		// The indicator needs the pager before it can switch tabs, and both start on the first
		// page.
		mIndicator.setViewPager(mViewPager, 0);
		mViewPager.setCurrentItem(0);
		
		mIndicator.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Starts or reuses the embedded activity under this id and returns its window's decor view for
	 * use as a page.
	 */
	private View getView(String id,Intent intent) {
		return mactivityManager.startActivity(id, intent).getDecorView();
	}
	
	/**
	 * 内部类，关于ViewPager的设置
	 *
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Holds the list passed to the constructor, which is mlistview itself.
		 */
		List<View> listview = new ArrayList<View>();
		public MyPagerAdapter(List<View> list){
			listview = list;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page view when the pager releases the page; the embedded activity is
			// not destroyed.
			container.removeView(listview.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// The views were created once in initPagerView and are only re-added here; the pager
			// lays them out itself, whatever their index.
			container.addView(listview.get(position), 0);// 添加page

			return listview.get(position);
		}

		@Override
		public int getCount() {
			return listview.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object.
			return view == object;
		}

	}
	
	/**
	 * Only onPageSelected acts; the scroll callbacks are left empty.
	 */
	public class MyOnPageChangeListener implements ViewPagerIndicator.OnPageChangeListener{
		  @Override
	        public void onPageScrollStateChanged(int state) { 
	        }
	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 
	        }

	        @Override
	        public void onPageSelected(int position) {
	        	Log.i("onPageSelected", "position="+position);
	        	// Moves the pager to the page selected through the indicator.
	        	mViewPager.setCurrentItem(position);
				mlistview.get(position).setFocusable(true);
	        }
	  }
}
