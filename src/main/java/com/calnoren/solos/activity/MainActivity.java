/*
 * Main screen that holds three tab fragments switched by a RadioGroup, next to a drawer menu whose
 * items each close the drawer and start an activity. Checking a radio button passes its child
 * index to showTab. showTab adds that tab's fragment on the first visit and after that only shows
 * or hides it, finding fragments by their TAGS entry. onCreate checks the first tab, so a tab is
 * always shown at startup. The exit receiver is registered in onCreate and unregistered in
 * onDestroy, and the drawer's nickname is read from Config again on every resume.
 */
package com.calnoren.solos.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ContactActivity;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.dynamic.DynamicForMeActivity;
import com.calnoren.solos.activity.site.OrderForMeActivity;
import com.calnoren.solos.activity.slide.ActSS_personage_data;
import com.calnoren.solos.activity.slide.MessageActivity;
import com.calnoren.solos.activity.slide.SystemSettingActivity;
import com.calnoren.solos.activity.team.TeamActivity;
import com.calnoren.solos.activity.team.TeamMatchForMeMatchActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.fragment.dynamic.DynamicTabFragment;
import com.calnoren.solos.fragment.site.SiteTabFragment;
import com.calnoren.solos.fragment.team.TeamFragment;
import com.calnoren.solos.fragment.team.TeamTabFragment;

/**
 * 主界面：订场、战队、动态三个标签页，以及左侧菜单
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Index-aligned with the radio buttons in main_tabs and with the cases of createTab: 0 site, 1
	 * team, 2 dynamic. The entries are also the fragment manager tags, which lets showTab find a
	 * fragment added earlier or restored after recreation instead of adding a copy.
	 */
	private static final String[] TAGS = { "site", "team", "dynamic" };

	private DrawerLayout mDrawer;
	private View mMenu;
	private TextView mNickName;
	private RadioGroup mTabs;

	/**
	 * SystemSettingFragment sends this broadcast when the user logs out.
	 */
	private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawer = (DrawerLayout) findViewById(R.id.main_drawer);
		mMenu = findViewById(R.id.main_menu);
		mNickName = (TextView) findViewById(R.id.menu_nickname);

		// Each Intent is built once here and reused on every click of its item; the team item also
		// carries EXTRA_METHOD "showTeamList" for TeamActivity.
		setMenuItem(R.id.menu_nickname, new Intent(this, ActSS_personage_data.class));
		setMenuItem(R.id.menu_order, new Intent(this, OrderForMeActivity.class));
		setMenuItem(R.id.menu_team, new Intent(this, TeamActivity.class)
				.putExtra(TeamFragment.EXTRA_METHOD, "showTeamList"));
		setMenuItem(R.id.menu_match, new Intent(this, TeamMatchForMeMatchActivity.class));
		setMenuItem(R.id.menu_dynamic, new Intent(this, DynamicForMeActivity.class));
		setMenuItem(R.id.menu_message, new Intent(this, MessageActivity.class));
		setMenuItem(R.id.menu_contact, new Intent(this, ContactActivity.class));
		setMenuItem(R.id.menu_setting, new Intent(this, SystemSettingActivity.class));

		mTabs = (RadioGroup) findViewById(R.id.main_tabs);
		mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// indexOfChild turns the checked id into a position, so the radio buttons must be
				// direct children of main_tabs in TAGS order; checking the second button gives 1
				// and shows "team".
				showTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// The listener is set first so that this check fires it and the site tab is added before
		// the screen is first drawn.
		mTabs.check(R.id.main_tab_site);

		registerReceiver(mExitReceiver, new IntentFilter("android.intent.action.MY_EXIT_RECEIVER"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The nickname may have been changed on the profile screen.
		mNickName.setText(Config.getNickName());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mExitReceiver);
		super.onDestroy();
	}

	/**
	 * Opens the left menu; called by the tab fragments from their action bar home item.
	 */
	public void showMenu(boolean animate) {
		mDrawer.openDrawer(mMenu);
	}

	private void setMenuItem(int id, final Intent intent) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawer is closed before the new activity starts, so the menu is already shut
				// when the user comes back.
				mDrawer.closeDrawer(mMenu);
				startActivity(intent);
			}
		});
	}

	/**
	 * Each tab fragment is added once and then only shown or hidden, so its view is kept.
	 */
	private void showTab(int index) {
		// One transaction covers all tabs: the chosen one is added or shown, and every other tab
		// that already exists is hidden. For example, choosing index 2 for the first time hides
		// site (and team if it exists) and adds the dynamic fragment.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment f = fm.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (f == null) {
					ft.add(R.id.main_content, createTab(i), TAGS[i]);
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
			((RadioButton) mTabs.getChildAt(i)).setTextColor(i == index ? 0xff1e88e5 : 0xff666666);
		}
		ft.commit();
		// Runs the commit at once, so a later findFragmentByTag already sees a fragment added here
		// and a quick second switch does not add it twice.
		fm.executePendingTransactions();
	}

	private Fragment createTab(int index) {
		// Any index other than 0 or 1 yields the dynamic tab.
		switch (index) {
		case 0:
			return new SiteTabFragment();
		case 1:
			return new TeamTabFragment();
		default:
			return DynamicTabFragment.newInstance(null);
		}
	}
}
