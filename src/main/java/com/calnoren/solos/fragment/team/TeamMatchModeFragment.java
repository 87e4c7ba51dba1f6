/*
 * Lets the user pick a match size from two fixed choices, 3 V 3 and 5 V 5, and returns the pick to
 * the calling activity as its result. Each choice is a JSONObject with value and text keys. The
 * adapter draws them, and a row click sets a string selected flag on one entry and keeps it in
 * selectMode. The ensure button packs that entry's value and text into the result intent and
 * finishes the activity.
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

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnoren.solos.R;
import com.calnoren.solos.widget.actionbar.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class TeamMatchModeFragment extends Fragment implements ActionBar.ActionBarConfig {

	private ActionBar mActionBar;

	private PullToRefreshListView mListView;
	private TeamForMeAdapter adapter;
	/**
	 * Mode entries shared with the adapter; the selected key is added only once a row is clicked.
	 */
	private ArrayList<JSONObject> mModes = new ArrayList<JSONObject>();
	private JSONObject selectMode = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Both choices are appended each time the view is created. value is the part the caller
		// gets first, and text is what the row shows.
		JSONObject m = new JSONObject();
		m.put("value", "0");
		m.put("text", "3 V 3");
		mModes.add(m);
		
		JSONObject m1 = new JSONObject();
		m1.put("value", "1");
		m1.put("text", "5 V 5");
		mModes.add(m1);
		
		View rootView = inflater.inflate(R.layout.fragment_team_match_mode, container, false);

		adapter = new TeamForMeAdapter(this, mModes);
		
		mActionBar = configActionBar(getActivity(), rootView);
		mActionBar.setTitle("比赛规模");

		mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_team);

		mListView.setAdapter(adapter);
		// The list is used only for its rows, so pull-to-refresh is off and no refresh listener is
		// set.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The flag is cleared on every entry so only the tapped one is checked.
				for (JSONObject o : mModes) {
					o.put("selected", "false");
				}
				// the list's refresh header takes position 0
				JSONObject o = adapter.getItem(position - 1);
				// Tapping the second row (position 2) picks index 1, the 5 V 5 entry.
				o.put("selected", "true");
				adapter.notifyDataSetChanged();
				selectMode = o;
			}
		});
		
		TextView ensure = (TextView) rootView.findViewById(R.id.team_match_ensure);
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectMode == null) {
					Toast.makeText(getActivity(), "请选择一个比赛规模", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// The extra is value and text joined by a comma, for example "1,5 V 5" when
					// the second row was chosen.
					intent.putExtra("select_mode", selectMode.getString("value") + "," + selectMode.getString("text"));
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		});
		return rootView;
	}
	
	class TeamForMeAdapter extends ArrayAdapter<JSONObject> {

		public TeamForMeAdapter(Fragment fragment, List<JSONObject> teams) {
			super(fragment.getActivity(), 0, teams);
		}

		private class ViewHolder {
			ImageView mRadioButton;
			TextView mMode;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject mode = getItem(position);

			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_team_match_mode,
						null);
				holder.mRadioButton = (ImageView) convertView.findViewById(R.id.radio_button);
				holder.mMode = (TextView) convertView.findViewById(R.id.match_mode);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Entries never clicked have no selected key, so get returns null and they are drawn
			// unchecked.
			if ("true".equals(mode.get("selected"))) {
				holder.mRadioButton.setImageResource(R.drawable.radio_check);
			} else {
				holder.mRadioButton.setImageResource(R.drawable.radio_nor);
			}
			holder.mMode.setText(mode.get("text").toString());
			
			return convertView;
		}

	}


	@Override
	public ActionBar configActionBar(Context context, View v) {
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// Home closes the activity without calling setResult.
				if (position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				}
			}
		});
		return mActionBar;
	}
	

	/**
	 * No arguments are needed because both choices are built in onCreateView.
	 */
	public static TeamMatchModeFragment newInstance() {
		TeamMatchModeFragment fragment = new TeamMatchModeFragment();
		return fragment;
	}
}
