/*
 * Shows the details of one match. onCreate looks the match up in the shared TeamMatchLab using the
 * id that newInstance stored in the arguments, and onCreateView inflates the layout, binds every
 * widget and fills it from that match. The match must be found in onCreate, because onCreateView
 * uses it right away and expects it to be non-null. Tapping the response text opens
 * TeamMatchForMyTeamActivity with the match's team and match ids and closes the current activity;
 * the action bar's home item also closes it.
 */
package com.calnoren.solos.fragment.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.TeamMatchForMyTeamActivity;
import com.calnoren.solos.model.TeamMatchLab;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

public class TeamMatchDetailFragment extends Fragment implements ActionBar.ActionBarConfig{
	/**
	 * Argument key under which newInstance stores the match id and onCreate reads it back.
	 */
	public static final String EXTRA_MATCH_ID = "com.calnoren.solos.fragment.CMatchId";
	private static final String TAG = TeamMatchDetailFragment.class.getSimpleName();
	
	private ActionBar mActionBar;
	
	private TeamMatchLab mTeamMatchLab;
	private TeamMatchLab.Match mTeamMatch;
	
	private ImageView mTeamMatchBgImg;
	private ImageView mTeamMatchLogoImg;
	
	private TextView mTeamMatchNme;
	private ImageView mTeamMatchItemImg;
	private LinearLayout mTeamMatchLevel;
	private TextView mTeamMatchOrder;
	private TextView mTeamMatchScore;
	
	private TextView mTeamMatchSiteNme;
	private TextView mTeamMatchSiteAddr;
	private ImageView mTeamMatchSiteLocImg;
	
	private TextView mTeamMatchCnt;
	private TextView mTeamMatchType;
	private TextView mTeamMatchMode;
	private TextView mTeamMatchBgn;
	private TextView mTeamMatchEnd;
	private TextView mTeamMatchFee;
	
	private TextView mTeamMatchResp;
	
	/**
	 * Logo options: the empty-photo drawable serves while loading, for an empty URI and on
	 * failure; images are cached in memory and on disk and drawn with corners rounded by
	 * DensityUtil.dip2px(36).
	 */
	private DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_empty_photo)
	.showImageForEmptyUri(R.drawable.ic_empty_photo)
	.showImageOnFail(R.drawable.ic_empty_photo)	
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(36))).build();
	
	/**
	 * Background options: the banner drawable is the placeholder for every case, and there is no
	 * rounding, unlike the logo.
	 */
	private DisplayImageOptions teamOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.banner)
	.showImageForEmptyUri(R.drawable.banner)
	.showImageOnFail(R.drawable.banner)
	.cacheInMemory(true).cacheOnDisk(true)
	.considerExifParams(true).build();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read with getSerializable because newInstance stores it with putSerializable;
		// getArguments() is only filled when the fragment comes from newInstance.
		String CMatchId = (String) getArguments().getSerializable(EXTRA_MATCH_ID);
		mTeamMatchLab = TeamMatchLab.getInstance(getActivity());
		// The match found here is the one onCreateView renders.
		mTeamMatch = mTeamMatchLab.getMatch(CMatchId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_team_match_detail, container, false);
		
		// configActionBar makes the home item finish the hosting activity.
		mActionBar = configActionBar(getActivity(), v);
		mActionBar.setTitle("比赛详情");
		
		mTeamMatchBgImg = (ImageView) v.findViewById(R.id.team_match_detail_bg_img);
		mTeamMatchLogoImg = (ImageView) v.findViewById(R.id.team_match_detail_logo_img);
		
		mTeamMatchNme = (TextView) v.findViewById(R.id.team_match_detail_nme);
		mTeamMatchItemImg = (ImageView) v.findViewById(R.id.team_match_detail_item_img);
		mTeamMatchLevel = (LinearLayout) v.findViewById(R.id.team_match_detail_level);
		mTeamMatchOrder = (TextView) v.findViewById(R.id.team_match_detail_order);
		mTeamMatchScore = (TextView) v.findViewById(R.id.team_match_detail_score);
		
		mTeamMatchSiteNme = (TextView) v.findViewById(R.id.team_match_detail_site_nme);
		mTeamMatchSiteAddr = (TextView) v.findViewById(R.id.team_match_detail_site_addr);
		mTeamMatchSiteLocImg = (ImageView) v.findViewById(R.id.team_match_detail_site_loc_img);
		
		mTeamMatchCnt = (TextView) v.findViewById(R.id.team_match_detail_cnt);
		mTeamMatchType = (TextView) v.findViewById(R.id.team_match_detail_type);
		mTeamMatchMode = (TextView) v.findViewById(R.id.team_match_detail_mode);
		mTeamMatchBgn = (TextView) v.findViewById(R.id.team_match_detail_bgn);
		mTeamMatchEnd = (TextView) v.findViewById(R.id.team_match_detail_end);
		mTeamMatchFee = (TextView) v.findViewById(R.id.team_match_detail_fee);
		
		mTeamMatchResp = (TextView) v.findViewById(R.id.team_match_detail_resp);
		
		mTeamMatchLogoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		mTeamMatchResp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These keys have the same string values as EXTRA_TEAM_ID and EXTRA_MATCH_ID in
				// TeamMatchForMyCreateTeamFragment; the team id comes from getCRedId.
				Intent i = new Intent(getActivity(), TeamMatchForMyTeamActivity.class);
				i.putExtra("com.calnoren.solos.fragment.CTeamId", mTeamMatch.getCRedId());
				i.putExtra("com.calnoren.solos.fragment.CMatchId", mTeamMatch.getCMatchId());
				startActivity(i);
				
				// Finishing here removes the detail screen, so pressing back in the new activity
				// does not return to it.
				getActivity().finish();
			}
		});
		
		
		ImageUtil.getInstance(getActivity()).show(mTeamMatch.getCImgUrl(), mTeamMatchBgImg, teamOptions);
		ImageUtil.getInstance(getActivity()).show(mTeamMatch.getCUrl(), mTeamMatchLogoImg, logoOptions);

		mTeamMatchNme.setText(mTeamMatch.getCCnm());
		// The level must be a numeric string, or parseLong throws, and this is not caught as the
		// dates below are. The first lev children of the level layout get the filled star, so "3"
		// fills children 0, 1 and 2. The layout needs at least lev ImageView children.
		long lev = Long.parseLong(mTeamMatch.getCLevel());
		for(int k = 0; k < lev; ++k)
			((ImageView)mTeamMatchLevel.getChildAt(k)).setImageResource(R.drawable.star_blod2);
		// The "" + turns the number into text; setText(int) would treat it as a resource id.
		mTeamMatchOrder.setText("" + mTeamMatch.getNOrder());
		mTeamMatchScore.setText("" + mTeamMatch.getNScore());
		
		// A blank site name falls back to a fixed label.
		if(StringUtil.isValid(mTeamMatch.getCSiteCnm()))
			mTeamMatchSiteNme.setText(mTeamMatch.getCSiteCnm());
		else
			mTeamMatchSiteNme.setText("自选场地");
		mTeamMatchSiteAddr.setText(mTeamMatch.getCAddrTxt());
		
		mTeamMatchCnt.setText(mTeamMatch.getCCnt());
		// Only mode "0" shows 3V3; any other value, null included, shows 5V5.
		mTeamMatchMode.setText("0".equals(mTeamMatch.getCMode())?"3V3":"5V5");
		// Turns "yyyy-MM-dd HH:mm:ss" into the date and the time on two lines and drops the
		// seconds. On a parse failure the error is logged and the view keeps its layout text.
		try{
			mTeamMatchBgn.setText(DateUtil.dateToStr(DateUtil.strToDate(mTeamMatch.getTBgnTm(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd\nHH:mm"));
		}catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		try{
			mTeamMatchEnd.setText(DateUtil.dateToStr(DateUtil.strToDate(mTeamMatch.getTEndTm(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd\nHH:mm"));
		}catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		// A fee of zero or below shows the free label; otherwise the number is shown as text.
		mTeamMatchFee.setText(mTeamMatch.getNFee()<=0?"免费":(""+mTeamMatch.getNFee()));
		
		return v;
	}


	@Override
	public ActionBar configActionBar(final Context context, View v) {
		// This local shadows the field; onCreateView stores the returned bar in the field.
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
            	if(position == ActionBar.HOME_ITEM)
            		getActivity().finish();
			}
		});
		return mActionBar;
	}
	
	/**
	 * Builds the fragment with the match id in its arguments, which onCreate needs.
	 */
	public static TeamMatchDetailFragment newInstance(String CMatchId) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_MATCH_ID, CMatchId);

		TeamMatchDetailFragment fragment = new TeamMatchDetailFragment();
		fragment.setArguments(args);

		return fragment;
	}
}
