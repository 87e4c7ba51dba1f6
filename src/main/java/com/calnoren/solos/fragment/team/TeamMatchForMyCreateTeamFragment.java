/*
 * Lets the user pick one team and returns it to the calling activity. onCreateView builds the list
 * with pull-to-refresh disabled and loads page 1 through getData. getData posts a showTeamList
 * request through DataHander, and its callback turns the returned JSON into TeamLab.Team objects.
 * These go into mTeams, the list that the adapter also holds. Tapping a row marks it as the only
 * selected team and keeps it in selectTeam. The confirm button returns that team as the
 * "select_team" extra with RESULT_OK and finishes the activity, or shows a toast when nothing is
 * selected.
 */
package com.calnoren.solos.fragment.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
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

public class TeamMatchForMyCreateTeamFragment extends Fragment implements ActionBar.ActionBarConfig{
	/**
	 * These keys have the same string values as the extras that TeamMatchDetailFragment puts on
	 * its intent.
	 */
	public static final String EXTRA_TEAM_ID = "com.calnoren.solos.fragment.CTeamId";
	public static final String EXTRA_MATCH_ID = "com.calnoren.solos.fragment.CMatchId";
	
	private PullToRefreshListView mListView;
	private TeamForMeAdapter adapter;
	private boolean isRefreshing;
	
	private ActionBar mActionBar;
	
	/**
	 * The next page to request: getData resets it to 1 on refresh and advances it after each
	 * request is built.
	 */
	private int pageNo;
	/**
	 * The adapter is built on this same list, so clearing or adding here and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<TeamLab.Team> mTeams = new ArrayList<TeamLab.Team>();
	private TeamLab.Team selectTeam = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_team_match_myteam, container,false);
		
		adapter = new TeamForMeAdapter(this, mTeams);
		
		mActionBar = configActionBar(getActivity(), rootView);
		mActionBar.setTitle("我的战队");
		
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_team);
    	mListView.setAdapter(adapter);
		// With pull gestures disabled, the only load is the getData(true, true) call at the end of
		// onCreateView.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				// Clearing every flag first keeps exactly one row checked.
				for (TeamLab.Team team : mTeams)
					team.setSelected(false);
				// The pull-to-refresh list counts a header row before the data, so click position
				// 1 is adapter item 0.
				TeamLab.Team d = adapter.getItem(position-1);
				d.setSelected(true);
				adapter.notifyDataSetChanged();
				
				selectTeam = d;
			}
		});
		
		TextView ensure = (TextView) rootView.findViewById(R.id.team_match_ensure);
		ensure.setText("选好了");
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectTeam == null)
					Toast.makeText(getActivity(), "请选择一个战队", Toast.LENGTH_SHORT).show();
				else{
					Intent intent = new Intent();
					// The team goes into the intent as an extra, so TeamLab.Team must be one of
					// the types putExtra accepts.
					intent.putExtra("select_team", selectTeam);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		});
		
    	// Loads the first page with refresh on and the progress indicator shown.
    	getData(true, true);
		return rootView;
	}
	
	private void getData(final boolean refresh, boolean showProgress){
		if(refresh) 
			pageNo = 1;
		
		final BaseModel model = new BaseModel();
		
		JSONObject data = new JSONObject();
		data.put("mrk", "1");
		
		// Sends the current page and then advances it: after a refresh, page 1 is sent and pageNo
		// becomes 2.
		model.setPageNo(pageNo++);
    	model.setPageSize(10);
    	model.setMethod("kdongTeamBizAction.showTeamList");
    	model.setData(data);
    	
		DataHander.execute(getActivity(), model.toString(), showProgress, null, new DataHander.Callback() {
			@Override
			public void onPostExecute(String result) {
				BaseModel model = new BaseModel(result, getActivity());
				
        		String statusCode = model.getStatusCode();
        		// Status "0" means data came back; "2010" is handled like an empty result. For any
        		// other status the server message is shown if both status and message are present,
        		// else a generic error.
        		if("0".equals(statusCode)){
        			JSONArray data = model.getData(JSONArray.class);
        			// An empty result clears the list on refresh, and when loading more it shows a
        			// "no more teams" toast instead.
        			if(StringUtil.isBlank(data)){
        				if(refresh){
            				mTeams.clear();
            				adapter.notifyDataSetChanged();
            			}else
							Toast.makeText(getActivity(), "没有更多战队", Toast.LENGTH_SHORT).show();
        			}else if(data.size()>0){
        				List<TeamLab.Team> list = new ArrayList<TeamLab.Team>();
        				
        				for(int i = 0; i < data.size(); ++i){
        					JSONObject dyn = data.getJSONObject(i);	
        					// For [A, B, {CItem "0", teamList [C, D]}, E] the list becomes A, B,
        					// C, D. The break is needed because data now points to the inner
        					// array, and the outer loop would otherwise go on over it; any entries
        					// after the marker, E here, are skipped.
        					if(!"0".equals(dyn.getString("CItem"))){
        						TeamLab.Team d = BeanUtil.map2Bean(dyn, TeamLab.Team.class);
        						list.add(d);
        					}else{
        						// an entry with CItem "0" carries the remaining teams in its teamList
        						data = dyn.getJSONArray("teamList");
        						for(int k = 0; k < data.size(); ++k){
        							dyn = data.getJSONObject(k);
        							TeamLab.Team d = BeanUtil.map2Bean(dyn, TeamLab.Team.class);
        							list.add(d);
        						}
        						break;
        					}
        				}
        				
        				// A refresh replaces the contents; a later page is appended.
        				if(refresh) mTeams.clear();
        				mTeams.addAll(list);
        				adapter.notifyDataSetChanged();
        			}
        		}else if("2010".equals(statusCode)){
        			if(refresh){
        				mTeams.clear();
        				adapter.notifyDataSetChanged();
        			}else
						Toast.makeText(getActivity(), "没有更多战队", Toast.LENGTH_SHORT).show();
        		}else if(StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())){
        			Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
        		}else
					Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();	
			}
			
			@Override
			public void onFinalize(String exp) {
				// Resets the refresh flag and stops the list's refresh indicator once the request
				// is done.
				isRefreshing = false;
				mListView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public ActionBar configActionBar(final Context context, View v) {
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
	 * Renders each team as a row with a radio image showing isSelected, its name, its count and a
	 * logo with corners rounded by DensityUtil.dip2px(24).
	 */
	class TeamForMeAdapter extends ArrayAdapter<TeamLab.Team>{
		private Activity activity;
		private Fragment fragment;
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_empty_photo)
		.showImageForEmptyUri(R.drawable.ic_empty_photo)
		.showImageOnFail(R.drawable.ic_empty_photo)	
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(24))).build();
		
		/**
		 * The context comes from fragment.getActivity(), so the adapter must be built while the
		 * fragment is attached, as it is in onCreateView.
		 */
		public TeamForMeAdapter(Fragment fragment, List<TeamLab.Team> teams) {
			super(fragment.getActivity(), 0, teams);
			activity = fragment.getActivity();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If we weren't given a view, inflate one
			ViewHolder holder;
			TeamLab.Team team = getItem(position);
			
			// On the first use the row is inflated and its views are cached in a holder kept as
			// the tag; recycled rows get the holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item_team_match_myteam, null);
				holder.mRadioButton = (ImageView) convertView.findViewById(R.id.radio_button);
				holder.mTeamLogo = (ImageView) convertView.findViewById(R.id.team_logo);
				holder.mTeamItem = (ImageView) convertView.findViewById(R.id.team_item);
				holder.mTeamNme = (TextView) convertView.findViewById(R.id.team_nme);
				holder.mTeamCnt = (TextView) convertView.findViewById(R.id.team_cnt);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// The radio image is set every time because a recycled row still shows the state of
			// the team it showed before.
			if(team.isSelected())
				holder.mRadioButton.setImageResource(R.drawable.radio_check);
			else
				holder.mRadioButton.setImageResource(R.drawable.radio_nor);
			holder.mTeamNme.setText(team.getCCnm());
			holder.mTeamCnt.setText(team.getCCnt());
			ImageUtil.getInstance(activity).show(team.getCUrl(), holder.mTeamLogo, options);
			
			return convertView;
		}
		
		private class ViewHolder {  
			ImageView mRadioButton;
			ImageView mTeamLogo;
			ImageView mTeamItem;
			TextView mTeamNme;
			TextView mTeamCnt;
		}
	}

	/**
	 * Needs no arguments, since the team list is always loaded from the server.
	 */
	public static TeamMatchForMyCreateTeamFragment newInstance() {
		TeamMatchForMyCreateTeamFragment fragment = new TeamMatchForMyCreateTeamFragment();
		return fragment;
	}
}
