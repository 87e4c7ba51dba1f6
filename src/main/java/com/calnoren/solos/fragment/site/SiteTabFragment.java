/*
 * Shows a pull-to-refresh list of bookable sites fetched page by page from a remote service, and
 * opens a site's pager screen on tap. onCreateView builds the view once, keeps it in rootView and
 * starts a first load. Pulling down calls getData with refresh set, which restarts at page one and
 * replaces the SiteLab list. Pulling up asks for the next page and appends it. pageNo and
 * isRefreshing are shared between the refresh listener and the request callbacks: isRefreshing
 * blocks a second request while one is running, and onFinalize clears it and ends the pull
 * animation.
 */
package com.calnoren.solos.fragment.site;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.site.SitePagerActivity;
import com.calnoren.solos.adapter.SiteAdapter;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.SiteLab;
import com.calnoren.solos.model.SiteLab.Site;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DataHander.Callback;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBar.ActionBarConfig;
import com.calnoren.solos.widget.actionbar.ActionBar.OnActionBarListener;
import com.calnoren.solos.widget.actionbar.ActionBarItem.Type;

import java.util.ArrayList;
import java.util.List;

public class SiteTabFragment extends Fragment implements ActionBarConfig {
	private PullToRefreshListView mListView;
	private ActionBar mActionBar;
	private SiteLab mSiteLab;
	private SiteAdapter adapter;
	private boolean isRefreshing;
	
	/**
	 * Kept across onCreateView calls, so the list, adapter and loaded data are built once and
	 * reused each time the view is asked for again.
	 */
	private View rootView;
	private int pageNo = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup and the first load run only on the first call; later calls skip straight to
		// detaching and returning the cached view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tab_site, container, false);
			mSiteLab = SiteLab.getInstance(getActivity());
			adapter = new SiteAdapter(getActivity(), mSiteLab.getSites());
			mActionBar = configActionBar(getActivity(), rootView);
			mActionBar.setTitle("订场");
			mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_site);
			mListView.setAdapter(adapter);
			// BOTH enables the header (pull down) and the footer (pull up); the (false, true)
			// arguments below select only the footer's loading layout for the new labels.
			mListView.setMode(Mode.BOTH);
			mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
			mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
			mListView.setScrollingWhileRefreshingEnabled(false);
			mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity(),
							System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_SHOW_TIME |
									DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// A pull that arrives while a request is still running is ended at once
					// instead of starting a second request.
					if(!isRefreshing){
						isRefreshing = true;
						// A shown header means a pull-down, so the list restarts from page one; a
						// shown footer means a pull-up for the next page.
						if(mListView.isHeaderShown()){
							getData(true, false);
						}else if(mListView.isFooterShown()){
							getData(false, false);
						}
					}else{
						mListView.onRefreshComplete();
					}
				}
			});
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position counts the pull-to-refresh header row above the data, so the
					// site index is one less: position 1 maps to item 0.
					Site s = adapter.getItem(position - 1);
					Intent i = new Intent(getActivity(), SitePagerActivity.class);
					i.putExtra("com.calnoren.solos.fragment.CBsnId", s.getCBsnId());
					startActivity(i);
				}
			});
			// The first load shows the progress indicator; later pulls pass false and rely on the
			// pull animation instead.
			getData(true, true);
		}
		// The cached view may still be attached to the container from an earlier call, and a view
		// can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the current site data each time the fragment comes back to the
		// foreground.
		adapter.notifyDataSetChanged();
	}
	
	private void getData(final boolean refresh, boolean showProgress) {
		if(refresh){
			pageNo = 1;
		}
		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();
		// Fixed query values sent with every page; the page itself travels in pageNo and pageSize.
		data.put("order", "0");
		data.put("item", "0");
		data.put("ccode", "440300");
		model.setData(data);
		// Post-increment sends the current page and leaves the next one ready: a refresh sends
		// page 1 and leaves pageNo at 2, so the next pull-up asks for page 2. A failed pull-up
		// steps it back, so the next one asks for that page again.
		model.setPageNo(pageNo ++ );
		model.setPageSize(10);
		model.setMethod("kdongBsnBizAction.getBsnListAll");
		
		DataHander.execute(getActivity(), model.toString(), showProgress,  null, new Callback() {
			@Override
			public void onPostExecute(String result) {
				BaseModel model = new BaseModel(result, getActivity());
				String statusCode = model.getStatusCode();
				// Only status "0" with a non-blank array changes the list. A blank array and
				// status "2010" both end with a toast that differs between refresh and pull-up.
				if("0".equals(statusCode)){
					JSONArray data = model.getData(JSONArray.class);
					if (StringUtil.isBlank(data)) {
						if(refresh){
							Toast.makeText(getActivity(), "暂无可预订场馆", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), "没有更多场馆", Toast.LENGTH_SHORT).show();
						}
					}else if (data.size() > 0) {
						List<Site> list = new ArrayList<Site>();
						for (int i = 0; i < data.size(); i++) {
							JSONObject st = data.getJSONObject(i);
							Site s = BeanUtil.map2Bean(st, Site.class);
							list.add(s);
						}
						// A refresh replaces the whole list with page one, while a pull-up adds
						// its page after the rows already shown.
						if(refresh){
							mSiteLab.refresh(list);
							adapter.notifyDataSetChanged();
						}else{
							mSiteLab.append(list);
							adapter.notifyDataSetChanged();
						}
					}
				}else if("2010".equals(statusCode)){
					if(refresh){
						Toast.makeText(getActivity(), "暂无可预订场馆", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), "没有更多场馆", Toast.LENGTH_SHORT).show();
					}
				}else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
					if(!refresh) pageNo--;
					Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
				}else{
					if(!refresh) pageNo--;
					Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFinalize(String exp) {
				// Runs after each request: a non-null exp also steps a pull-up's page back, and
				// clearing isRefreshing here lets the next pull start a request.
				if(exp != null && !refresh) pageNo--;
				isRefreshing = false;
				mListView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public ActionBar configActionBar(Context context, View v) {
		ActionBar mActionBar = (ActionBar)v.findViewById(R.id.gd_action_bar);
		mActionBar.addItem(Type.List, R.id.action_bar_list);
		// The home item opens the menu of MainActivity, so the host activity must be a
		// MainActivity or the cast fails.
		mActionBar.setOnActionBarListener(new OnActionBarListener(){
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if(position == ActionBar.HOME_ITEM){
					((MainActivity)getActivity()).showMenu(true);
				}
			}
		});
		return mActionBar;
	}
}
