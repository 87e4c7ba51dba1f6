/*
 * Lists matches from the getMatchListAll call in a pull-to-refresh list, ten per page. It follows
 * the same paging flow as the own-matches screen: a pull-down or a resume reloads page one, and a
 * pull-up appends the next page. Rows live in the TeamMatchLab instance rather than in the
 * fragment, so each update goes through refresh or append on the lab followed by
 * notifyDataSetChanged. A tap opens the detail screen with only the match id, and an Add action
 * bar item opens the screen for creating a match.
 */
package com.calnoren.solos.fragment.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.TeamMatchAddActivity;
import com.calnoren.solos.activity.team.TeamMatchDetailActivity;
import com.calnoren.solos.adapter.TeamMatchAdapter;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.TeamMatchLab;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBarItem;

import java.util.ArrayList;
import java.util.List;

public class MatchFragment extends Fragment implements ActionBar.ActionBarConfig{
	private PullToRefreshListView mListView;
	
	/**
	 * Match store obtained from TeamMatchLab.getInstance; the adapter is built over its list, so
	 * the lab is the one place the rows change.
	 */
	private TeamMatchLab mMatchLab;
	private TeamMatchAdapter adapter;
	/**
	 * Next page to request: a refresh resets it to 1, and each request leaves it one past the page
	 * sent.
	 */
	private int pageNo = 0;
	private boolean isRefreshing;
	
	private ActionBar mActionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_team_match, container, false);
		mMatchLab = TeamMatchLab.getInstance(getActivity());
		adapter = new TeamMatchAdapter(this, mMatchLab.getMatchs());
		mActionBar = configActionBar(getActivity(), rootView);
		mActionBar.setTitle("寻找比赛");
		
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_match);
		mListView.setAdapter(adapter);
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
				
				// Allows one pull-triggered load at a time; the header means reload, the footer
				// means next page.
				if (!isRefreshing) {
					isRefreshing = true;
					if (mListView.isHeaderShown()) {
						getData(true, false);
					} else if (mListView.isFooterShown()) {
						getData(false, false);
					}
				} else {
					mListView.onRefreshComplete();
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is one less than the list position because of the refreshable
				// list's leading row. Only the id is passed, so the detail screen works from that
				// id.
				TeamMatchLab.Match match = adapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(), TeamMatchDetailActivity.class);
				intent.putExtra("com.calnoren.solos.fragment.CMatchId", match.getCMatchId());
				startActivity(intent);
			}
		});
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads page one with a progress indicator on every resume.
		getData(true, true);
	}
	
	/**
	 * Example: a refresh sends page 1 and leaves pageNo at 2; a failed pull-up for page 2 steps it
	 * back so the retry asks for 2 again.
	 */
	private void getData(final boolean refresh, boolean showProgress) {
		if(refresh) {
			pageNo = 1;
		}
		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();
		data.put("Seach", "");
		
		model.setPageNo(pageNo++);
		model.setPageSize(10);
		model.setMethod("kdongMatchBizAction.getMatchListAll");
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

				// "0" with rows is a page of matches. A blank array under "0", or status "2010",
				// counts as no data: a reload hands null to the lab's refresh and redraws, and a
				// load-more only shows a toast.
				if ("0".equals(statusCode)) {
					JSONArray data = model.getData(JSONArray.class);
					if (StringUtil.isBlank(data)) {
						if (refresh) {
							mMatchLab.refresh(null);
							adapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), "暂无新赛事", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "没有更多赛事", Toast.LENGTH_SHORT).show();
						}
					} else if (data.size() > 0) {
						List<TeamMatchLab.Match> list = new ArrayList<TeamMatchLab.Match>();
						for (int i = 0; i < data.size(); i++) {
							JSONObject dyn = data.getJSONObject(i);
							TeamMatchLab.Match match = BeanUtil.map2Bean(dyn, TeamMatchLab.Match.class);
							list.add(match);
						}
						// A reload replaces the lab's rows with this page through refresh; a
						// load-more adds them through append. Both are followed by
						// notifyDataSetChanged so the adapter redraws from the lab's list.
						if (refresh) {
							mMatchLab.refresh(list);
							adapter.notifyDataSetChanged();
						} else {
							mMatchLab.append(list);
							adapter.notifyDataSetChanged();
						}
					}
				} else if ("2010".equals(statusCode)) {
					if (refresh) {
						mMatchLab.refresh(null);
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "暂无新赛事", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "没有更多赛事", Toast.LENGTH_SHORT).show();
					}
				} else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())){
					Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFinalize(String exp) {
				// Clearing isRefreshing and ending the spinner here lets the next pull start; an
				// exp string on a load-more also steps pageNo back.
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
		final ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		// Adds the Add item under id action_bar_add; the listener below matches clicks to it by
		// that id.
		mActionBar.addItem(ActionBarItem.Type.Add, R.id.action_bar_add);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if(position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				} else {
					// A non-home click looks the item up by position and switches on its id, so
					// each added item can get its own case.
					ActionBarItem item = mActionBar.getItem(position);
					switch (item.getItemId()) {
					case R.id.action_bar_add:
						Intent intent = new Intent(getActivity(), TeamMatchAddActivity.class);
						startActivity(intent);
						break;
					}
				}
			}
		});
		
		return mActionBar;
	}
	
	/**
	 * Plain factory that sets no arguments.
	 */
	public static MatchFragment newInstance() {
		MatchFragment fragment = new MatchFragment();
		return fragment;
	}
}
