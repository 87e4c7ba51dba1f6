/*
 * Shows the launch screen and, from saved login data, decides whether to go straight to the main
 * screen or reveal the login and register buttons. onStart parses the stored user record into
 * Config, then reuses an existing chat session, logs in to the chat service, or skips login when
 * there is no network. Every one of these paths ends in gotoMain, including a failed chat login.
 * The progressShow flag is shared with the login callbacks, so cancelling the progress dialog
 * stops them. After a successful login, initializeContacts seeds three fixed placeholder contacts.
 */
package com.calnoren.solos.fragment.start;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.activity.start.RegisterActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.util.PrefUtil;
import com.calnoren.solos.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherFragment extends Fragment {

	private LinearLayout loginOrRegister;
	private Button LoginBtn, registerBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The screen density is stored globally before any layout is inflated.
		Config.SCALE = this.getResources().getDisplayMetrics().density;
		View v = inflater.inflate(R.layout.fragment_launcher, container, false);
		loginOrRegister = (LinearLayout) v.findViewById(R.id.login_or_register);
		LoginBtn = (Button) v.findViewById(R.id.login_btn);
		registerBtn = (Button) v.findViewById(R.id.register_btn);
		LoginBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

		});

		registerBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), RegisterActivity.class);
				startActivity(intent);
			}

		});

		// Fades the whole view from 30% to full opacity over 1.5 seconds.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		v.startAnimation(animation);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		String userInfo = PrefUtil.getInstance(getActivity()).get("user_info");
		if (StringUtil.isValid(userInfo)) {
			// Config.TOKEN is read from the parsed record, so USER_INFO must be set first.
			Config.USER_INFO = JSON.parseObject(userInfo, JSONObject.class);
			Config.TOKEN = Config.USER_INFO.getString("CAccessToken");
			if (DemoHXSDKHelper.getInstance().isLogined()) {
				// ** 免登陆情况 加载所有本地群和会话
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				gotoMain();
			} else {
				// Without a network connection the chat login is skipped and the main screen opens
				// directly.
				if (CommonUtils.isNetWorkConnected(getActivity())) {// 连接到服务器
					progressShow = true;
					final ProgressDialog pd = new ProgressDialog(getActivity());
					pd.setCanceledOnTouchOutside(false);
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							progressShow = false;
						}
					});
					pd.setMessage(getString(R.string.Is_landing));
					pd.show();

					// The chat password is the encoded user id itself, and the same pair is saved
					// to DemoApplication on success.
					EMChatManager.getInstance().login(Config.getUserId(), StringUtil.encodeMD5Password(Config.getUserId()), new EMCallBack() {

						@Override
						public void onSuccess() {
							// Once the user has cancelled the dialog, a late success result is
							// dropped and no navigation happens.
							if (!progressShow) {
								return;
							}
							// 登陆成功，保存用户名密码
							DemoApplication.getInstance().setUserName(Config.getUserId());
							DemoApplication.getInstance().setPassword(StringUtil.encodeMD5Password(Config.getUserId()));

							// A failure while loading groups, conversations or contacts is only
							// printed, so login still continues to the main screen.
							try {
								// ** 加载所有本地群和会话
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								initializeContacts();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 更新当前用户的nickname
							boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(DemoApplication.currentUserNick.trim());
							if (!updatenick) {
								Log.e("LoginActivity", "update current user nick fail");
							}
							// The dialog is dismissed only while the activity is still active and
							// the dialog is visible.
							if (!getActivity().isFinishing() && pd.isShowing()) {
								pd.dismiss();
							}
							// 进入主页面
							gotoMain();
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {
							// The error path also opens the main screen after dismissing the
							// dialog, so a chat login failure does not keep the user on this
							// screen.
							if (!progressShow) {
								return;
							}
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									gotoMain();
								}
							});
						}
					});
				} else {
					gotoMain();
				}
			}
		} else {
			loginOrRegister.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set true before login starts and false when the dialog is cancelled; both login callbacks
	 * check it first.
	 */
	private boolean progressShow;

	private void gotoMain() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		startActivity(intent);
		// Finishing the launcher activity means returning from the main screen does not come back
		// here.
		getActivity().finish();
	}

	/**
	 * 初始化联系人
	 */
	private void initializeContacts() {
		// Keyed by username, so each of the three fixed entries appears once; the same map is
		// stored in memory and written to the database.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		// The header is set to an empty string for the group and robot entries only; the
		// new-friends entry is left without a header.
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		DemoApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(getActivity());
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	public static LauncherFragment newInstance() {
		LauncherFragment fragment = new LauncherFragment();

		return fragment;
	}
}
