/*
 * Shows the result of one team match handed in through the arguments: both teams' logos, names,
 * star levels, order and scores, the win/draw/loss labels and medals, plus site, mode, start and
 * end times, fee and count. All views are filled once in onCreateView from the match read in
 * onCreate, so the fragment must be built with newInstance. When the match status allows score
 * entry, a tap on the enter button opens MatchScoreDialogFragment with this fragment as its
 * target. onActivityResult then recomputes the button's visibility from the status of the same
 * match object.
 */
package com.calnoren.solos.fragment.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.calnoren.solos.fragment.site.MatchScoreDialogFragment;
import com.calnoren.solos.model.TeamMatchLab;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBar.ActionBarConfig;
import com.calnoren.solos.widget.actionbar.ActionBar.OnActionBarListener;

public class TeamMatchResultDetailFragment extends Fragment implements ActionBarConfig{
	
	/**
	 * Bundle key for the serialized match; newInstance writes it and onCreate reads it back.
	 */
	public final static String EXTRA_MATCH  = "com.calnoren.solos.fragment.match";

	private static final String TAG = TeamMatchResultDetailFragment.class.getSimpleName();
	
	/**
	 * Request code the score dialog reports back with; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_SCORE = 0;
	
	/**
	 * The match being shown; set once in onCreate and read by onCreateView and onActivityResult.
	 */
	private TeamMatchLab.Match mTeamMatch;
	
	private ActionBar mActionBar;
	
	private ImageView mTeamMatchRedGoldImg;
	private ImageView mTeamMatchBlueGoldImg;
	
	private ImageView mTeamMatchRedImg;
	private TextView mTeamMatchRedNme;
	
	private ImageView mTeamMatchBlueImg;
	private TextView mTeamMatchBlueNme;

	private LinearLayout mTeamMatchRedLevel;
	private LinearLayout mTeamMatchBlueLevel;
	
	private TextView mTeamMatchRedOrder;
	private TextView mTeamMatchBlueOrder;
	
	private TextView mTeamMatchRedScore;
	private TextView mTeamMatchBlueScore;
	
	private TextView mTeamMatchRedTheScore;
	private TextView mTeamMatchBlueTheScore;
	
	private TextView mTeamMatchRedResult;
	private TextView mTeamMatchBlueResult;
	
	private TextView mTeamMatchType;
	private TextView mTeamMatchMode;
	private TextView mTeamMatchBgn;
	private TextView mTeamMatchEnd;
	
	private TextView mTeamMatchSiteNme;
	private TextView mTeamMatchSiteAddr;
	private TextView mTeamMatchFee;
	private TextView mTeamMatchCnt;
	
	private TextView mTeamMatchEnter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTeamMatch = (TeamMatchLab.Match) getArguments().getSerializable(EXTRA_MATCH);
	}
	
	/**
	 * Shared by both team logos: the placeholder appears while loading, for an empty URL and on
	 * failure, and the loaded bitmap is drawn with corners rounded by 30 dp converted to pixels.
	 */
	private DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_empty_photo)
	.showImageForEmptyUri(R.drawable.ic_empty_photo)
	.showImageOnFail(R.drawable.ic_empty_photo)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(30)))
	.build();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_team_match_result_detail, container, false);
		
		mActionBar = configActionBar(getActivity(), v);
		mActionBar.setTitle("比赛结果");
		
		mTeamMatchRedGoldImg = (ImageView) v.findViewById(R.id.team_match_result_detail_red_gold);
		mTeamMatchBlueGoldImg = (ImageView) v.findViewById(R.id.team_match_result_detail_blue_gold);
		
		mTeamMatchRedImg = (ImageView) v.findViewById(R.id.team_match_result_detail_red_img);
		mTeamMatchRedNme = (TextView) v.findViewById(R.id.team_match_result_detail_red_nme);
		
		mTeamMatchBlueImg = (ImageView) v.findViewById(R.id.team_match_result_detail_blue_img);
		mTeamMatchBlueNme = (TextView) v.findViewById(R.id.team_match_result_detail_blue_nme);

		
		mTeamMatchRedLevel = (LinearLayout) v.findViewById(R.id.team_match_result_detail_red_level);
		mTeamMatchBlueLevel = (LinearLayout) v.findViewById(R.id.team_match_result_detail_blue_level);
		
		mTeamMatchRedOrder = (TextView) v.findViewById(R.id.team_match_result_detail_red_order);
		mTeamMatchBlueOrder = (TextView) v.findViewById(R.id.team_match_result_detail_blue_order);
		
		mTeamMatchRedScore = (TextView) v.findViewById(R.id.team_match_result_detail_red_score);
		mTeamMatchBlueScore = (TextView) v.findViewById(R.id.team_match_result_detail_blue_score);
		
		mTeamMatchRedTheScore = (TextView) v.findViewById(R.id.team_match_result_detail_red_the_score);
		mTeamMatchBlueTheScore = (TextView) v.findViewById(R.id.team_match_result_detail_blue_the_score);
		
		mTeamMatchRedResult = (TextView) v.findViewById(R.id.team_match_result_detail_red_result);
		mTeamMatchBlueResult = (TextView) v.findViewById(R.id.team_match_result_detail_blue_result);
		
		mTeamMatchType = (TextView) v.findViewById(R.id.team_match_result_detail_type);
		mTeamMatchMode = (TextView) v.findViewById(R.id.team_match_result_detail_mode);
		mTeamMatchBgn = (TextView) v.findViewById(R.id.team_match_result_detail_bgn);
		mTeamMatchEnd = (TextView) v.findViewById(R.id.team_match_result_detail_end);
		
		mTeamMatchSiteNme = (TextView) v.findViewById(R.id.team_match_result_detail_site_nme);
		mTeamMatchSiteAddr = (TextView) v.findViewById(R.id.team_match_result_detail_site_addr);
		mTeamMatchFee = (TextView) v.findViewById(R.id.team_match_result_detail_fee);
		mTeamMatchCnt = (TextView) v.findViewById(R.id.team_match_result_detail_cnt);
		
		mTeamMatchEnter = (TextView) v.findViewById(R.id.team_match_result_detail_enter);
		mTeamMatchEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager manager = getActivity()
						.getSupportFragmentManager();
				MatchScoreDialogFragment dialog = MatchScoreDialogFragment.newInstance(mTeamMatch);
				// Targeting this fragment with REQUEST_SCORE is what routes the dialog's result to
				// onActivityResult below.
				dialog.setTargetFragment(TeamMatchResultDetailFragment.this, REQUEST_SCORE);
				dialog.show(manager, DIALOG_MATCH_SCORE);
			}
			
			// Tag under which the dialog is added to the fragment manager.
			public final static String DIALOG_MATCH_SCORE = "match_score";
		});
		
		// mTeamMatch comes from the arguments that newInstance sets and is read here without a null
		// check.
		ImageUtil.getInstance(getActivity()).show(mTeamMatch.getRedURL(), mTeamMatchRedImg, logoOptions);
		mTeamMatchRedNme.setText(mTeamMatch.getRedNm());
		
		// The level string becomes a star count: "3" paints the first three children of the red
		// level layout with the filled star, while null or non-numeric text leaves the count at 0
		// and every star as the layout has it.
		long lev = 0;
		try {
			lev = Long.parseLong(mTeamMatch.getRedLevel());
		} catch (Exception e) {
		}
		for (int i = 0; i < lev; i++) {
			ImageView img = (ImageView) mTeamMatchRedLevel.getChildAt(i);
			img.setImageResource(R.drawable.star_blod2);
		}
		
		mTeamMatchRedOrder.setText(""+mTeamMatch.getRedOrder());
		mTeamMatchRedScore.setText(""+mTeamMatch.getRedScore());
		mTeamMatchRedTheScore.setText(""+mTeamMatch.getCRedScore());
		
		// The blue logo is loaded only for a valid URL, unlike the red one; otherwise the image
		// view keeps what the layout gives it.
		if(StringUtil.isValid(mTeamMatch.getBlueURL())) {
			ImageUtil.getInstance(getActivity()).show(mTeamMatch.getBlueURL(), mTeamMatchBlueImg, logoOptions);
		}
		
		// The blue name is set whenever there is one; with no opponent yet the layout's default name
		// stays.
		if(StringUtil.isValid(mTeamMatch.getBlueNm())){
			mTeamMatchBlueNme.setText(mTeamMatch.getBlueNm());
		}
		
		mTeamMatchBlueOrder.setText(""+mTeamMatch.getBlueOrder());
		mTeamMatchBlueScore.setText(""+mTeamMatch.getBlueScore());
		mTeamMatchBlueTheScore.setText(""+mTeamMatch.getCBlueScore());
		
		
		 // Reset before parsing so that a failed blue parse does not reuse the red star count.
		 lev = 0;
		try {
			lev = Long.parseLong(mTeamMatch.getBlueLevel());
		} catch (Exception e) {
		}
		for (int i = 0; i < lev; i++) {
			ImageView img = (ImageView) mTeamMatchBlueLevel.getChildAt(i);
			img.setImageResource(R.drawable.star_blod2);
		}
		
		/**
		 * 0比赛未开始 1可以录比分  2:比分已经录入 不能再录入3 录入比分有冲突
		 */
		if("2".equals(mTeamMatch.getCStatus())) {
			
			// Red wins when the winner id equals red's id; otherwise the draw flag "1" decides
			// between a draw and a blue win, so the draw flag is only consulted when red is not
			// the winner.
			if(mTeamMatch.getCWinId().equals(mTeamMatch.getCRedId())) {
				
				mTeamMatchRedGoldImg.setVisibility(View.VISIBLE);
				mTeamMatchBlueGoldImg.setVisibility(View.GONE);
				
				mTeamMatchRedResult.setText("胜       利");
				mTeamMatchRedResult.setBackgroundResource(R.drawable.match_win);
				
				mTeamMatchBlueResult.setText("失       败");
				mTeamMatchBlueResult.setBackgroundResource(R.drawable.match_fail);
				
			} else {
				if("1".equals(mTeamMatch.getCEqually())) {
					
					mTeamMatchRedGoldImg.setVisibility(View.GONE);
					mTeamMatchBlueGoldImg.setVisibility(View.GONE);
					
					mTeamMatchRedResult.setText("平       局");
					mTeamMatchRedResult.setBackgroundResource(R.drawable.match_equa);
					
					mTeamMatchBlueResult.setText("平       局");
					mTeamMatchBlueResult.setBackgroundResource(R.drawable.match_equa);
				} else {
					
					mTeamMatchRedGoldImg.setVisibility(View.GONE);
					mTeamMatchBlueGoldImg.setVisibility(View.VISIBLE);
					
					
					mTeamMatchRedResult.setText("失       败");
					mTeamMatchRedResult.setBackgroundResource(R.drawable.match_fail);
					
					mTeamMatchBlueResult.setText("胜       利");
					mTeamMatchBlueResult.setBackgroundResource(R.drawable.match_win);
				}
			}
			
		} else {
			mTeamMatchRedResult.setText("未  完   成");
			mTeamMatchRedResult.setBackgroundResource(R.drawable.match_nor);
			
			mTeamMatchBlueResult.setText("未  完   成");
			mTeamMatchBlueResult.setBackgroundResource(R.drawable.match_nor);
			
			
			mTeamMatchRedGoldImg.setVisibility(View.GONE);
			mTeamMatchBlueGoldImg.setVisibility(View.GONE);
		}
		
		// Falls back to the self-chosen-site label when the match has no valid site name.
		if(StringUtil.isValid(mTeamMatch.getCSiteCnm())) {
			mTeamMatchSiteNme.setText(mTeamMatch.getCSiteCnm());
		} else {
			mTeamMatchSiteNme.setText("自选场地");
		}
		mTeamMatchSiteAddr.setText(mTeamMatch.getCAddrTxt());
		
		mTeamMatchCnt.setText(mTeamMatch.getCCnt());
		// Mode "0" shows 3V3; any other value, null included, shows 5V5.
		mTeamMatchMode.setText("0".equals(mTeamMatch.getCMode())?"3V3":"5V5");
		
		// The start time in yyyy-MM-dd HH:mm:ss is shown again as the date and hours:minutes on
		// two lines, dropping the seconds; a parse failure is logged and the view keeps its layout
		// text.
		try {
			mTeamMatchBgn.setText(DateUtil.dateToStr(DateUtil.strToDate(mTeamMatch.getTBgnTm(),"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd\nHH:mm"));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		// Same conversion and failure handling for the end time.
		try {
			mTeamMatchEnd.setText(DateUtil.dateToStr(DateUtil.strToDate(mTeamMatch.getTEndTm(),"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd\nHH:mm"));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		// A zero or negative fee shows the free label; any positive fee shows its number as text.
		mTeamMatchFee.setText(mTeamMatch.getNFee() <=0.0?"免费":""+mTeamMatch.getNFee());
		
		// The score entry button appears for status 1 (entry open) and 3 (conflicting entries),
		// and is hidden for every other status.
		if("1".equals(mTeamMatch.getCStatus()) || "3".equals(mTeamMatch.getCStatus())) {
			mTeamMatchEnter.setVisibility(View.VISIBLE);
		} else {
			mTeamMatchEnter.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed dialog results are ignored and leave the button as it was.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_SCORE) {
			/**
			 * 0比赛未开始 1可以录比分  2:比分已经录入 不能再录入3 录入比分有冲突
			 */
			if("1".equals(mTeamMatch.getCStatus()) || "3".equals(mTeamMatch.getCStatus())) {
				mTeamMatchEnter.setVisibility(View.VISIBLE);
			} else {
				mTeamMatchEnter.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public ActionBar configActionBar(Context context, View v) {
		// Finds the action bar in the inflated view and wires its home item to close the host
		// activity; onCreateView sets the title on the returned bar.
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if (position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				}
			}
		});
		return mActionBar;
	}
	
	/**
	 * The match is kept in the arguments, so onCreate reads it back when the system recreates the
	 * fragment.
	 */
	public static TeamMatchResultDetailFragment newInstance(TeamMatchLab.Match match) {
		TeamMatchResultDetailFragment fragment = new TeamMatchResultDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_MATCH, match);
		fragment.setArguments(args);
		return fragment;
	}
	

}
