/*
 * Shows a pageable list of users to pick from and invites the picked ones to a team. onCreate
 * reads the team id from the arguments, then onCreateView builds the list and starts the first
 * page load. getData fills allMembers, which the adapter shows directly; pulling the header
 * reloads page one, and pulling the footer appends the next page. Tapping a row flips that
 * member's selected flag, and the ensure button sends the selected user ids with the team id,
 * closing the activity on success. pageNo and isRefreshing are shared between the pull listener
 * and the request callbacks.
 */
package com.calnoren.solos.fragment.team;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.TeamLab;
import com.calnoren.solos.model.TeamLab.TeamMember;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBar.ActionBarConfig;
import com.calnoren.solos.widget.actionbar.ActionBar.OnActionBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ActionBarConfig so configActionBar can wire the home item to close the hosting
 * activity.
 */
public class TeamAddMemberFragment extends Fragment implements
		ActionBarConfig {

	private ActionBar mActionBar;
	private List<TeamLab.TeamMember> members = new ArrayList<TeamMember>();
	/**
	 * Backing list of the adapter: every loaded page is appended here, and the selection flags
	 * live on its items, so the invite reads from it.
	 */
	private List<TeamLab.TeamMember> allMembers = new ArrayList<TeamMember>();
	private TextView mEnsure;
	private String CTeamId;
	private TeamForMeAdapter adapter;
	private PullToRefreshListView mListView;
	/**
	 * Next page to request; getData sends the current value and then increments it, and a refresh
	 * resets it to 1 first.
	 */
	private int pageNo = 0;
	/**
	 * True while a pull-triggered request is in flight; the onFinalize callbacks clear it.
	 */
	private boolean isRefreshing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments to be set, as newInstance does; otherwise getArguments returns null
		// here.
		CTeamId = getArguments().getString("CTeamId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_team_add_member,
				container, false);
		// The adapter wraps allMembers itself, so later changes to that list show up after
		// notifyDataSetChanged.
		adapter = new TeamForMeAdapter(this, allMembers);
		mActionBar = configActionBar(getActivity(), rootView);
		mActionBar.setTitle("邀请成员");
		mEnsure = (TextView) rootView.findViewById(R.id.team_match_ensure);
		mListView = (PullToRefreshListView) rootView
				.findViewById(R.id.list_team);
		mListView.setAdapter(adapter);
		// BOTH lets the header pull reload from page one and the footer pull fetch the next page;
		// the two labels set next apply only to the footer.
		mListView.setMode(Mode.BOTH);
		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
		mListView.setScrollingWhileRefreshingEnabled(false);

		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull that arrives while a request is running only closes its indicator, so two
				// pull-triggered requests do not overlap.
				if (!isRefreshing) {
					isRefreshing = true;
					// isHeaderShown tells which end was pulled: the header reloads page 1, and the
					// footer appends the next page.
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
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions count the header row that the pull-to-refresh list puts before the
				// data, so one is taken off to index the adapter.
				TeamMember m = adapter.getItem(position-1);
				if(m.isSelected()){
					m.setSelected(false);
				}else{
					m.setSelected(true);
				}
				// Redraws the rows so the radio image follows the flag.
				adapter.notifyDataSetChanged();
			}
		});

		mEnsure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseModel model = new BaseModel();
				JSONObject data = new JSONObject();
				List<String> lt = new ArrayList<String>();
				// Walks every loaded member, not only the visible rows, because selections stay on
				// the loaded items while scrolling and paging.
				for(TeamMember m:allMembers){
					if(m.isSelected()){
						lt.add(m.getCUserId());
					}
				}
				
				if(lt.size()<1){
					Toast.makeText(getActivity(), "请选择一个邀请用户", Toast.LENGTH_SHORT).show();
					return;
				}
				
				data.put("CTeamId", CTeamId);
				// The ids go as a JSON array under CUserId; for example, two picked users give a
				// two-element list.
				data.put("CUserId", lt);
				
				model.setMethod("kdongTeamBizAction.inviteUser");
				model.setData(data);
				
				DataHander.execute(getActivity(), model.toString(),
						new DataHander.Callback() {
							@Override
							public void onPostExecute(String result) {
								BaseModel model = new BaseModel(result, getActivity());
								String statusCode = model.getStatusCode();
								// Status 0 is success; otherwise the server message is shown when
								// both status and message are present, else a generic error toast.
								if ("0".equals(statusCode)) {
									Toast.makeText(getActivity(), "邀请发送成功，请等待对方验证", Toast.LENGTH_SHORT).show();
									getActivity().finish();
								} else if (StringUtil.isValid(statusCode)
										&& StringUtil.isValid(model.getMessage())) {
									Toast.makeText(getActivity(), model.getMessage(),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFinalize(String exp) {
								// Clears the pull guard and any shown refresh indicator once the
								// invite request ends.
								isRefreshing = false;
								mListView.onRefreshComplete();
							}
						});
			}
		});
		// Initial load of page 1 with progress shown; this call does not set isRefreshing.
		getData(true, true);
		return rootView;
	}

	/**
	 * With refresh true it restarts at page 1 and replaces the list; with false it requests the
	 * next page and appends. showProgress is passed through to DataHander.
	 */
	private void getData(final boolean refresh, boolean showProgress) {
		if (refresh) {
			pageNo = 1;
		}
		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();
		data.put("seach", "");

		// Trace: a refresh sets pageNo to 1, so page 1 is sent and pageNo becomes 2; the next
		// pull-up sends 2 and leaves 3.
		model.setPageNo(pageNo++);
		model.setPageSize(10);
		model.setMethod("kdongUserAction.getAllUserList");

		model.setData(data);
		DataHander.execute(getActivity(), model.toString(), showProgress,
				null, new DataHander.Callback() {
					@Override
					public void onPostExecute(String result) {
						BaseModel model = new BaseModel(result, getActivity());
						String statusCode = model.getStatusCode();
						// A failed load-more gives its page back, so the next pull-up asks for that page again.
						if (!refresh && !"0".equals(statusCode) && !"2010".equals(statusCode)) {
							pageNo--;
						}
						if ("0".equals(statusCode)) {
							JSONArray data = model.getData(JSONArray.class);
							// When StringUtil.isBlank judges the data blank, only a toast is shown
							// and the list is left as it was.
							if (StringUtil.isBlank(data)) {
								if (refresh) {
									Toast.makeText(getActivity(), "没有新用户",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "没有更多用户",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								if (data.size() > 0) {
									List<TeamMember> list = new ArrayList<TeamMember>();
									for (int i = 0; i < data.size(); i++) {
										list.add(BeanUtil.map2Bean(
												data.getJSONObject(i),
												TeamMember.class));
									}
									// Clearing happens only after a page arrives, so a refresh
									// that fails keeps the old rows.
									if (refresh) {
										allMembers.clear();
									}
									allMembers.addAll(list);
									adapter.notifyDataSetChanged();
								}
							}
						} else if ("2010".equals(statusCode)) {
							if (refresh) {
								allMembers.clear();
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(getActivity(), "没有更多用户",
										Toast.LENGTH_SHORT).show();
							}
						} else if (StringUtil.isValid(statusCode)
								&& StringUtil.isValid(model.getMessage())) {
							Toast.makeText(getActivity(), model.getMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "异常错误",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinalize(String exp) {
						// When onFinalize receives an exception text, a load-more also gives its
						// page back.
						if (exp != null && !refresh) {
							pageNo--;
						}
						isRefreshing = false;
						mListView.onRefreshComplete();
					}
				});
	}

	class TeamForMeAdapter extends ArrayAdapter<TeamMember> {
		/**
		 * Shared image options: one placeholder for loading, empty URL and failure, caching in
		 * memory and on disk, and rounded corners with a radius of DensityUtil.dip2px(30).
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty_photo) // resource or
																// drawable
				.showImageForEmptyUri(R.drawable.ic_empty_photo) // resource or
																	// drawable
				.showImageOnFail(R.drawable.ic_empty_photo) // resource or
															// drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(30)))
				.build();

		public TeamForMeAdapter(Fragment fragment, List<TeamMember> teams) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(fragment.getActivity(), 0, teams);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeamMember team = getItem(position);
			ViewHolder holder;
			// Holder pattern: a new row caches its child views in its tag, and a recycled row
			// reads them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item_team_add_member, null);
				holder.mImg = (ImageView) convertView
						.findViewById(R.id.member_img);
				holder.mCnm = (TextView) convertView
						.findViewById(R.id.member_cnm);
				holder.mRadio = (ImageView) convertView.findViewById(R.id.radio_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageUtil.getInstance(getActivity()).show(team.getCImgUrl(),
					holder.mImg, options);
			holder.mCnm.setText(team.getCNickName());
			// Both branches set the image, because a recycled row would otherwise still show the
			// previous member's state.
			if(team.isSelected()){
				holder.mRadio.setImageResource(R.drawable.radio_check);
			}else{
				holder.mRadio.setImageResource(R.drawable.radio_nor);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView mCnm;
			ImageView mImg;
			ImageView mRadio;
		}
	}

	@Override
	public ActionBar configActionBar(Context context, View v) {
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// Only the home item is handled; it closes the hosting activity.
				if (position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				}
			}
		});
		return mActionBar;
	}

	/**
	 * The team id is kept in the arguments, so onCreate reads it back when the system recreates the
	 * fragment. The members list goes into a field, which nothing reads.
	 */
	public static TeamAddMemberFragment newInstance(
			ArrayList<TeamMember> members, String CTeamId) {
		TeamAddMemberFragment fragment = new TeamAddMemberFragment();
		fragment.members = members;
		Bundle args = new Bundle();
		args.putString("CTeamId", CTeamId);
		fragment.setArguments(args);
		return fragment;
	}
}
