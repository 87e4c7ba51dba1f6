/*
 * Shows the matches returned by the getMatch4Me service call in a pull-to-refresh list, ten rows
 * per page. onResume and a pull-down reload page one and replace the rows in mMatchs, while a
 * pull-up fetches the next page and appends it. pageNo and isRefreshing are shared between the
 * refresh listener and the async callbacks to keep that order. The inner adapter draws each row
 * from mMatchs, and a tap opens a detail screen with the whole Match object as an extra.
 */
package com.calnoren.solos.fragment.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.TeamMatchResultDetailActivity;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.TeamMatchLab;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class MatchForMeFragment extends Fragment implements ActionBar.ActionBarConfig{
	private static final String TAG = MatchForMeFragment.class.getSimpleName();
	private PullToRefreshListView mListView;
	
	/**
	 * Backing list handed to the adapter, which holds it by reference, so the callbacks change it
	 * in place and then call notifyDataSetChanged rather than building a new adapter.
	 */
	private ArrayList<TeamMatchLab.Match> mMatchs = new ArrayList<TeamMatchLab.Match>();
	private TeamMatchAdapter adapter;
	/**
	 * Next page to request. It stays 0 until the first reload sets it to 1, and after each request
	 * it points one past the page just sent.
	 */
	private int pageNo = 0;
	/**
	 * True while a pull-triggered request is in flight; a second pull during that time is closed
	 * at once instead of sending another request.
	 */
	private boolean isRefreshing;
	
	private ActionBar mActionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_team_match_forme, container, false);
		adapter = new TeamMatchAdapter(this, mMatchs);
		
		mActionBar = configActionBar(getActivity(), rootView);
		mActionBar.setTitle("我的战绩");
		
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_match);
		mListView.setAdapter(adapter);
		// BOTH turns on pull-down at the top for a reload and pull-up at the bottom for load-more;
		// the two labels below are set only on the footer's loading layout.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
		mListView.setScrollingWhileRefreshingEnabled(false);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Whether the header or the footer is shown tells which gesture fired: the header
				// reloads page one and replaces the rows, the footer appends the next page.
				if (!isRefreshing) {
					isRefreshing = true;
					if (mListView.isHeaderShown()) {
						getData(true, false);
					} else if (mListView.isFooterShown()) {
						getData(false, false);
					}
				} else {
					// Ends the spinner of a pull made while a load is still running, so the
					// gesture does not stay open.
					mListView.onRefreshComplete();
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The refreshable list counts one extra leading row before the adapter's items, so
				// list position 1 is adapter item 0.
				TeamMatchLab.Match match = adapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(), TeamMatchResultDetailActivity.class);
				// The whole Match goes into the extra, which needs TeamMatchLab.Match to be
				// Serializable or Parcelable for putExtra to accept it.
				intent.putExtra("com.calnoren.solos.fragment.match", match);
				startActivity(intent);
			}
		});
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads page one with the progress indicator, so returning from the detail
		// screen replaces the list with fresh rows.
		getData(true, true);
	}
	
	/**
	 * Builds one paged request and sends it through DataHander; refresh chooses reload or append,
	 * and showProgress is passed straight on. Example: a refresh sets pageNo to 1, sends page 1
	 * and leaves 2; the next pull-up sends 2 and leaves 3.
	 */
	private void getData(final boolean refresh, boolean showProgress) {
		if(refresh) {
			pageNo = 1;
		}
		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();
		data.put("Seach", "");
		
		// Post-increment: the request carries the current page and pageNo moves on before the
		// answer arrives, which is why failures step it back later.
		model.setPageNo(pageNo++);
		model.setPageSize(10);
		model.setMethod("kdongMatchBizAction.getMatch4Me");
		model.setData(data);

		DataHander.execute(getActivity(), model.toString(), showProgress, null, new DataHander.Callback() {
			@Override
			public void onPostExecute(String result) {
				BaseModel model = new BaseModel(result, getActivity());
				String statusCode = model.getStatusCode();
				// A failed load-more gives its page back, so the next pull-up asks for that page again.
				if (!refresh && !"0".equals(statusCode) && !"2010".equals(statusCode)) {
					pageNo--;
				}

				// "0" is success and may carry rows; "2010" is handled like an empty result. Any
				// other code shows the server message when both code and message are present, and
				// a generic error toast otherwise.
				if ("0".equals(statusCode)) {
					JSONArray data = model.getData(JSONArray.class);
					// A blank answer on reload clears the old rows so a stale list is not left
					// showing; on load-more the rows stay and a toast reports that nothing more
					// came.
					if (StringUtil.isBlank(data)) {
						if (refresh) {
							mMatchs.clear();
							adapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), "暂无新战绩", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "没有更多战绩", Toast.LENGTH_SHORT).show();
						}
					} else if (data.size() > 0) {
						List<TeamMatchLab.Match> list = new ArrayList<TeamMatchLab.Match>();
						// Each JSON object is mapped to a Match and collected first, so the shared
						// list is touched only once the whole page has been converted.
						for (int i = 0; i < data.size(); i++) {
							JSONObject dyn = data.getJSONObject(i);
							TeamMatchLab.Match match = BeanUtil.map2Bean(dyn, TeamMatchLab.Match.class);
							list.add(match);
						}
						// A reload replaces the rows; a load-more keeps them and appends this page
						// at the end.
						if (refresh) {
							mMatchs.clear();
						} 
						mMatchs.addAll(list);
						adapter.notifyDataSetChanged();
					}
				} else if ("2010".equals(statusCode)) {
					if (refresh) {
						mMatchs.clear();
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "暂无新战绩", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "没有更多战绩", Toast.LENGTH_SHORT).show();
					}
				} else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())){
					Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFinalize(String exp) {
				// An exp string on a load-more also steps pageNo back. Clearing isRefreshing and
				// calling onRefreshComplete here lets the next pull start and stops the header or
				// footer spinner.
				if (exp != null && !refresh) {
					pageNo--;
				}
				isRefreshing= false;
				mListView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public ActionBar configActionBar(final Context context, final View v) {
		// Only the home item is handled, and it closes the host activity.
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if(position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				}
			}
		});
		
		return mActionBar;
	}
	
	/**
	 * Row adapter over mMatchs. Each row shows the site, start and end time, each side's avatar,
	 * name and score, and a result badge.
	 */
	class TeamMatchAdapter extends ArrayAdapter<TeamMatchLab.Match> {
		private Activity activity;
		private Fragment fragment;
		/**
		 * Shared settings for every avatar: the same placeholder while loading, for an empty URL
		 * and on failure. Images are cached in memory and on disk and drawn with corners rounded
		 * by 30 dp converted to pixels.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty_photo) // resource or drawable
				.showImageForEmptyUri(R.drawable.ic_empty_photo) // resource or drawable
				.showImageOnFail(R.drawable.ic_empty_photo) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(30)))
				.build();
		
		public TeamMatchAdapter(Fragment fragment, List<TeamMatchLab.Match> matchs) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// ArrayAdapter's default view.
			super(fragment.getActivity(), 0, matchs);
			this.activity = fragment.getActivity();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeamMatchLab.Match match = getItem(position);
			ViewHolder holder ;
			
			// A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
			// reuses that holder, so every field below must be set on each call or the old row's
			// values show through.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_team_match_result, null);
				holder.mTeamMatchItem = (ImageView) convertView.findViewById(R.id.team_match_item);
				holder.mTeamMatchSiteNme = (TextView) convertView.findViewById(R.id.team_match_site_nme);
				holder.mTeamMatchBgnTm = (TextView) convertView.findViewById(R.id.team_match_bgn_tm);
				holder.mTeamMatchEndTm = (TextView) convertView.findViewById(R.id.team_match_end_tm);
				
				holder.mTeamMatchRedImg = (ImageView) convertView.findViewById(R.id.team_match_red_img);
				holder.mTeamMatchRedNme = (TextView) convertView.findViewById(R.id.team_match_red_nme);
				holder.mTeamMatchRedScore = (TextView) convertView.findViewById(R.id.team_match_result_red_score);
				holder.mTeamMatchRedGoldImg = (ImageView) convertView.findViewById(R.id.team_match_result_red_gold);
				holder.mTeamMatchBlueImg = (ImageView) convertView.findViewById(R.id.team_match_blue_img);
				holder.mTeamMatchBlueNme = (TextView) convertView.findViewById(R.id.team_match_blue_nme);
				holder.mTeamMatchBlueScore = (TextView) convertView.findViewById(R.id.team_match_result_blue_score);
				holder.mTeamMatchBlueGoldImg = (ImageView) convertView.findViewById(R.id.team_match_result_blue_gold);
				holder.mTeamMatchResult = (TextView) convertView.findViewById(R.id.team_match_result);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A match without a site name gets a fixed fallback label instead of an empty field.
			if (StringUtil.isValid(match.getCSiteCnm())) {
				holder.mTeamMatchSiteNme.setText(match.getCSiteCnm());
			} else {
				holder.mTeamMatchSiteNme.setText("自选场地");
			}
			// Both labels are emptied first, so a time that fails to parse leaves no recycled text.
			holder.mTeamMatchBgnTm.setText("");
			holder.mTeamMatchEndTm.setText("");
			try {
				// Server times in yyyy-MM-dd HH:mm:ss are shown as MM-dd HH:mm, dropping the year
				// and seconds; a parse failure is only logged.
				holder.mTeamMatchBgnTm.setText(DateUtil.dateToStr(DateUtil.strToDate(match.getTBgnTm(), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
				holder.mTeamMatchEndTm.setText(DateUtil.dateToStr(DateUtil.strToDate(match.getTEndTm(), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			
			ImageUtil.getInstance(activity).show(match.getRedURL(), holder.mTeamMatchRedImg, options);
			holder.mTeamMatchRedNme.setText(match.getRedNm());
			holder.mTeamMatchRedScore.setText(match.getCRedScore());
			holder.mTeamMatchBlueScore.setText(match.getCBlueScore());
			if (StringUtil.isValid(match.getBlueNm())) {
				holder.mTeamMatchBlueNme.setText(match.getBlueNm());
			} else {
				holder.mTeamMatchBlueNme.setText("虚位以待");
			}
			
			if (StringUtil.isValid(match.getBlueURL())) {
				ImageUtil.getInstance(activity).show(match.getBlueURL(), holder.mTeamMatchBlueImg, options);
			} else {
				ImageUtil.getInstance(activity).show("drawable://" + R.drawable.no_opponent, holder.mTeamMatchBlueImg, options);
			}
			
			// Status "2" is the only case with a decided result. A winner id equal to the red id
			// gives a win; otherwise the equal flag "1" gives a draw, and anything else gives a
			// loss with the gold shown on blue. Every branch sets both gold images, so a recycled
			// row never keeps the previous row's medal.
			if ("2".equals(match.getCStatus())) {
				if (match.getCWinId().equals(match.getCRedId())) {
					holder.mTeamMatchRedGoldImg.setVisibility(View.VISIBLE);
					holder.mTeamMatchBlueGoldImg.setVisibility(View.GONE);
					holder.mTeamMatchResult.setText("胜       利");
					holder.mTeamMatchResult.setBackgroundResource(R.drawable.match_win);
				} else {
					if ("1".equals(match.getCEqually())) {
						holder.mTeamMatchRedGoldImg.setVisibility(View.GONE);
						holder.mTeamMatchBlueGoldImg.setVisibility(View.GONE);
						holder.mTeamMatchResult.setText("平       局");
						holder.mTeamMatchResult.setBackgroundResource(R.drawable.match_equa);
					} else {
						holder.mTeamMatchRedGoldImg.setVisibility(View.GONE);
						holder.mTeamMatchBlueGoldImg.setVisibility(View.VISIBLE);
						holder.mTeamMatchResult.setText("失       败");
						holder.mTeamMatchResult.setBackgroundResource(R.drawable.match_fail);
					}
				}
			} else {
				holder.mTeamMatchResult.setText("未  完   成");
				holder.mTeamMatchResult.setBackgroundResource(R.drawable.match_nor);
				holder.mTeamMatchRedGoldImg.setVisibility(View.GONE);
				holder.mTeamMatchBlueGoldImg.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Caches the row's views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView mTeamMatchSiteNme;
			TextView mTeamMatchBgnTm;
			TextView mTeamMatchEndTm;
			ImageView mTeamMatchRedImg;
			TextView mTeamMatchRedNme;
			TextView mTeamMatchRedScore;
			ImageView mTeamMatchRedGoldImg;
			ImageView mTeamMatchBlueImg;
			TextView mTeamMatchBlueNme;
			TextView mTeamMatchBlueScore;
			ImageView mTeamMatchBlueGoldImg;
			ImageView mTeamMatchItem;
			TextView mTeamMatchResult;
		}
	}
	
	/**
	 * Plain factory that sets no arguments.
	 */
	public static MatchForMeFragment newInstance() {
		MatchForMeFragment fragment = new MatchForMeFragment();
		return fragment;
	}
}
