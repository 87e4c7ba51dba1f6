// Stand-in for the chat demo app's chat settings screen: new-message notice, sound and vibration switches,
// kept in SharedPreferences.
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calnoren.solos.R;
import com.calnoren.solos.widget.actionbar.ActionBar;

public class SettingsFragment extends Fragment implements ActionBar.ActionBarConfig {

	private SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chat_settings, container, false);
		ActionBar mActionBar = configActionBar(getActivity(), v);
		mActionBar.setTitle("聊天设置");

		prefs = getActivity().getSharedPreferences("chat_settings", Context.MODE_PRIVATE);
		bindSwitch(v, R.id.chat_notify, "msg_notify");
		bindSwitch(v, R.id.chat_sound, "msg_sound");
		bindSwitch(v, R.id.chat_vibrate, "msg_vibrate");
		return v;
	}

	/** Shows the saved setting (on when never set) and saves each change. */
	private void bindSwitch(View v, int id, final String key) {
		CheckBox box = (CheckBox) v.findViewById(id);
		box.setChecked(prefs.getBoolean(key, true));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean(key, isChecked).commit();
			}
		});
	}

	@Override
	public ActionBar configActionBar(Context context, View v) {
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if (position == -1) {
					getActivity().finish();
				}
			}
		});
		return mActionBar;
	}
}
