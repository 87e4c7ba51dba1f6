/*
 * Builds the settings screen: onCreateView inflates the layout, gets the action bar from
 * configActionBar and sets its title, then hooks four rows and an exit button to their actions.
 * Three rows open separate activities, and the update row asks UpdateManager to check for a new
 * version. The exit button logs out by clearing the shared login state in Config and the stored
 * "user_info" preference, then closes the host activity and broadcasts an exit action.
 */
package com.calnoren.solos.fragment.slide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calnoren.solos.R;
import com.calnoren.solos.activity.slide.ActSS_amendpassword;
import com.calnoren.solos.activity.slide.ActSS_bindingcob;
import com.calnoren.solos.activity.slide.ChatSettingActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.common.UpdateManager;
import com.calnoren.solos.util.PrefUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

/*
 * 系统设置页面
 */
public class SystemSettingFragment extends Fragment implements ActionBar.ActionBarConfig{

    /**
     * Clickable rows found in onCreateView; each one only carries an on-click listener.
     */
    private LinearLayout amend_password,binding_cob,update,chatSetting;
    private ActionBar mActionBar;
    Button exit;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_system_setting, container, false);
        //配置顶部上的actionbar
        mActionBar = configActionBar(getActivity(), v);
        mActionBar.setTitle("设置");

        amend_password = (LinearLayout) v.findViewById(R.id.amend_password);
        binding_cob = (LinearLayout) v.findViewById(R.id.binding_cob);
        chatSetting= (LinearLayout) v.findViewById(R.id.chat_setting);
        exit= (Button) v.findViewById(R.id.exit);
        update= (LinearLayout) v.findViewById(R.id.update);

        amend_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),ActSS_amendpassword.class);
                startActivity(intent);
            }
        });

        binding_cob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),ActSS_bindingcob.class);
                startActivity(intent);
            }
        });

        chatSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChatSettingActivity.class);
                startActivity(intent);
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new UpdateManager bound to the current activity is created on every tap.
                new UpdateManager(getActivity()).checkUpdate(true);
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清空用户信息
                Config.TOKEN = "";
                Config.USER_INFO = null;
                PrefUtil.getInstance(getActivity()).put("user_info", "");

                //关闭页面
                getActivity().finish();
                //发送广播
                Intent i = new Intent();
                // Only receivers registered for this exact action string get the broadcast, so the
                // string must match their intent filter character for character.
                i.setAction("android.intent.action.MY_EXIT_RECEIVER");
                getActivity().sendBroadcast(i);
            }
        });

        return v;
    }

    /**
     * Creates the fragment with no arguments bundle; all setup happens in onCreateView.
     */
    public static SystemSettingFragment newInstance() {
        SystemSettingFragment fragment = new SystemSettingFragment();

        return fragment;
    }
    @Override
    public ActionBar configActionBar(Context context, View v) {
        ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
        mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            @Override
            public void onActionBarItemClicked(int position) {
                switch (position) {
                    case ActionBar.HOME_ITEM:
                        getActivity().finish();
                }
            }
        });
        return mActionBar;
    }
}
