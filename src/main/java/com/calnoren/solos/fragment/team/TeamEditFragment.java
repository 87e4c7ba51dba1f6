/*
 * Form for a team. In edit mode the fields are filled from the given team. save refuses a blank
 * name and sends the three trimmed fields to kdongTeamBizAction.saveTeam, adding the team id only
 * when editing. When the status is "0", an edited team's entry in the shared TeamLab list is
 * updated from the reply, and the activity finishes with RESULT_OK. Otherwise it shows the
 * server's message or a generic error.
 */
package com.calnoren.solos.fragment.team;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.R;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.TeamLab;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

/**
 * Creates a team (no team given) or edits the given one: name, slogan and address.
 */
public class TeamEditFragment extends Fragment implements ActionBar.ActionBarConfig {

	private ActionBar mActionBar;
	private EditText mTeamNme;
	private EditText mTeamCnt;
	private EditText mTeamAddr;
	/**
	 * Null when a new team is created. Kept in a field, not in arguments, like the other team
	 * screens.
	 */
	private TeamLab.Team mTeam;

	public static TeamEditFragment newInstance(TeamLab.Team team) {
		TeamEditFragment fragment = new TeamEditFragment();
		fragment.mTeam = team;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_team_edit, container, false);
		mActionBar = configActionBar(getActivity(), v);
		// Whether mTeam is null decides both the title and whether the fields are filled below.
		mActionBar.setTitle(mTeam == null ? "创建战队" : "编辑战队");

		mTeamNme = (EditText) v.findViewById(R.id.team_edit_nme);
		mTeamCnt = (EditText) v.findViewById(R.id.team_edit_cnt);
		mTeamAddr = (EditText) v.findViewById(R.id.team_edit_addr);
		if (mTeam != null) {
			mTeamNme.setText(mTeam.getCCnm());
			mTeamCnt.setText(mTeam.getCCnt());
			mTeamAddr.setText(mTeam.getCAddrTxt());
		}

		((Button) v.findViewById(R.id.team_edit_save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		return v;
	}

	private void save() {
		// Only the name is required; the slogan and address may be empty and are then sent as "".
		String name = mTeamNme.getText().toString().trim();
		if (StringUtil.isBlank(name)) {
			Toast.makeText(getActivity(), "请输入战队名称", Toast.LENGTH_SHORT).show();
			return;
		}
		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();
		// Without CTeamId the server creates a new team with the current user as captain.
		if (mTeam != null) {
			// The id is what makes the server update an existing team rather than create one.
			data.put("CTeamId", mTeam.getCTeamId());
		}
		data.put("CCnm", name);
		data.put("CCnt", mTeamCnt.getText().toString().trim());
		data.put("CAddrTxt", mTeamAddr.getText().toString().trim());
		model.setData(data);
		model.setMethod("kdongTeamBizAction.saveTeam");

		DataHander.execute(getActivity(), model.toString(), "正在保存...", new DataHander.Callback() {
			@Override
			public void onPostExecute(String result) {
				BaseModel model = new BaseModel(result, getActivity());
				String statusCode = model.getStatusCode();
				if ("0".equals(statusCode)) {
					// An edited team is updated in place in the shared list, so the team's detail
					// shows the new values when it resumes.
					JSONObject team = model.getData(JSONObject.class);
					// The update runs only when editing and when the reply carried an object. The
					// new values come from the reply, not from what was typed.
					if (mTeam != null && !StringUtil.isBlank(team)) {
						// The entry in TeamLab's list is looked up by id and changed, not mTeam
						// itself. When no entry has that id, nothing is updated.
						TeamLab.Team shown = TeamLab.getInstance(getActivity()).getTeam(mTeam.getCTeamId());
						if (shown != null) {
							shown.setCCnm(team.getString("CCnm"));
							shown.setCCnt(team.getString("CCnt"));
							shown.setCAddrTxt(team.getString("CAddrTxt"));
						}
					}
					Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
					// The starting screen gets RESULT_OK for both a new team and an edited one.
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
					Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinalize(String exp) {
			}
		});
	}

	@Override
	public ActionBar configActionBar(Context context, View v) {
		// Only the home item is handled, because no other items are added to this bar.
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if (position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				}
			}
		});
		return mActionBar;
	}
}
