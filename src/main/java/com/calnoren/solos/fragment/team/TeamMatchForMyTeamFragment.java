/*
 * Shows the teams the user can pick from when answering a match challenge, loads them page by page
 * from the server, and sends the chosen one back as the challenger. onCreate reads the team and
 * match ids from the arguments. onCreateView builds the list and the action bar, then calls
 * getData for the first page. getData fills mTeams, which the adapter draws; a row click marks one
 * team as selected and keeps it in selectTeam, and the ensure button posts that team's id with the
 * match id. Both requests clear isRefreshing and end the list's refresh animation when they
 * finish.
 */
package com.calnoren.solos.fragment.team;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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

public class TeamMatchForMyTeamFragment extends Fragment implements ActionBar.ActionBarConfig {
	/**
	 * Argument keys: newInstance writes them and onCreate reads them back, so both sides must use
	 * these same constants.
	 */
	public static final String EXTRA_TEAM_ID = "com.calnoren.solos.fragment.CTeamId";
	public static final String EXTRA_MATCH_ID = "com.calnoren.solos.fragment.CMatchId";

	private ActionBar mActionBar;

	private PullToRefreshListView mListView;
	private TeamForMeAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is assigned only here, and getData clears or
	 * appends to it in place and then notifies the adapter.
	 */
	private ArrayList<TeamLab.Team> mTeams = new ArrayList<TeamLab.Team>();
	/**
	 * The team last tapped. It stays null until a row is clicked, which the ensure button checks
	 * before sending anything.
	 */
	private TeamLab.Team selectTeam = null;
	private String CTeamId;
	private String CMatchId;
	/**
	 * Set when a pull starts and cleared in each request's onFinalize, so a second pull while a
	 * request is pending only ends its animation instead of sending another request.
	 */
	private boolean isRefreshing;
	/**
	 * Next page number to request. getData resets it to 1 on refresh and posts the current value
	 * before incrementing it.
	 */
	private int pageNo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null for a fragment created without setArguments, so these reads
		// assume newInstance was used.
		CTeamId = getArguments().getString(EXTRA_TEAM_ID);
		CMatchId = getArguments().getString(EXTRA_MATCH_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_team_match_myteam, container, false);

		// The adapter wraps mTeams itself, so later changes to that list appear after
		// notifyDataSetChanged.
		adapter = new TeamForMeAdapter(this, mTeams);
		
		mActionBar = configActionBar(getActivity(), rootView);
		mActionBar.setTitle("我的战队");

		mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_team);

		mListView.setAdapter(adapter);
		// With the mode set to DISABLED the list does not react to pull gestures, so the listener
		// below only matters if the mode is changed.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A header pull reloads from page 1 and replaces the list, and a footer pull
				// appends the next page; both pass showProgress as false.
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every flag is cleared first so that at most one team is marked selected at a
				// time.
				for (TeamLab.Team t : mTeams) {
					t.setSelected(false);
				}
				// the list's refresh header takes position 0
				TeamLab.Team t = adapter.getItem(position - 1);
				t.setSelected(true);
				adapter.notifyDataSetChanged();
				selectTeam = t;
			}
		});
		
		rootView.findViewById(R.id.team_match_ensure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectTeam == null) {
					Toast.makeText(getActivity(), "请选择要应战的战队", Toast.LENGTH_SHORT).show();
				} else {
					// Request body: CMatchId is the match being answered and CBlueId is the chosen
					// team's id, sent to kdongMatchBizAction.Challenge.
					BaseModel model = new BaseModel();
					JSONObject data = new JSONObject();
					data.put("CMatchId", CMatchId);
					data.put("CBlueId", selectTeam.getCTeamId());
					model.setMethod("kdongMatchBizAction.Challenge");
					model.setData(data);

					DataHander.execute(getActivity(), model.toString(), new DataHander.Callback() {
						@Override
						public void onPostExecute(String result) {
							BaseModel model = new BaseModel(result, getActivity());
							String statusCode = model.getStatusCode();

							// Status "0" means success, and finishing the host activity closes
							// this screen.
							if ("0".equals(statusCode)) {
								Toast.makeText(getActivity(), "应战成功", Toast.LENGTH_SHORT).show();
								getActivity().finish();
							} else if ("2010".equals(statusCode)) {
								
							} else {
								// Other statuses show the server's message when both it and the
								// status are present, and a generic error toast otherwise.
								if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
									Toast.makeText(getActivity(), model.getMessage(),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFinalize(String exp) {
							// This shares the refresh state with getData, so a challenge that
							// finishes also clears any pending pull.
							isRefreshing = false;
							mListView.onRefreshComplete();
						}
					});
				}
			}
		});
		
		getData(true, true);
		return rootView;
	}
	
	
	/**
	 * Requests one page of 10 teams for team CTeamId and either replaces mTeams (refresh) or
	 * appends to it. For example, the first call from onCreateView sets pageNo to 1, sends page 1
	 * and leaves pageNo at 2; a footer pull then sends page 2 and leaves 3; a header pull resets
	 * it and sends 1 again.
	 */
	private void getData(final boolean refresh, boolean showProgress) {
		if (refresh) {
			pageNo = 1;
		}
		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();
		data.put("CRedId", CTeamId);
		data.put("CItem", "0");
		
		model.setPageNo(pageNo++);
		model.setPageSize(10);
		model.setMethod("kdongTeamBizAction.showTeamList4Condition");

		model.setData(data);

		DataHander.execute(getActivity(), model.toString(), showProgress, null,
				new DataHander.Callback() {

					@Override
					public void onPostExecute(String result) {
						BaseModel model = new BaseModel(result, getActivity());
						String statusCode = model.getStatusCode();
						if ("0".equals(statusCode)) {
							JSONArray data = model.getData(JSONArray.class);
							// With no data, a refresh empties the list so old teams do not linger,
							// and a load-more tells the user there are no more teams.
							if (StringUtil.isBlank(data)) {
								if (refresh) {
									mTeams.clear();
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getActivity(), "没有更多战队", Toast.LENGTH_SHORT).show();
								}
							} else if (data.size() > 0) {
								// Each JSON object is mapped to a Team before mTeams is touched,
								// so the list is cleared only after every row has been converted.
								List<TeamLab.Team> list = new ArrayList<TeamLab.Team>();
								for (int i = 0; i < data.size(); i++) {
									JSONObject teamJson = data.getJSONObject(i);
									TeamLab.Team team = BeanUtil.map2Bean(teamJson,
											TeamLab.Team.class);
									list.add(team);
								}
								if (refresh) {
									mTeams.clear();
								}
								mTeams.addAll(list);
								adapter.notifyDataSetChanged();
							}
						} else if ("2010".equals(statusCode)) {
							if (refresh) {
								mTeams.clear();
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getActivity(), "没有更多战队", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
								Toast.makeText(getActivity(), model.getMessage(),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFinalize(String exp) {
						isRefreshing = false;
						mListView.onRefreshComplete();
					}
				});
	}
	
	class TeamForMeAdapter extends ArrayAdapter<TeamLab.Team> {
		private Fragment fragment;
		private Activity activity;

		public TeamForMeAdapter(Fragment fragment, List<TeamLab.Team> teams) {
			super(fragment.getActivity(), 0, teams);
			this.activity = fragment.getActivity();
		}

		private class ViewHolder {
			ImageView mRadioButton;
			ImageView mTeamLogo;
			ImageView mTeamItem;
			TextView mTeamNme;
			TextView mTeamCnt;
		}

		/**
		 * One set of options serves every row. The placeholder shows while loading, for an empty
		 * URL and on failure; images are cached in memory and on disk and drawn with 24dp rounded
		 * corners converted to pixels.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty_photo).showImageForEmptyUri(R.drawable.ic_empty_photo)
				.showImageOnFail(R.drawable.ic_empty_photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(24)))
				.build();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeamLab.Team team = getItem(position);

			ViewHolder holder;
			// Rows are recycled: a new row is inflated once and its child views are cached in a
			// ViewHolder tag, so reused rows skip findViewById.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_team_match_myteam,
						null);
				holder.mRadioButton = (ImageView) convertView.findViewById(R.id.radio_button);
				holder.mTeamLogo = (ImageView) convertView.findViewById(R.id.team_logo);
				holder.mTeamItem = (ImageView) convertView.findViewById(R.id.team_item);
				holder.mTeamNme = (TextView) convertView.findViewById(R.id.team_nme);
				holder.mTeamCnt = (TextView) convertView.findViewById(R.id.team_cnt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The radio image follows the team's selected flag and is set on every bind, so a
			// recycled row never keeps another team's check mark.
			if (team.isSelected()) {
				holder.mRadioButton.setImageResource(R.drawable.radio_check);
			} else {
				holder.mRadioButton.setImageResource(R.drawable.radio_nor);
			}
			holder.mTeamNme.setText(team.getCCnm());
			holder.mTeamCnt.setText(team.getCCnt());

			ImageUtil.getInstance(activity).show(team.getCUrl(), holder.mTeamLogo, options);
			
			return convertView;
		}

	}


	@Override
	public ActionBar configActionBar(Context context, View v) {
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// Only the home item is handled, and it closes the host activity.
				if (position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				}
			}
		});
		return mActionBar;
	}
	

	/**
	 * Ids are kept in the arguments, so they are read back in onCreate when the system recreates the
	 * fragment.
	 */
	public static TeamMatchForMyTeamFragment newInstance(String CTeamId, String CMatchId) {
		TeamMatchForMyTeamFragment fragment = new TeamMatchForMyTeamFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_TEAM_ID, CTeamId);
		args.putString(EXTRA_MATCH_ID, CMatchId);
		fragment.setArguments(args);
		return fragment;
	}
}
