/*
 * Lists a team's members, passed in together with the team id through the arguments, in a
 * pull-to-refresh list whose pulling is turned off. Each row shows the member's rounded image and
 * nickname through the inner adapter. The action bar's add item opens TeamMatchAddMemberActivity
 * with the same member list and team id and then closes the host activity; the home item just
 * closes it.
 */
package com.calnoren.solos.fragment.team;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.team.TeamMatchAddMemberActivity;
import com.calnoren.solos.model.TeamLab.TeamMember;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBar.ActionBarConfig;
import com.calnoren.solos.widget.actionbar.ActionBar.OnActionBarListener;
import com.calnoren.solos.widget.actionbar.ActionBarItem;
import com.calnoren.solos.widget.actionbar.ActionBarItem.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * 战队成员
 * 
 *
 */
public class TeamMemberFragment extends Fragment implements ActionBarConfig {

	private ActionBar mActionBar;

	private PullToRefreshListView mListView;
	
	/**
	 * Replaced in onCreate from the arguments that newInstance sets, so the adapter wraps the
	 * caller's list rather than this empty default, also after the system recreates the fragment.
	 */
	private ArrayList<TeamMember> members = new ArrayList<TeamMember>();;
	private TeamForMeAdapter adapter;
	/**
	 * Team id from the arguments; it is only forwarded to the add-member screen.
	 */
	private String CTeamId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast is unchecked: the Bundle returns a Serializable, and newInstance is what puts
		// an ArrayList of members there.
		members = (ArrayList<TeamMember>) getArguments().getSerializable("member_list");
		CTeamId = getArguments().getString("CTeamId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_team_member,
				container, false);

		adapter = new TeamForMeAdapter(this, members);

		mActionBar = configActionBar(getActivity(), rootView);
		mActionBar.setTitle("战队成员");

		mListView = (PullToRefreshListView) rootView
				.findViewById(R.id.list_team);
		mListView.setAdapter(adapter);
		// DISABLED turns off both pull directions, so the widget acts as a plain list with no
		// refresh.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The offset of one skips the header row the pull-to-refresh list places ahead of
				// the adapter's items, so tapping the first member gives adapter item 0.
				TeamMember item = adapter.getItem(position - 1);

			}
		});

		return rootView;
	}

	@Override
	public ActionBar configActionBar(Context context, final View v) {
		final ActionBar mActionBar = (ActionBar) v
				.findViewById(R.id.gd_action_bar);
		
		// The add item is registered with R.id.action_bar_add, which the click handler below
		// matches through getItemId.
		mActionBar.addItem(Type.Add, R.id.action_bar_add);
		
		mActionBar.setOnActionBarListener(new OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if (position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				} else {
					// Non-home positions index the bar's items; the item id, not the position,
					// picks the action.
					ActionBarItem item = mActionBar.getItem(position);
					switch (item.getItemId()) {
					case R.id.action_bar_add:
						Intent i = new Intent(getActivity(),
								TeamMatchAddMemberActivity.class);
						i.putExtra("member_list", members);
						i.putExtra("CTeamId", CTeamId);
						startActivity(i);
						// Closing the host activity after starting the add screen means that going
						// back from there does not return to this list.
						getActivity().finish();
						break;
					default:
						break;
					}
				}
			}
		});
		return mActionBar;
	}
	
	public static TeamMemberFragment newInstance(ArrayList<TeamMember> members,String CTeamId) {
		TeamMemberFragment fragment = new TeamMemberFragment();
		Bundle args = new Bundle();
		args.putSerializable("member_list", members);
		args.putString("CTeamId", CTeamId);
		fragment.setArguments(args);
		return fragment;
	}
	
	class TeamForMeAdapter extends ArrayAdapter<TeamMember> {

		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty_photo)
				.showImageForEmptyUri(R.drawable.ic_empty_photo)
				.showImageOnFail(R.drawable.ic_empty_photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(30)))
				.build();

		public TeamForMeAdapter(Fragment fragment, List<TeamMember> teams) {
			// Layout resource 0 is passed because getView inflates list_item_team_member itself
			// and never uses the ArrayAdapter default.
			super(fragment.getActivity(), 0, teams);
		}

		private class ViewHolder {
			ImageView mImg;
			TextView mCnm;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeamMember team = getItem(position);

			ViewHolder holder;
			// A fresh row inflates the layout and caches its two views in a holder on the tag; a
			// recycled row reuses that holder, so both views must be set on every call below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						getContext()).inflate(
						R.layout.list_item_team_member, null);
				holder.mImg = (ImageView) convertView
						.findViewById(R.id.member_img);
				holder.mCnm = (TextView) convertView
						.findViewById(R.id.member_cnm);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageUtil.getInstance(getActivity()).show(team.getCImgUrl(),
					holder.mImg, options);
			holder.mCnm.setText(team.getCNickName());

			return convertView;
		}
	}
	
}
