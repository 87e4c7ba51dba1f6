/*
 * Shows dynamic details as swipeable pages, one DynamicFragment for each entry in the list from
 * the shared DynamicLab instance. onCreate inflates the layout and wires the action bar. It then
 * builds a FragmentStatePagerAdapter whose page count and page ids come from
 * DynamicLab.getDynamics(), and opens the pager on the entry whose id came in the intent. The
 * adapter reads that shared list on every call, so the list's order and size must not change while
 * the pager is on screen.
 */
package com.calnoren.solos.activity.dynamic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.calnoren.solos.R;
import com.calnoren.solos.fragment.dynamic.DynamicFragment;
import com.calnoren.solos.model.DynamicLab;
import com.calnoren.solos.widget.actionbar.ActionBar;

/**
 * 动态详情页
 */
public class DynamicPagerActivity extends FragmentActivity implements ActionBar.ActionBarConfig {
	
	private ViewPager mViewPager;
	private DynamicLab mDynamicLab;
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.activity_dynamic_detail, null);
		setContentView(view);
		//获取数据仓库实例
		mDynamicLab = DynamicLab.getInstance(this);
		mActionBar = configActionBar(this, view);
		//设置actionbar标题
		mActionBar.setTitle("动态详情");
		mViewPager = (ViewPager)findViewById(R.id.dynamic_viewPager);
		mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int pos) {
				//获取动态对象实例
				DynamicLab.Dynamic dynamic = mDynamicLab.getDynamics().get(pos);
				//将动态ID传递给DynamicFragment
				return DynamicFragment.newInstance(dynamic.getCDynamicId());
			}
			@Override
			public int getCount() {
				return mDynamicLab.getDynamics().size();
			}
		});
		
		// This id must be present in DynamicLab's list, because indexOf turns it into the starting
		// page.
		String CDynamicId = (String)getIntent().getSerializableExtra("com.calnoren.solos.fragment.CDynamicId");
		
		int pos = mDynamicLab.indexOf(CDynamicId);
		
		mViewPager.setCurrentItem(pos);
	}
	
	@Override
	public ActionBar configActionBar(Context context, View v) {
		ActionBar mActionBar = (ActionBar)v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 是返回按钮
				if(position == ActionBar.HOME_ITEM){
					finish();
				}
			}
		});
		return mActionBar;
	}
}
