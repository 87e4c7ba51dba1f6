/*
 * Shows a paged, pull-to-refresh list of teams: the full ranking when no method name is given,
 * otherwise the list returned by the named server action, shown as the user's own teams. Each
 * request goes through DataHander with a BaseModel naming a server action; the reply is mapped to
 * TeamLab.Team objects and written into the shared TeamLab, whose list backs the adapter, so every
 * change is followed by notifyDataSetChanged. pageNo and isRefreshing carry state between
 * requests: a refresh resets the page to 1, each request sends the current page and advances it,
 * and isRefreshing stops a second pull from starting a request while one is in flight. In "my
 * teams" mode, saveLast is called when the view is created and reset when the fragment is
 * destroyed, both behind the same method check.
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
import com.calnoren.solos.activity.team.TeamDetailActivity;
import com.calnoren.solos.activity.team.TeamEditActivity;
import com.calnoren.solos.adapter.TeamAdapter;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.TeamLab;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBarItem;

import java.util.ArrayList;
import java.util.List;

public class TeamFragment extends Fragment implements ActionBar.ActionBarConfig {

	/**
	 * 标记获取的竞技数据类型 若无则获取所有战队扫描列表，否则获取自己参与的战队
	 */
	public static final String EXTRA_METHOD = "com.calnoren.solos.fragment.method";
	private ActionBar mActionBar;
	private TeamAdapter adapter;
	private PullToRefreshListView mListView;
	private boolean isRefreshing;
	/**
	 * Suffix of the server action to call; null or blank selects the full ranking. It also decides
	 * the title, the pull mode and how replies are parsed, and is set only through newInstance.
	 */
	private String method;
	/**
	 * 当前页码，刷新时重置为1，每次请求后递增
	 */
	private int pageNo = 0;
	private TeamLab mTeamLab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_team_order, container, false);
		mTeamLab = TeamLab.getInstance(getActivity());
		if (StringUtil.isValid(method)) {// 如果是查询我的战队使用最后一次戰隊列表數據恢復
			mTeamLab.saveLast();

		}
		// The adapter wraps the TeamLab list, so the refresh and append calls below show up only
		// after notifyDataSetChanged.
		adapter = new TeamAdapter(this, mTeamLab.getTeams());

		mActionBar = configActionBar(getActivity(), rootView);
		mActionBar.setTitle(StringUtil.isValid(method) ? "我的战队" : "战队排名");
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_order);
		mListView.setAdapter(adapter);
		// "My teams" can only be pulled down to reload and has no paging; the ranking can also be
		// pulled up to load the next page.
		mListView.setMode(StringUtil.isValid(method) ? PullToRefreshBase.Mode.PULL_FROM_START
				: PullToRefreshBase.Mode.BOTH);
		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// 更新UI上拉下拉标签
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull that arrives while a request is running just closes its own indicator, so
				// the same page is never requested twice at once.
				if (!isRefreshing) {
					isRefreshing = true;
					// Pulling the header reloads from page 1 and pulling the footer loads the next
					// page; neither shows a progress dialog, because the pull indicator is already
					// visible.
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
				// Positions are offset by one for the list's header row, so position 1 is the
				// first team in the adapter.
				TeamLab.Team d = adapter.getItem(position - 1);
				Intent i = new Intent(getActivity(), TeamDetailActivity.class);
				i.putExtra("com.calnoren.solos.fragment.CTeamId", d.getCTeamId());
				startActivity(i);
			}
		});
		// The first load is a refresh with a progress dialog, so pageNo's starting value of 0 is
		// never sent.
		getData(true, true);
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (StringUtil.isValid(method)) {// 如果是查询我的战队使用最后一次戰隊列表數據恢復
			mTeamLab.reset();
		}
		super.onDestroy();
	}

	private void getData(final boolean refresh, boolean showProgress) {
		if (refresh) {
			pageNo = 1;
		}
		BaseModel model = new BaseModel();

		JSONObject data = new JSONObject();
		data.put("CItem", "0");
		data.put("Seach", "");
		// Post-increment sends the current page, then advances it. For example, a refresh sends
		// page 1 and leaves pageNo at 2, so the next pull-up sends page 2.
		model.setPageNo(pageNo++);
		model.setPageSize(10);
		// For example, a null method gives "kdongTeamBizAction.showTeamListAll".
		model.setMethod("kdongTeamBizAction" + "." + (StringUtil.isValid(method) ? method : "showTeamListAll"));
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
				// "0" is success and "2010" means there is no data. Any other status shows the
				// server's message if there is one, otherwise a generic error.
				if ("0".equals(statusCode)) {
					JSONArray data = model.getData(JSONArray.class);
					// An empty reply to a refresh clears the list; on a load-more it only tells
					// the user there are no more rankings.
					if (StringUtil.isBlank(data)) {
						if (refresh) {
							mTeamLab.refresh(null);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), "没有更多排名", Toast.LENGTH_SHORT).show();
						}
					} else if (data.size() > 0) {
						List<TeamLab.Team> list = new ArrayList<TeamLab.Team>();
						// In this mode the reply is a list of groups. Elements before the one
						// whose CItem is "0" are mapped as teams themselves. At that group, its
						// teamList is mapped instead and the loop stops, so reusing data for the
						// inner list does not affect the outer loop.
						if (StringUtil.isValid(method)) {// 如果是查询我的战队做如下处理
							for (int i = 0; i < data.size(); i++) {
								JSONObject dyn = data.getJSONObject(i);
								if ("0".equals(dyn.getString("CItem"))) {// 只要第一部分数据
									data=dyn.getJSONArray("teamList");
									for (int k = 0; k < data.size(); k++) {
										dyn = data.getJSONObject(k);
										TeamLab.Team d = BeanUtil.map2Bean(dyn, TeamLab.Team.class);
										list.add(d);
									}
									break;
								}
								TeamLab.Team d = BeanUtil.map2Bean(dyn, TeamLab.Team.class);
								list.add(d);
							}
						} else {
							for (int i = 0; i < data.size(); i++) {
								JSONObject dyn = data.getJSONObject(i);
								TeamLab.Team d = BeanUtil.map2Bean(dyn, TeamLab.Team.class);
								list.add(d);
							}
						}
						// A refresh replaces the whole list; a load-more adds to its end.
						if (refresh) {
							mTeamLab.refresh(list);
							adapter.notifyDataSetChanged();
						} else {
							mTeamLab.append(list);
							adapter.notifyDataSetChanged();
						}
					}
				} else if ("2010".equals(statusCode)) {
					if (refresh) {
						mTeamLab.refresh(null);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "没有更多排名", Toast.LENGTH_SHORT).show();
					}
				} else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
					Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinalize(String exp) {
				if (exp != null && !refresh) {
					pageNo--;
				}
				// onFinalize runs for every request, whether it succeeds or fails, so clearing the
				// flag and closing the indicator here lets the next pull start.
				isRefreshing = false;
				mListView.onRefreshComplete();
			}
		});

	}

	@Override
	public ActionBar configActionBar(final Context context, View v) {
		final ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);

		// The Add item opens TeamEditActivity; the home item finishes the hosting activity.
		mActionBar.addItem(ActionBarItem.Type.Add, R.id.action_bar_add);

		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				if (position == ActionBar.HOME_ITEM) {// 返回按钮
					getActivity().finish();
				} else {
					ActionBarItem item = mActionBar.getItem(position);
					switch (item.getItemId()) {
					case R.id.action_bar_add:
						Intent i = new Intent(getActivity(), TeamEditActivity.class);
						startActivity(i);
						break;
					default:
						break;
					}
				}
			}
		});
		return mActionBar;
	}

	/**
	 * 
	 * @param method
	 *            查询接口方法名，为空时查询所有战队排名
	 * @return
	 */
	public static TeamFragment newInstance(String method) {
		TeamFragment fragment = new TeamFragment();
		fragment.method = method;
		return fragment;
	}

}
