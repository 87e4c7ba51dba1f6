/*
 * Builds a form that publishes a match or, when a target team id is given, sends that team a
 * challenge. The user picks one of their own teams, a match mode and start and end times through
 * child activities and a date dialog. Results come back through onActivityResult under request
 * codes 0 to 3 and update the matching field or the selected team. inflateData copies the selected
 * team's images, name, level stars, rank, score, site and player count into the form. Submitting
 * checks that a team and an address are present, builds a BaseModel from the form values and sends
 * createMatch or addMatchMessage through DataHander; on success the hosting activity is closed.
 */
package com.calnoren.solos.fragment.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.TeamMatchForMyCreateTeamActivity;
import com.calnoren.solos.activity.team.TeamMatchModeActivity;
import com.calnoren.solos.fragment.DatePickerDialogFragment;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.TeamLab;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

import java.util.Calendar;
import java.util.Date;

public class TeamMatchAddFragment extends Fragment implements ActionBar.ActionBarConfig {
	private static final String TAG = TeamMatchAddFragment.class.getSimpleName();
	public static final String EXTRA_MATCH_ID = "com.calnoren.solos.fragment.CMatchId";
	/**
	 * Both option sets show a placeholder while loading, for an empty URI and on failure, and
	 * cache in memory and on disk. The logo is drawn with rounded corners of 36dp converted to
	 * pixels.
	 */
	private DisplayImageOptions logoOptions, teamOptions;
	private ActionBar mActionBar;
	private ImageView mTeamMatchBgImg, mTeamMatchLogoImg, mTeamMatchItemImg, mTeamMatchSiteLocImg;
	private LinearLayout mTeamMatchLevel;
	private TextView mTeamMatchNme, mTeamMatchOrder, mTeamMatchScore, mTeamMatchSiteNme, mTeamMatchSiteAddr,
			mTeamMatchCnt, mTeamMatchType, mTeamMatchMode, mTeamMatchBgn,mTeamMatchEnd, mTeamMatchFee, mTeamMatchResp;
	/**
	 * Holds the code part of the "code,label" string returned by the mode picker; until a mode is
	 * picked it is "1".
	 */
	private String mode = "1"; // 比赛模式
	/**
	 * Null until a team is picked. While it is null, inflateData does nothing and submitting is
	 * refused.
	 */
	private TeamLab.Team mTeam;// 战队信息
	/**
	 * 挑战对象ID，为空时发布赛事，否则发起挑战
	 */
	private String CBlueId;

	{
		logoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty_photo)
				.showImageForEmptyUri(R.drawable.ic_empty_photo).showImageOnFail(R.drawable.ic_empty_photo)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(36))).build();

		teamOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner)
				.showImageForEmptyUri(R.drawable.banner).showImageOnFail(R.drawable.banner).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_team_match_add, container, false);

		mActionBar = configActionBar(getActivity(), v);
		// CBlueId chooses between challenge and publish wording here and on the submit button.
		mActionBar.setTitle(StringUtil.isValid(CBlueId) ? "发起挑战" : "发布赛事");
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
		mTeamMatchResp.setText(StringUtil.isValid(CBlueId) ? "确认挑战" : "创　　建");
		// Times are shown with a newline between date and time. Submitting turns the newline back
		// into a space, and picked dates have their space turned into a newline.
		mTeamMatchBgn.setText(DateUtil.getSystemDateStr("yyyy-MM-dd\nHH:mm"));
		// The default end time is computed by DateUtil.dateAdd(Calendar.HOUR, now, 2) relative to
		// the current time.
		mTeamMatchEnd.setText(DateUtil.dateToStr(DateUtil.dateAdd(Calendar.HOUR, new Date(), 2), "yyyy-MM-dd\nHH:mm"));

		mTeamMatchBgImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), TeamMatchForMyCreateTeamActivity.class);
				// Started from the fragment, not the activity, so the result with request code 0
				// reaches this fragment's onActivityResult.
				TeamMatchAddFragment.this.startActivityForResult(i, 0);
			}
		});
		mTeamMatchMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), TeamMatchModeActivity.class);
				TeamMatchAddFragment.this.startActivityForResult(i, 1);
			}
		});
		mTeamMatchBgn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens at the time currently shown; if parsing that text throws, it
				// opens at the current time instead.
				Date d = null;
				try {
					d = DateUtil.strToDate(mTeamMatchBgn.getText().toString());
				} catch (Exception e) {
					d = new Date();
				}
				FragmentManager fm = getActivity().getSupportFragmentManager();
				DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(d);
				// Request code 2 marks the start time and 3 the end time when the dialog returns
				// its result to this fragment.
				dialog.setTargetFragment(TeamMatchAddFragment.this, 2);
				dialog.show(fm, "DIALOG_DATE");
			}
		});

		mTeamMatchEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date d = null;
				try {
					d = DateUtil.strToDate(mTeamMatchEnd.getText().toString());
				} catch (Exception e) {
					d = new Date();
				}
				FragmentManager fm = getActivity().getSupportFragmentManager();
				DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(d);
				dialog.setTargetFragment(TeamMatchAddFragment.this, 3);
				dialog.show(fm, "DIALOG_DATE");
			}
		});
		mTeamMatchResp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order, team first and then address, and only the first missing
				// field is reported.
				if (StringUtil.isBlank(mTeam)) {
					Toast.makeText(getActivity(), "请选择一个战队", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isBlank(mTeamMatchSiteAddr.getText())) {
					Toast.makeText(getActivity(), "请填写赛场地址", Toast.LENGTH_SHORT).show();
				} else {
					BaseModel model = new BaseModel();

					JSONObject data = new JSONObject();
					// CRedId is the sender's own team. CBlueId is sent only when challenging,
					// which also switches the server action below.
					data.put("CRedId", mTeam.getCTeamId());
					if (StringUtil.isValid(CBlueId)) {
						data.put("CBlueId", CBlueId);
					}
					data.put("CType", "3");
					data.put("CAddrCde", "");
					data.put("CAddrTxt", mTeamMatchSiteAddr.getText().toString());
					data.put("CSiteCnm", mTeam.getCCnm());
					data.put("CCnt", mTeamMatchCnt.getText().toString());
					data.put("CItem", "0");
					
					data.put("CSiteCnm", mTeamMatchSiteNme.getText().toString());
					data.put("CLon", mTeam.getCAddrTxt());
					data.put("CLat", mTeam.getCAddrCde());
					
					data.put("CItem", "0");
					data.put("CMode", mode);
					// An empty fee is sent as "0".
					data.put("NFee", StringUtil.isBlank(mTeamMatchFee.getText()) ? "0" : mTeamMatchFee.getText().toString());
					// For example, "yyyy-MM-dd\nHH:mm" shown on screen is sent as "yyyy-MM-dd
					// HH:mm".
					data.put("TBgnTm", mTeamMatchBgn.getText().toString().replace("\n", " "));
					data.put("TEndTm", mTeamMatchEnd.getText().toString().replace("\n", " "));
					model.setMethod("kdongMatchBizAction" + "."
							+ (StringUtil.isValid(CBlueId) ? "addMatchMessage" : "createMatch"));
					model.setData(data);
					DataHander.execute(getActivity(), model.toString(), new DataHander.Callback() {

						@Override
						public void onPostExecute(String result) {
							BaseModel model = new BaseModel(result, getActivity());
							String statusCode = model.getStatusCode();
							// Success shows a send or publish message and finishes the hosting
							// activity. Status "2010" does nothing; other statuses show the
							// server's message or a generic error.
							if ("0".equals(statusCode)) {
								Toast.makeText(getActivity(), StringUtil.isValid(CBlueId) ? "挑战书己送出，请等待对方接战书" : "赛事发布成功", Toast.LENGTH_SHORT).show();
								getActivity().finish();
							} else if ("2010".equals(statusCode)) {
								
							}else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
								Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFinalize(String exp) {

						}
					});
				}
			}
		});
		inflateData();
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the fields keep their values.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {// 返回选择战队
				mTeam = (TeamLab.Team) data.getSerializableExtra("select_team");
				inflateData();
			} else if (requestCode == 1) {// 返回比赛确认模式
				String m = data.getStringExtra("select_mode");
				// The extra has the form "code,label". For example, "1,X" stores mode "1" and
				// shows "X".
				mode = m.split(",")[0];
				mTeamMatchMode.setText(m.split(",")[1]);
			} else if (requestCode == 2) {// 比赛开始日期
				String time = data.getStringExtra("com.calnoren.solos.fragment.date");
				// The picker returns date and time separated by a space, which becomes a newline
				// to match the two-line display.
				mTeamMatchBgn.setText(time.replace(" ", "\n"));
			} else if (requestCode == 3) {// 比赛结束日期
				String time = data.getStringExtra("com.calnoren.solos.fragment.date");
				mTeamMatchEnd.setText(time.replace(" ", "\n"));
			}
		}
	}

	private void inflateData() {
		if (mTeam != null) {
			ImageUtil.getInstance(getActivity()).show(mTeam.getCImgUrl(), mTeamMatchBgImg, teamOptions);
			ImageUtil.getInstance(getActivity()).show(mTeam.getCUrl(), mTeamMatchLogoImg, logoOptions);
			mTeamMatchNme.setText(mTeam.getCCnm());
			try {
				// Fills one star per level, in child order, and empties the rest, so a team picked
				// after a higher-level one shows its own level. A level that is not a number leaves
				// the stars as they were.
				long lev = Long.parseLong(mTeam.getCLevel());
				for (int k = 0; k < mTeamMatchLevel.getChildCount(); k++) {
					((ImageView) mTeamMatchLevel.getChildAt(k)).setImageResource(k < lev ? R.drawable.star_blod2 : android.R.drawable.btn_star_big_off);
				}

			} catch (Exception e) {

			}
			// Concatenating with "" passes the value as text rather than through another setText
			// overload.
			mTeamMatchOrder.setText("" + mTeam.getNOrder());
			mTeamMatchScore.setText("" + mTeam.getNScore());

			if (StringUtil.isValid(mTeam.getCSiteCnm())) {
				mTeamMatchSiteNme.setText(mTeam.getCSiteCnm());
			} else {
				// A team with no site name shows a placeholder label instead.
				mTeamMatchSiteNme.setText("自选场地");
			}
			mTeamMatchSiteAddr.setText(mTeam.getCAddrTxt());
			mTeamMatchCnt.setText(mTeam.getCCnt());
		}
	}

	@Override
	public ActionBar configActionBar(Context context, View v) {
		final ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		// Only the home item is handled; it finishes the hosting activity.
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				if (position == ActionBar.HOME_ITEM) {// 返回按钮
					getActivity().finish();
				}
			}
		});
		return mActionBar;
	}

	/**
	 * 
	 * @param CBlueId
	 *            挑战对象ID，为空时发布赛事，否则发起挑战
	 * @return
	 */
	public static TeamMatchAddFragment newInstance(String CBlueId) {
		TeamMatchAddFragment fragment = new TeamMatchAddFragment();
		// Set on the new instance before its view exists, so onCreateView already sees it when
		// choosing the title and button text.
		fragment.CBlueId = CBlueId;
		return fragment;
	}
}
