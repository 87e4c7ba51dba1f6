/*
 * Lets a logged-in user change their password. The button handler checks the three fields in order
 * and stops at the first problem with a toast. Only when every check passes are the old and new
 * passwords encoded with StringUtil.encodeMD5Password and sent through DataHander as a
 * "changePasswordByPassword" request built in BaseModel. A "0" status opens LoginActivity and
 * closes the current activity, and two other status codes are mapped to messages.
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
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

public class slide_amendpasswordFragment extends Fragment implements ActionBar.ActionBarConfig {

    private ActionBar mActionBar;
    /**
     * Form fields for the current password, the new password and the repeated new password, bound
     * to et_1, et_2 and et_3.
     */
    EditText password,Newpassword_1,Newpassword_2;
    Button amend_btn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_ss_amendpassword, container, false);
        //配置顶部上的actionbar
        mActionBar = configActionBar(getActivity(), v);
        mActionBar.setTitle("修改密码");

        password = (EditText) v.findViewById(R.id.et_1);
        Newpassword_1 = (EditText) v.findViewById(R.id.et_2);
        Newpassword_2= (EditText) v.findViewById(R.id.et_3);
        amend_btn = (Button) v.findViewById(R.id.btn_1);

        amend_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseModel model = new BaseModel();
                JSONObject data = new JSONObject();
                String Password = password.getText().toString();
                String Newpassword1 = Newpassword_1.getText().toString();
                String Newpassword2 = Newpassword_2.getText().toString();

                // Each field is checked for blank first, then for more than 12 characters; a
                // 13-character old password, for example, stops here with a toast and no request
                // is sent.
                if(StringUtil.isBlank(Password)){
                    Toast.makeText(getActivity(), "请输入旧密码。", Toast.LENGTH_SHORT).show();
                    return;
                }else if(Password.length() > 12){
                    Toast.makeText(getActivity(), "旧密码不大于12位。", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(StringUtil.isBlank(Newpassword1)){
                    Toast.makeText(getActivity(), "请输入新密码。", Toast.LENGTH_SHORT).show();
                    return;
                }else if(Newpassword1.length() > 12){
                    Toast.makeText(getActivity(), "新密码不大于12位。", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(StringUtil.isBlank(Newpassword2)){
                    Toast.makeText(getActivity(), "请再次输入新密码。", Toast.LENGTH_SHORT).show();
                    return;
                }else if(Newpassword2.length() > 12){
                    Toast.makeText(getActivity(), "新密码长度不大于12位。", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Exact, case-sensitive comparison; once it passes, Newpassword1 and Newpassword2
                // hold the same text, so sending either one as the new password gives the same
                // result.
                if(!Newpassword1.equals(Newpassword2)){
                    Toast.makeText(getActivity(), "两次密码不相同。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the encoded forms go into the request body, under the keys CPwd and
                // CNewPwd; model.toString() is the string handed to DataHander.
                data.put("CPwd", StringUtil.encodeMD5Password(Password));
                data.put("CNewPwd", StringUtil.encodeMD5Password(Newpassword2));
                model.setData(data);
                model.setMethod("kdongUserAction.changePasswordByPassword");
                // onPostExecute parses the reply into a new BaseModel, which shadows the request
                // model, and branches on its status code.
                DataHander.execute(getActivity(), model.toString(), "正在修改密码...", new DataHander.Callback() {
                    public void onPostExecute(String result) {
                        BaseModel model = new BaseModel(result,getActivity());
                        String statusCode = model.getStatusCode();
                        if("0".equals(statusCode)){
                            Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getActivity(),
                                    LoginActivity.class);
                            startActivity(intent);
                            // Finishing after starting LoginActivity removes this screen from the
                            // back stack, so pressing Back on the login screen does not return to
                            // the change form.
                            getActivity().finish();
                        }else{
                            // Only 2022 (new password equals old) and 2005 (wrong old password)
                            // produce a message; any other non-zero status shows nothing.
                            if("2022".equals(statusCode)){
                                Toast.makeText(getActivity(), "新密码不能和旧密码一样", Toast.LENGTH_SHORT).show();
                            }
                            if("2005".equals(statusCode)){
                                Toast.makeText(getActivity(), "旧密码不正确", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Nothing is done here for this request.
                    public void onFinalize(String exp) {

                    }

                });

            }
        });

        return v;
    }

    public static slide_amendpasswordFragment newInstance() {
        slide_amendpasswordFragment fragment = new slide_amendpasswordFragment();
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
