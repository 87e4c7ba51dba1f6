// Stand-in for the chat demo app's chat settings screen: a plain screen that shows its title and goes back.
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnoren.solos.R;
import com.calnoren.solos.widget.actionbar.ActionBar;

public class SettingsFragment extends Fragment implements ActionBar.ActionBarConfig {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chat_settings, container, false);
		configActionBar(getActivity(), v).setTitle("聊天设置");
		return v;
	}

	@Override
	public ActionBar configActionBar(Context context, View v) {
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
