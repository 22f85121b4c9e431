/*
 * Hosts the bottom-tab shell: a full-screen landscape activity whose RadioGroup swaps one fragment
 * at a time into the tabcontent container. onCreate registers with ExitApplication and copies the
 * user's job number and name from the launching Intent into static fields, which PaperListFragment
 * reads. It then measures the screen into static text sizes and picks the first fragment from an
 * optional FragmentFlag extra. Later tab clicks go through the same changeFragment replace, and
 * both Back and goBack exit through ExitApplication.
 */
package com.talraren.mainpage;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talraren.utils.DensityUtil;
import com.talraren.utils.ExitApplication;
import com.test.guide.R;

public class MainFragmentActivity extends FragmentActivity {

	/**
	 * These statics are filled by getScreenParams during onCreate and stay 0 until a
	 * MainFragmentActivity has been created.
	 */
	public static int SCREENWIDTH;
	public static int SCREENHEIGHT;
	public static float constdensity;
	public static int FIRST_G_SIZE;
	public static int SECOND_G_SIZE;
	public static int THIRD_G_SIZE;
	public static int FOUR_G_SIZE;
	public static int FIVE_G_SIZE;

	/** 接收用户工号 **/
	public static String jobno = "";
	/**
	 * jobno and userName start as empty strings and are overwritten only when the launching Intent
	 * carries the getBundle extra. Because they are static, the values outlive this instance.
	 */
	public static String userName = "";

	/**
	 * 底部RadioGroup组件引用
	 */
	private RadioGroup radioGroup;
	/**
	 * 底部RadioButton组件引用
	 */
	private RadioButton radio_home, radio_exam, radio_sysset, radio_cloud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The full-screen flag and the no-title feature are set before setContentView, because
		// window features must be requested before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_main);
		ExitApplication.getInstance().addActivity(this);
		// 接收工号
		if (getIntent().hasExtra("getBundle")) {
			Bundle b = getIntent().getBundleExtra("getBundle");
			jobno = b.getString("getJobNo");
			userName = b.getString("getChName");
		}
		getScreenParams();
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio_home = (RadioButton) findViewById(R.id.radio_home);
		radio_exam = (RadioButton) findViewById(R.id.radio_exam);
		radio_sysset = (RadioButton) findViewById(R.id.radio_sysset);
		radio_cloud = (RadioButton) findViewById(R.id.radio_cloud);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		Intent intent = getIntent();
		// Without FragmentFlag the home fragment is shown. With it, 1 shows home, 2 the exam paper
		// list and 3 cloud data, and each checks the matching radio button. Any other value leaves
		// the container empty. The default of 1 only applies if the extra exists but is not an
		// int.
		if (!intent.hasExtra("FragmentFlag")) {
			changeFragment(new HomePageFragment());
		} else {
			switch (intent.getIntExtra("FragmentFlag", 1)) {
			case 1:
				changeFragment(new HomePageFragment());
				radio_home.setChecked(true);
				break;
			case 2:
				changeFragment(new PaperListFragment());
				radio_exam.setChecked(true);
				break;
			case 3:
				changeFragment(new CloudDataFragment());
				radio_cloud.setChecked(true);
				break;
			default:
				break;
			}
		}
	}

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Every tab click builds a new fragment instance, so a tab's state is not kept between
			// switches. The settings tab can only be reached here, not through FragmentFlag.
			switch (checkedId) {
			case R.id.radio_home:
				changeFragment(new HomePageFragment());
				break;
			case R.id.radio_exam:
				changeFragment(new PaperListFragment());
				break;
			case R.id.radio_cloud:
				changeFragment(new CloudDataFragment());
				break;
			case R.id.radio_sysset:
				changeFragment(new SystemSetFragment());
				break;
			}
		}
	};

	// 替换Fragment
	private void changeFragment(Fragment targetFragment) {

		// replace removes whatever fragment is in tabcontent and adds the target under the tag
		// hfragment. No back-stack entry is added, so Back never returns to an earlier tab.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.tabcontent, targetFragment, "hfragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	public void goBack(View v) {
		ExitApplication.getInstance().exit();
	}

	// 修改手机返回键的系统默认行为
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits through ExitApplication instead of finishing only this activity. The method
		// returns false for every key code, Back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApplication.getInstance().exit();
		}
		return false;
	}

	@Override
	protected void onResume() {
		// The empty Configuration only triggers the orientation check below, which reads the real
		// configuration from resources. So resuming while in portrait requests landscape again.
		Configuration mConfiguration = new Configuration();
		onConfigurationChanged(mConfiguration);
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private void getScreenParams() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREENWIDTH = dm.widthPixels;
		SCREENHEIGHT = dm.heightPixels;
		constdensity = dm.density;

		// Each size comes from a fraction of the pixel width plus the density and the aspect
		// ratio. For example, at 1280x800 FIRST_G_SIZE passes 1280/70 = 18 (integer division) with
		// a ratio of 1.6 to DensityUtil.textSizeMatch.
		FIRST_G_SIZE = DensityUtil.textSizeMatch(constdensity, SCREENWIDTH / 70, ((float) SCREENWIDTH / (float) SCREENHEIGHT));
		SECOND_G_SIZE = DensityUtil.textSizeMatch(constdensity, SCREENWIDTH / 90, ((float) SCREENWIDTH / (float) SCREENHEIGHT));
		THIRD_G_SIZE = DensityUtil.textSizeMatch(constdensity, SCREENWIDTH / 110, ((float) SCREENWIDTH / (float) SCREENHEIGHT));
		FOUR_G_SIZE = DensityUtil.textSizeMatch(constdensity, SCREENWIDTH / 130, ((float) SCREENWIDTH / (float) SCREENHEIGHT));
		FIVE_G_SIZE = DensityUtil.textSizeMatch(constdensity, SCREENWIDTH / 50, ((float) SCREENWIDTH / (float) SCREENHEIGHT));
	}
}
