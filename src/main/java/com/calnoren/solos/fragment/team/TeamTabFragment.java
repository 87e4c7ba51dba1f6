/*
 * Builds the team tab: a cycling banner pager, a hot-match card and a row of hot teams, each
 * filled from its own server request. onCreateView inflates and wires the views once and keeps the
 * root view for reuse. getData runs from both onCreateView and onResume and sends the three
 * requests through DataHander. Each reply callback reads the status code: on "0" it fills its
 * section, on "2010" it does nothing, and on any other code it shows a toast. The banner callbacks
 * share infos with the pager: onPostExecute replaces the list, and onFinalize rebuilds the pager
 * pages from whatever infos holds.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.team.MatchActivity;
import com.calnoren.solos.activity.team.TeamActivity;
import com.calnoren.solos.model.ADInfo;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.cycleviewpager.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 战队Tab选项卡
 */
public class TeamTabFragment extends Fragment implements ActionBar.ActionBarConfig {

	/**
	 * Log tag, used when the hot-match times cannot be parsed.
	 */
	private static final String TAG = TeamTabFragment.class.getSimpleName();

	/**
	 * Clickable sections that open MatchActivity and TeamActivity.
	 */
	private LinearLayout mTeamHotMatch;
	private LinearLayout mTeamHotOrder;
	
	/**
	 * These views show only the first entry of the getHotMatch reply.
	 */
	private ImageView mTeamMatchItem;
	private TextView mTeamMatchSiteNme;
	private TextView mTeamMatchBgnTm;
	private TextView mTeamMatchEndTm;
	
	private ImageView mTeamMatchRedImg;
	private TextView mTeamMatchRedNme;
	
	private TextView mTeamMatchType;
	private TextView mTeamMatchFee;
	
	/**
	 * Row rebuilt from scratch on each successful getHotTeamList reply.
	 */
	private LinearLayout mTeamOrderContain;

	private ActionBar mActionBar;

	/**
	 * Looked up through the fragment manager rather than in rootView, and configured once when the
	 * view is first inflated.
	 */
	private CycleViewPager cycleViewPager;

	/**
	 * Pager pages: a copy of infos with its last entry added at the front and its first entry
	 * added at the end.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Starts with one local placeholder entry, which stays until a non-blank banner reply replaces
	 * the whole list.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();

	private View rootView;
	private DisplayImageOptions options;
	private DisplayImageOptions bannerOptions;
	{
		// Used for the match and team images: the wait drawable stands in while loading, for empty
		// URIs and on failure, and corners are rounded by dip2px(30).
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.wait)
				.showImageForEmptyUri(R.drawable.wait)
				.showImageOnFail(R.drawable.wait).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，水平翻转）
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(30)))
				.build();
		// Used only by getImageView: the same caching, no rounding, and the banner drawable as the
		// fallback.
		bannerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner)
				.showImageForEmptyUri(R.drawable.banner)
				.showImageOnFail(R.drawable.banner).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，水平翻转）
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and listener wiring happen only on the first call. Later calls reuse the
		// cached rootView, so the fields keep pointing at the same views.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tab_team, container,
					false);
			cycleViewPager = (CycleViewPager) getFragmentManager()
					.findFragmentById(R.id.fragment_cycle_viewpager_content);
			cycleViewPager.setCycle(true);
			cycleViewPager.setWheel(true);
			cycleViewPager.setTime(5000);
			cycleViewPager.setIndicatorCenter();

			mActionBar = configActionBar(getActivity(), rootView);
			mActionBar.setTitle("战队");
			
			mTeamMatchItem = (ImageView) rootView.findViewById(R.id.team_match_item);
			mTeamMatchSiteNme = (TextView) rootView.findViewById(R.id.team_match_site_nme);
			mTeamMatchBgnTm = (TextView) rootView.findViewById(R.id.team_match_bgn_tm);
			mTeamMatchEndTm = (TextView) rootView.findViewById(R.id.team_match_end_tm);
		
			mTeamMatchRedImg = (ImageView) rootView.findViewById(R.id.team_match_red_img);
			mTeamMatchRedNme = (TextView) rootView.findViewById(R.id.team_match_red_nme);
			
			mTeamMatchType = (TextView) rootView.findViewById(R.id.team_match_type);
			mTeamMatchFee = (TextView) rootView.findViewById(R.id.team_match_fee);
			
			mTeamHotMatch = (LinearLayout) rootView
					.findViewById(R.id.team_hot_match);
			mTeamHotOrder = (LinearLayout) rootView
					.findViewById(R.id.team_hot_order);

			mTeamOrderContain = (LinearLayout) rootView.findViewById(R.id.team_order_contain);
					
			mTeamHotMatch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到赛事
					Intent i = new Intent(TeamTabFragment.this.getActivity(),
							MatchActivity.class);
					startActivity(i);
				}
			});

			mTeamHotOrder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到排行榜
					Intent i = new Intent(TeamTabFragment.this.getActivity(),
							TeamActivity.class);
					startActivity(i);
				}
			});

		}
		// 本地图片的URL获取方法
		String drawableUrl = "drawable://" + R.drawable.banner;
		// A placeholder banner entry is added only while there is no banner, so a recreated view
		// adds no second one.
		ADInfo adInfo = new ADInfo();
		adInfo.setCUrl(drawableUrl);
		if (infos.isEmpty()) {
			infos.add(adInfo);
		}

		// getData runs here and again in onResume, so the three requests go out whenever the view
		// is created and whenever the fragment resumes.
		getData();
		
		//同一个view被attach了两次
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		// One model is reused for all three requests. Each execute receives model.toString() right
		// after its own setMethod call, so each request carries the method set just before it.
		BaseModel model = new BaseModel();

		model.setMethod("kdongBizAction.getBannerList");
		DataHander.execute(getActivity(), model.toString(), false, null,
				new DataHander.Callback() {

					@Override
					public void onPostExecute(String data) {
						BaseModel model = new BaseModel(data,
								TeamTabFragment.this.getActivity());

						String statusCode = model.getStatusCode();

						if ("0".equals(statusCode)) {
							JSONArray array = model.getData(JSONArray.class);
							// On a blank array the method returns before infos is replaced, so the
							// placeholder or the previous banners stay in place.
							if (StringUtil.isBlank(array))
								return;

							// The lists are replaced, not cleared, so the placeholder is dropped
							// once real banners arrive.
							views = new ArrayList<ImageView>();
							infos = new ArrayList<ADInfo>();

							for (int i = 0; i < array.size(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ADInfo ad = BeanUtil.map2Bean(obj, ADInfo.class);
								infos.add(ad);
							}
						} else if ("2010".equals(statusCode)) {

						} else {
							// A server message is shown only when both the code and the message
							// are valid. Otherwise the generic error text is shown.
							if (StringUtil.isValid(statusCode)
									&& StringUtil.isValid(model.getMessage())) {
								Toast.makeText(
										TeamTabFragment.this.getActivity(),
										model.getMessage(), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(
										TeamTabFragment.this.getActivity(),
										"异常错误", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFinalize(String msg) {
						// The pages are built anew each time, so a failed or repeated request adds
						// none twice.
						views = new ArrayList<ImageView>();
						// 将最后一个ImageView添加进来
						views.add(getImageView(infos.get(infos.size() - 1)
								.getCUrl()));
						// For infos [A, B, C], views becomes [C, A, B, C, A], five pages for three
						// banners, so the pager has a neighbour page at each end to wrap onto.
						for (int i = 0; i < infos.size(); i++) {
							views.add(getImageView(infos.get(i).getCUrl()));
						}
						// 将第一个ImageView添加进来
						views.add(getImageView(infos.get(0).getCUrl()));


						// The click listener shows a toast with the entry's CRmk only while
						// cycling is enabled.
						cycleViewPager.setData(views, infos,
								new CycleViewPager.ImageCycleViewListener() {
									@Override
									public void onImageClick(ADInfo info,
											int position, View imageView) {
										if (cycleViewPager.isCycle()) {
											position = position - 1;
											Toast.makeText(
													TeamTabFragment.this
															.getActivity(),
													"position-->"
															+ info.getCRmk(),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				});

		// Same model and same status handling as the banner request. This reply fills the
		// hot-match card.
		model.setMethod("kdongMatchBizAction.getHotMatch");
		DataHander.execute(getActivity(), model.toString(), false, null,
				new DataHander.Callback() {

					@Override
					public void onPostExecute(String data) {
						BaseModel model = new BaseModel(data,
								TeamTabFragment.this.getActivity());

						String statusCode = model.getStatusCode();

						if ("0".equals(statusCode)) {
							JSONArray array = model.getData(JSONArray.class);
							if (StringUtil.isBlank(array))
								return;
							// Only index 0 is read, even when the reply holds more matches.
							JSONObject obj = array.getJSONObject(0);
							
							mTeamMatchSiteNme.setText(obj.getString("CSiteCnm"));
							
							// The times are converted from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm".
							// Both conversions sit in one try block, so if the begin time fails,
							// the end time is not set either, and both views keep their old text.
							try {
								mTeamMatchBgnTm.setText(DateUtil.dateToStr(DateUtil.strToDate(obj.getString("TBgnTm"), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
								mTeamMatchEndTm.setText(DateUtil.dateToStr(DateUtil.strToDate(obj.getString("TEndTm"), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}

							
							ImageUtil.getInstance(TeamTabFragment.this.getActivity()).show(obj.getString("redURL"), mTeamMatchRedImg, options);
							mTeamMatchRedNme.setText(obj.getString("redNm"));
							
							// A CMode of "0" shows 3V3 and "1" shows 5V5. Any other value leaves
							// the previous text.
							if("0".equals(obj.getString("CMode"))) {
								mTeamMatchType.setText("3V3");
							} else if("1".equals(obj.getString("CMode"))) {
								mTeamMatchType.setText("5V5");
							}
							
							// The fee string is shown as received, with no formatting.
							mTeamMatchFee.setText(obj.getString("NFee"));
							
						} else if ("2010".equals(statusCode)) {

						} else {
							if (StringUtil.isValid(statusCode)
									&& StringUtil.isValid(model.getMessage())) {
								Toast.makeText(
										TeamTabFragment.this.getActivity(),
										model.getMessage(), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(
										TeamTabFragment.this.getActivity(),
										"异常错误", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFinalize(String msg) {
						
					}
				});

		model.setMethod("kdongTeamBizAction.getHotTeamList");
		DataHander.execute(getActivity(), model.toString(), false, null,
				new DataHander.Callback() {

					@Override
					public void onPostExecute(String data) {
						BaseModel model = new BaseModel(data,
								TeamTabFragment.this.getActivity());

						String statusCode = model.getStatusCode();

						if ("0".equals(statusCode)) {
							JSONArray array = model.getData(JSONArray.class);
							if (StringUtil.isBlank(array))
								return;
							
							// Clearing first keeps repeated replies from stacking duplicate team
							// items.
							mTeamOrderContain.removeAllViews();
							
							for (int i = 0; i < array.size(); i++) {
								// Each team gets a freshly inflated item. The parent is null, so
								// the item is attached only by addView below.
								LinearLayout contain = (LinearLayout) LayoutInflater.from(TeamTabFragment.this.getActivity()).inflate(R.layout.fragment_team_order_item, null);
								JSONObject order = array.getJSONObject(i);
								
								ImageView orderImg = (ImageView) contain.findViewById(R.id.team_order_img);
								TextView orderNme = (TextView) contain.findViewById(R.id.team_order_nme);
								TextView orderNo = (TextView) contain.findViewById(R.id.team_order_no);
								
								ImageUtil.getInstance(TeamTabFragment.this.getActivity()).show(order.getString("CUrl"), orderImg, options);
								orderNme.setText(order.getString("CCnm"));
								orderNo.setText(order.getString("NOrder"));
								
								LinearLayout orderLevel = (LinearLayout) contain.findViewById(R.id.team_order_level);
								
								// CLevel sets how many stars in the level row, counted from the
								// first, get the filled drawable. For example, "3" changes
								// children 0, 1 and 2.
								long lev = Long.parseLong(order.getString("CLevel"));
								for(int k = 0; k <lev; k++) {
									((ImageView)orderLevel.getChildAt(k)).setImageResource(R.drawable.star_blod2);
								}
								
								mTeamOrderContain.addView(contain);
								
								// A spacer with zero width and weight 1 goes between items but not
								// after the last one. Three teams give team, spacer, team, spacer,
								// team, which spreads the items evenly across the row.
								if(i + 1 < array.size()) {
									TextView t = new TextView(TeamTabFragment.this.getActivity());
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
									lp.weight = 1.0f;
									t.setLayoutParams(lp);
									mTeamOrderContain.addView(t);
								}
								
							}
							
						} else if ("2010".equals(statusCode)) {

						} else {
							if (StringUtil.isValid(statusCode)
									&& StringUtil.isValid(model.getMessage())) {
								Toast.makeText(
										TeamTabFragment.this.getActivity(),
										model.getMessage(), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(
										TeamTabFragment.this.getActivity(),
										"异常错误", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFinalize(String msg) {
						
					}
				});

	}

	/**
	 * Builds one banner page, stretched with FIT_XY to fill the page and loaded with
	 * bannerOptions.
	 */
	private ImageView getImageView(String url) {
		ImageView imageView = new ImageView(getActivity());

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		ImageUtil.getInstance(getActivity()).show(url, imageView, bannerOptions);
		return imageView;
	}

	/**
	 * Finds the action bar inside the given view. A tap on the home item casts the host to
	 * MainActivity, so this fragment must be hosted by a MainActivity.
	 */
	@Override
	public ActionBar configActionBar(Context context, View v) {
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {

			@Override
			public void onActionBarItemClicked(int position) {
				// -1 为左侧菜单按钮
				if (position == ActionBar.HOME_ITEM) {
					((MainActivity) TeamTabFragment.this.getActivity())
							.showMenu(true);
				}
			}
		});

		return mActionBar;
	}
}
