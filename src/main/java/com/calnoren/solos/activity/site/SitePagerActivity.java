/*
 * Shows site details as swipeable pages, one SiteFragment for each site held by the shared SiteLab
 * instance, and keeps the action bar title set to the current site's name. onCreate inflates the
 * layout, wires the action bar and builds a FragmentStatePagerAdapter whose count and page ids
 * come from SiteLab.getSites(). It then sets the title and opens the pager on the site whose id
 * came in the intent. Both the adapter and the page listener index the shared list by position, so
 * that list must stay the same while the pager is on screen.
 */
package com.calnoren.solos.activity.site;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.calnoren.solos.R;
import com.calnoren.solos.fragment.site.SiteFragment;
import com.calnoren.solos.model.SiteLab;
import com.calnoren.solos.widget.actionbar.ActionBar;

/**
 * 场地详情页
 */
public class SitePagerActivity extends FragmentActivity implements ActionBar.ActionBarConfig{
	
	private ViewPager mViewPager;
	private SiteLab mSiteLab;
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		View view = inflater.inflate(R.layout.activity_site_detail, null);
		setContentView(view);
		mSiteLab = SiteLab.getInstance(this);
		
		mActionBar = configActionBar(this, view);
		
		mViewPager = (ViewPager)findViewById(R.id.site_viewPager);
		mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int pos) {
				SiteLab.Site s = mSiteLab.getSites().get(pos);
				return SiteFragment.newInstance(s.getCBsnId());
			}
			@Override
			public int getCount() {
				return mSiteLab.getSites().size();
			}
		});
		
		// Renames the title each time the user swipes to a new page, so the title follows the
		// visible site.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int pos) {
				SiteLab.Site s = mSiteLab.getSites().get(pos);
				mActionBar.setTitle(s.getCCnm());
			}
		});
		
		String CBsnId = (String)getIntent().getSerializableExtra("com.calnoren.solos.fragment.CBsnId");
		
		// The starting title is set here directly rather than through the page listener; getSite
		// must find this id, or this line fails.
		mActionBar.setTitle(mSiteLab.getSite(CBsnId).getCCnm());
		
		// indexOf turns the intent's site id into the page to open on.
		int pos = mSiteLab.indexOf(CBsnId);
		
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
