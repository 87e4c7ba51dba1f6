/*
 * Shows one team's profile screen. The team is looked up once by an id passed in the fragment
 * arguments, and its fields are bound to views on every resume. The member list is then fetched
 * from the server. onCreate must run first because every later step reads mTeam. onResume resets
 * the edit link and action buttons to their defaults, then the member response may swap them if
 * the signed-in user is found as captain. Buttons send a join request or open edit, challenge,
 * member and image screens, passing the team id or data held in mTeam.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.common.SimpleImageActivity;
import com.calnoren.solos.activity.team.TeamEditActivity;
import com.calnoren.solos.activity.team.TeamMatchAddActivity;
import com.calnoren.solos.activity.team.TeamMatchMemberActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.TeamLab;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ActionBar.ActionBarConfig so onCreateView can obtain the action bar through
 * configActionBar.
 */
public class TeamDetailFragment extends Fragment implements ActionBar.ActionBarConfig {

	/**
	 * Argument key written by newInstance and read back in onCreate; both sides must use this same
	 * key for the team id to be found.
	 */
	public static final String EXTRA_TEAM_ID = "com.calnoren.solos.fragment.CTeamId";

	private static final String TAG = TeamDetailFragment.class.getSimpleName();

	private ActionBar mActionBar;
	private ImageView mTeamBgImg;
	private ImageView mTeamLogoImg;
	private TextView mTeamNme;
	private ImageView mTeamItemImg;
	private LinearLayout mTeamLevel;
	private TextView mTeamOrder;
	private TextView mTeamScore;
	private TextView mTeamSiteNme;
	private TextView mTeamSiteAddr;
	private ImageView mTeamSiteLocImg;
	private LinearLayout mTeamMember;
	private TextView mTeamCnt;
	private TextView mTeamSponsorNme;
	private ImageView mTeamSponsorImg;

	private LinearLayout mTeamImgContain;
	private LinearLayout mTeamBtnContain;

	private TextView mTeamUpdate;
	private Button mTeamInjoinBtn;
	private Button mTeamDareBtn;

	private TeamLab mTeamLab;
	private TeamLab.Team mTeam;

	/**
	 * Rounds with a 36dp corner radius and uses the empty-photo drawable while loading, for an
	 * empty URL and on failure; shared by the team logo and the sponsor image.
	 */
	private DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty_photo) // resource or drawable
			.showImageForEmptyUri(R.drawable.ic_empty_photo) // resource or drawable
			.showImageOnFail(R.drawable.ic_empty_photo) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(36))).build();

	/**
	 * Uses the banner drawable as placeholder for the background image and applies no rounding.
	 */
	private DisplayImageOptions teamOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner) // resource
			// or
			// drawable
			.showImageForEmptyUri(R.drawable.banner) // resource or drawable
			.showImageOnFail(R.drawable.banner) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();

	/**
	 * Smaller 18dp rounding for the member avatars that getMember adds to the member strip.
	 */
	private DisplayImageOptions memberOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty_photo) // resource or drawable
			.showImageForEmptyUri(R.drawable.ic_empty_photo) // resource or drawable
			.showImageOnFail(R.drawable.ic_empty_photo) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(18))).build();

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments exist only when the fragment was built through newInstance; otherwise
		// getArguments returns null and this line throws.
		String CTeamId = (String) getArguments().getSerializable(EXTRA_TEAM_ID);

		// mTeam is resolved once here and then shared by onResume, getMember and every click
		// handler below.
		mTeamLab = TeamLab.getInstance(getActivity());
		mTeam = mTeamLab.getTeam(CTeamId);

	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_team_detail, container, false);

		// The action bar comes from the inflated view, so configActionBar can only run after
		// inflation; the title is set on the returned bar.
		mActionBar = configActionBar(getActivity(), v);

		mActionBar.setTitle("战队资料");

		mTeamBgImg = (ImageView) v.findViewById(R.id.team_detail_bg_img);
		mTeamLogoImg = (ImageView) v.findViewById(R.id.team_detail_logo_img);
		mTeamNme = (TextView) v.findViewById(R.id.team_detail_nme);
		mTeamItemImg = (ImageView) v.findViewById(R.id.team_detail_item_img);
		mTeamLevel = (LinearLayout) v.findViewById(R.id.team_detail_level);
		mTeamOrder = (TextView) v.findViewById(R.id.team_detail_order);
		mTeamScore = (TextView) v.findViewById(R.id.team_detail_score);
		mTeamSiteNme = (TextView) v.findViewById(R.id.team_detail_site_nme);
		mTeamSiteAddr = (TextView) v.findViewById(R.id.team_detail_site_addr);
		mTeamSiteLocImg = (ImageView) v.findViewById(R.id.team_detail_site_loc_img);
		mTeamMember = (LinearLayout) v.findViewById(R.id.team_detail_member);
		mTeamCnt = (TextView) v.findViewById(R.id.team_detail_cnt);
		mTeamSponsorNme = (TextView) v.findViewById(R.id.team_detail_sponsor_nme);
		mTeamSponsorImg = (ImageView) v.findViewById(R.id.team_detail_sponsor_img);
		mTeamImgContain = (LinearLayout) v.findViewById(R.id.team_detail_img_contain);
		mTeamBtnContain = (LinearLayout) v.findViewById(R.id.team_detail_btn_contain);

		mTeamUpdate = (TextView) v.findViewById(R.id.team_detail_update);
		mTeamInjoinBtn = (Button) v.findViewById(R.id.team_detail_injoin);
		mTeamDareBtn = (Button) v.findViewById(R.id.team_detail_dare);

		// Edit link: hands the whole team object to TeamEditActivity and finishes the host
		// activity, so going back from the edit screen does not return here.
		mTeamUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), TeamEditActivity.class);
				i.putExtra("com.calnoren.solos.fragment.team", mTeam);
				startActivity(i);
				getActivity().finish();
			}
		});

		// Join: posts kdongTeamBizAction.joinTeam with the team id. Status "0" shows a
		// pending-approval toast. Other statuses show the server message when both status and
		// message are non-empty, and a generic error toast otherwise.
		mTeamInjoinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseModel model = new BaseModel();

				JSONObject data = new JSONObject();
				data.put("CTeamId", mTeam.getCTeamId());

				model.setData(data);
				model.setMethod("kdongTeamBizAction.joinTeam");

				DataHander.execute(getActivity(), model.toString(), new DataHander.Callback() {

					@Override
					public void onPostExecute(String result) {
						BaseModel model = new BaseModel(result, getActivity());
						String statusCode = model.getStatusCode();
						if ("0".equals(statusCode)) {
							Toast.makeText(getActivity(), "申请己发送，请等待对方验证通过", Toast.LENGTH_SHORT).show();
						}
						else if ("2010".equals(statusCode)) {

						} else {
							if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage()))
								Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinalize(String exp) {

					}
				});
			}
		});

		// Challenge: opens the match creation screen with this team's id passed under the key
		// "CBlueId".
		mTeamDareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), TeamMatchAddActivity.class);
				i.putExtra("CBlueId", mTeam.getCTeamId());
				startActivity(i);
			}
		});

		// Passes the member list that getMember stored on mTeam after its last successful
		// response; before any response it is whatever the TeamLab team already carried.
		mTeamMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), TeamMatchMemberActivity.class);

				i.putExtra("member_list", mTeam.getMemberList());
				i.putExtra("CTeamId", mTeam.getCTeamId());
				getActivity().startActivity(i);
			}
		});

		return v;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// All fields are rebound on every resume rather than once in onCreateView.
		ImageUtil.getInstance(getActivity()).show(mTeam.getCImgUrl(), mTeamBgImg, teamOptions);
		ImageUtil.getInstance(getActivity()).show(mTeam.getCUrl(), mTeamLogoImg, logoOptions);

		mTeamNme.setText(mTeam.getCCnm());

		// The level string must parse as a whole number. That many star children are filled from
		// the left; for example, "3" sets children 0, 1 and 2 to the filled star.
		long lev = Long.parseLong(mTeam.getCLevel());
		for (int k = 0; k < lev; k++) {
			((ImageView) mTeamLevel.getChildAt(k)).setImageResource(R.drawable.star_blod2);
		}

		mTeamOrder.setText("" + mTeam.getNOrder());
		mTeamScore.setText("" + mTeam.getNScore());

		// Falls back to a fixed placeholder label when the team has no site name.
		if (StringUtil.isValid(mTeam.getCSiteCnm())) {
			mTeamSiteNme.setText(mTeam.getCSiteCnm());
		} else {
			mTeamSiteNme.setText("自选场地");
		}
		mTeamSiteAddr.setText(mTeam.getCAddrTxt());

		mTeamCnt.setText(mTeam.getCCnt());
		mTeamSponsorNme.setText(mTeam.getCSponsorNme());

		// The sponsor image is hidden entirely when there is no URL; otherwise it is shown with
		// the logo's rounded options.
		if (StringUtil.isValid(mTeam.getCSponsorImg())) {
			mTeamSponsorImg.setVisibility(View.VISIBLE);
			ImageUtil.getInstance(getActivity()).show(mTeam.getCSponsorImg(), mTeamSponsorImg, logoOptions);
		} else {
			mTeamSponsorImg.setVisibility(View.GONE);
		}

		// Defaults are restored on each resume before getMember runs; its response re-shows the
		// edit link and hides the buttons only for the captain.
		mTeamUpdate.setVisibility(View.GONE);
		mTeamBtnContain.setVisibility(View.VISIBLE);

		ImageView img = null;
		// Existing thumbnail views are reused by index, and new 64dp squares with an 8dp right
		// margin are created only past the current child count. For example, 2 children and 3 URLs
		// reuses children 0 and 1 and adds one view.
		int count = mTeamImgContain.getChildCount();
		List<String> urls = mTeam.getCImgUrls();
		if (!StringUtil.isBlank(urls)) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(64), DensityUtil.dip2px(64));
			lp.rightMargin = DensityUtil.dip2px(8);
			for (int i = 0; i < urls.size(); i++) {
				if (count > i) {
					img = (ImageView) mTeamImgContain.getChildAt(i);
				} else {
					img = new ImageView(getActivity());
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mTeamImgContain.addView(img, lp);
				}
				try {
					final int index = i;
					// Each thumbnail loads its URL with ".sma" appended and without display
					// options, while the viewer launched on click receives the plain URLs.
					ImageUtil.getInstance(getActivity()).show(urls.get(i) + ".sma", img);
					img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The URL list is rebuilt from mTeam at click time, and the captured
							// index marks which thumbnail was tapped.
							Intent intent = new Intent(getActivity(), SimpleImageActivity.class);
							intent.putExtra("com.calnoren.solos.fragment.image_index", index);
							ArrayList<String> urls = new ArrayList<String>();
							for (Object o : mTeam.getCImgUrls()) {
								urls.add(o.toString());
							}
							intent.putStringArrayListExtra("com.calnoren.solos.fragment.image_urls", urls);
							getActivity().startActivity(intent);
						}
					});
				} catch (Exception e) {
					Log.d(TAG, e.getMessage());
				}
			}
			// drop thumbnails left over from a previous, longer image list
			count = mTeamImgContain.getChildCount();
			// For example, 5 children and 3 URLs removes child 4, then child 3.
			while (count > urls.size()) {
				mTeamImgContain.removeViewAt(count - 1);
				count = mTeamImgContain.getChildCount();
			}
		} else {
			// When isBlank reports the URL list blank, every thumbnail is removed.
			mTeamImgContain.removeAllViews();
		}

		getMember();
	}

	/**
	 * Posts kdongTeamBizAction.getTeamUserLists for this team. The reply arrives later through
	 * DataHander's callback, which updates the member strip, the edit and join controls, and
	 * mTeam's member list.
	 */
	private void getMember() {
		BaseModel model = new BaseModel();

		JSONObject data = new JSONObject();
		data.put("CTeamId", mTeam.getCTeamId());

		model.setData(data);
		model.setMethod("kdongTeamBizAction.getTeamUserLists");

		DataHander.execute(getActivity(), model.toString(), new DataHander.Callback() {

			@Override
			public void onPostExecute(String result) {
				BaseModel model = new BaseModel(result, getActivity());
				String statusCode = model.getStatusCode();
				if ("0".equals(statusCode)) {
					JSONArray data = model.getData(JSONArray.class);
					if (!StringUtil.isBlank(data)) {
						// Old avatars are cleared only once a successful, non-blank list arrives,
						// so failed or empty replies leave the previous strip in place.
						mTeamMember.removeAllViews();

						ArrayList<TeamLab.TeamMember> memberList = new ArrayList<TeamLab.TeamMember>();
						for (int i = 0; i < data.size(); i++) {
							JSONObject o = data.getJSONObject(i);
							TeamLab.TeamMember m = BeanUtil.map2Bean(o, TeamLab.TeamMember.class);
							memberList.add(m);
							// Only the first four members get an avatar (36dp with a 6dp right
							// margin), but every member is still collected into memberList.
							if (i < 4) {
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(36), DensityUtil.dip2px(36));
								lp.rightMargin = DensityUtil.dip2px(6);
								ImageView img = new ImageView(getActivity());

								img.setLayoutParams(lp);
								mTeamMember.addView(img);

								ImageUtil.getInstance(getActivity()).show(m.getCImgUrl(), img, memberOptions);
							}

							// the current user is the team captain: allow editing instead of joining
							if (Config.getUserId().equals(m.getCUserId()) && ("1".equals(m.getCFlg()))) {
								mTeamUpdate.setVisibility(View.VISIBLE);
								mTeamBtnContain.setVisibility(View.GONE);
							}
						}

						// The list is stored on the shared team object so the member strip's click
						// handler can pass the full list on.
						mTeam.setMemberList(memberList);
					}
				} else if ("2010".equals(statusCode)) {

				} else {
					// Same error handling as the join request: the server message is shown when
					// present, and a generic error toast otherwise.
					if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage()))
						Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinalize(String exp) {

			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.calnoren.solos.widget.actionbar.ActionBar.ActionBarConfig#configActionBar(android.content.Context,
	 * android.view.View)
	 */
	@Override
	public ActionBar configActionBar(Context context, View v) {
		ActionBar mActionBar;
		// Looks the bar up in the given view, so the view must already be inflated; tapping the
		// home item finishes the host activity.
		mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);

		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {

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
	 * The factory callers should use: it stores the id as a Serializable under EXTRA_TEAM_ID,
	 * which onCreate casts back to String.
	 */
	public static TeamDetailFragment newInstance(String CTeamId) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_TEAM_ID, CTeamId);

		TeamDetailFragment fragment = new TeamDetailFragment();
		fragment.setArguments(args);

		return fragment;
	}
}
