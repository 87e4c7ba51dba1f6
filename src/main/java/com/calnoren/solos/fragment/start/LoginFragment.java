/*
 * Handles sign-in by phone and password. The login button checks both fields locally and sends the
 * phone and an MD5 form of the password to the backend. On status 0 it stores the returned user
 * JSON, with the phone added, in Config and preferences. It then signs into the Easemob chat
 * server with the user id, loads groups and conversations, and seeds placeholder contacts through
 * initializeContacts before opening MainActivity. progressShow is shared between the chat progress
 * dialog's cancel listener and both chat callbacks, so cancelling makes later results be ignored.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.start.ForgetPasswordActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.PrefUtil;
import com.calnoren.solos.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆
 */
public class LoginFragment extends Fragment {

    /**
     * Set true just before the chat login starts and false when the user cancels its progress
     * dialog; both chat callbacks return early when it is false, so a cancelled login neither
     * changes screen nor shows an error.
     */
    private boolean progressShow;

    /**
     * Inflates the login layout and wires the two click listeners; all network and chat work
     * happens inside the login listener, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_login, container, false);

        Button mLoginBtn = (Button)v.findViewById(R.id.login_btn);
        TextView forgetPassword = (TextView)v.findViewById(R.id.forget_password);
        //账号
        final EditText mCMob = (EditText)v.findViewById(R.id.CMob);
        //密码
        final EditText mCPwd = (EditText)v.findViewById(R.id.CPwd);
        //忘记密码
        forgetPassword.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Finishing the host activity after starting ForgetPasswordActivity takes this
                // screen off the back stack.
                Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        //登陆
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                BaseModel model = new BaseModel();
                JSONObject data = new JSONObject();

                // Checks run in order and only the first failure is toasted: blank phone, then a
                // phone shorter than 11 characters (a 10-digit entry is refused, 11 or more
                // passes), then a blank password, then a password longer than 12 characters (13 is
                // refused). Nothing is sent unless every check passes.
                final String CMob = mCMob.getText().toString();
                final String CPwd = mCPwd.getText().toString();

                //校验
                if(StringUtil.isBlank(CMob)){

                    Toast.makeText(getActivity(),"请输入登录手机账号。",Toast.LENGTH_SHORT).show();
                }else if(CMob.length() < 11){

                    Toast.makeText(getActivity(),"手机号码不小于11位。",Toast.LENGTH_SHORT).show();
                }else if(StringUtil.isBlank(CPwd)){

                    Toast.makeText(getActivity(),"请输入密码。",Toast.LENGTH_SHORT).show();
                }else if(CPwd.length() > 12){

                    Toast.makeText(getActivity(),"密码不大于12位。",Toast.LENGTH_SHORT).show();
                }else {
                    data.put("CMob",CMob);
                    // The request carries only the MD5 form of the password from StringUtil, not
                    // the typed text.
                    data.put("CPwd", StringUtil.encodeMD5Password(CPwd));

                    model.setData(data);
                    // The method name selects the backend action, and model.toString() is what
                    // DataHander is given as the request.
                    model.setMethod("kdongBizAction.login");

                    // DataHander runs the request with this progress text and hands the raw
                    // response string to onPostExecute.
                    DataHander.execute(getActivity(), model.toString(), "正在登录...", new DataHander.Callback() {

                        public void onPostExecute(String result) {

                            // The response is parsed into a fresh BaseModel; status code 0 is the
                            // only path that signs the user in.
                            BaseModel model = new BaseModel(result,getActivity());

                            String statusCode = model.getStatusCode();

                            //连接服务器成功
                            if("0".equals(statusCode)) {

                                JSONObject data = model.getData(JSONObject.class);

                                //判断服务器返回的用户信息是否完整
                                if(StringUtil.isBlank(data)){
                                    // A 0 status with a blank data object is treated as a failure
                                    // and leaves the user on this screen.
                                    Toast.makeText(getActivity(),"服务器返回用户信息不完整。",Toast.LENGTH_SHORT).show();
                                }else{
                                    // The typed phone number is added to the server's user object,
                                    // so anything reading user_info later can get it without
                                    // another request.
                                    data.put("CMob", CMob);

                                    // Global state is set here, before the chat login below uses
                                    // Config.getUserId().
                                    Config.USER_INFO = data;
                                    Config.TOKEN = Config.USER_INFO.getString("CAccessToken");

                                    // Persists the same JSON under the user_info key in
                                    // preferences.
                                    PrefUtil.getInstance(getActivity()).put("user_info", data.toJSONString());

                                    //---------------------登陆到环信IM--------------------------------
                                    progressShow = true;
                                    // This dialog is separate from the one DataHander shows, and
                                    // touching outside it does not cancel it.
                                    final ProgressDialog pd = new ProgressDialog(getActivity());
                                    pd.setCanceledOnTouchOutside(false);
                                    pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                        public void onCancel(DialogInterface dialog) {
                                            progressShow = false;
                                        }
                                    });
                                    pd.setMessage(getString(R.string.Is_landing));
                                    pd.show();
                                    // 调用sdk登陆方法登陆聊天服务器
                                    EMChatManager.getInstance().login(Config.getUserId(), StringUtil.encodeMD5Password(Config.getUserId()),
                                            new EMCallBack() {
                                                @Override
                                                public void onSuccess() {
                                                    // A cancelled login stops here, before the
                                                    // credentials are saved or any screen change
                                                    // happens.
                                                    if (!progressShow) {
                                                        return;
                                                    }
                                                    // 登陆成功，保存用户名密码
                                                    DemoApplication.getInstance().setUserName(Config.getUserId());
                                                    // The chat password is the MD5 of the user id, the
                                                    // same value passed to login above, so the stored
                                                    // credentials match what the chat server accepted.
                                                    DemoApplication.getInstance().setPassword(StringUtil.encodeMD5Password(Config.getUserId()));
                                                    // If loading local groups or conversations, or
                                                    // seeding contacts, throws, the chat session is
                                                    // logged out and the user stays on this screen with
                                                    // a failure toast.
                                                    try {
                                                        // 加载所有本地群和会话
                                                        EMGroupManager.getInstance().loadAllGroups();
                                                        EMChatManager.getInstance().loadAllConversations();
                                                        // 处理好友和群组
                                                        initializeContacts();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        // 取好友或者群聊失败，不让进入主页面
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pd.dismiss();
                                                                DemoApplication.getInstance().logout(null);
                                                                Toast.makeText(getActivity(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                        return;
                                                    }
                                                    // 更新当前用户的nickname
                                                    boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                                                            DemoApplication.currentUserNick.trim());
                                                    // A failed nickname update is only logged, and the
                                                    // login still continues.
                                                    if (!updatenick) {
                                                        Log.e("LoginActivity", "update current user nick fail");
                                                    }
                                                    // Dismisses only while the activity is not finishing
                                                    // and the dialog is still showing.
                                                    if (!getActivity().isFinishing() && pd.isShowing()) {
                                                        pd.dismiss();
                                                    }
                                                    // 进入主页面
                                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                                    // Finishing the host activity after starting
                                                    // MainActivity removes the login screen from the
                                                    // back stack.
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }
                                                @Override
                                                public void onProgress(int progress, String status) {

                                                }
                                                //登录失败；登录到环信聊天服务器失败时的提示
                                                @Override
                                                public void onError(int code, final String message) {
                                                    // This uses the same cancel guard as onSuccess.
                                                    if (!progressShow) {
                                                        return;
                                                    }
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            pd.dismiss();
                                                            Toast.makeText(getActivity(), getString(R.string.Login_failed) + message,
                                                                    Toast.LENGTH_SHORT).show();
                                                            // After the failure toast the user is still sent to
                                                            // MainActivity, so a chat-server error does not keep
                                                            // them here once the backend login succeeded.
                                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                                            startActivity(intent);
                                                            getActivity().finish();
                                                        }
                                                    });
                                                }
                                            });
                                }
                            }else if("2003".equals(statusCode)){

                                // Status 2003 gets the wrong-account-or-password toast; any other
                                // non-zero code shows the server message, or a generic error text
                                // when that message is not valid.
                                Toast.makeText(getActivity(), "账号或密码不正确。", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getActivity(), StringUtil.isValid(model.getMessage()) ? model.getMessage() : "异常错误", Toast.LENGTH_LONG).show();
                            }
                        }

                        // Nothing is done after the request on this screen.
                        public void onFinalize(String exp) {}
                    });
                }
            }
        });

        return v;
    }

    /**
     * 初始化联系人、群组等信息
     *
     */
    private void initializeContacts() {
        // Builds three fixed entries keyed item_new_friends, item_groups and item_robots with
        // localized nicknames; each map key equals the entry's username, so the map holds exactly
        // one entry per key.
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
        // The same three entries go into the application's in-memory contact list and, copied into
        // a list, into the contact table through UserDao.
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
    }
    //新实例
    public static LoginFragment newInstance() {

        // Plain factory; no arguments are passed to the fragment.
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

}
