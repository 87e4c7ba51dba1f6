// Stand-in for the chat demo app's contact list screen: lists the contacts DemoApplication holds, by nick or user name.
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calnoren.solos.R;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.List;

public class ContactlistFragment extends Fragment implements ActionBar.ActionBarConfig {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chat_contact_list, container, false);
		ActionBar mActionBar = configActionBar(getActivity(), v);
		mActionBar.setTitle("通讯录");

		List<String> names = new ArrayList<String>();
		for (User user : DemoApplication.getInstance().getContactList().values()) {
			names.add(user.getNick() != null ? user.getNick() : user.getUsername());
		}
		ListView listView = (ListView) v.findViewById(R.id.contact_list);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		return v;
	}

	public static ContactlistFragment newInstance() {
		return new ContactlistFragment();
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
