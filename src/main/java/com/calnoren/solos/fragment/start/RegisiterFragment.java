/*
 * Registers a new account by phone, SMS code and password. The captcha button matches the phone
 * against an 11-digit pattern and asks the backend to send a code. Once that request finishes,
 * waitsec runs a 60-second countdown that disables the button through a Timer and a Handler. The
 * register button checks all three fields and sends an MD5 form of the password. On status 0 it
 * stores the returned user JSON in Config and preferences and opens MainActivity. timer and
 * secondsLeft are shared between waitsec, its timer task and onDestroyView.
 */
package com.calnoren.solos.fragment.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.PrefUtil;
import com.calnoren.solos.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册
 */
public class RegisiterFragment extends Fragment {

    //短信验证按钮，注册按钮
    Button captcha_btn1;
    Button register_Btn2;
    /**
     * Only one countdown timer exists at a time: waitsec cancels the previous one before creating
     * a new one, and onDestroyView cancels the current one.
     */
    Timer timer;
    /**
     * Seconds remaining, reset to 60 by waitsec and decremented once per tick on the timer thread.
     */
    int secondsLeft=60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_register, container, false);

        captcha_btn1 = (Button)v.findViewById(R.id.captcha_btn_1);
        register_Btn2 = (Button)v.findViewById(R.id.register_btn_2);
        //手机账号，验证码，密码
        final EditText mCMob = (EditText)v.findViewById(R.id.et_1);
        final EditText mCaptcha = (EditText)v.findViewById(R.id.et_2);
        final EditText mCPwd = (EditText)v.findViewById(R.id.et_3);
        //发送短信验证码
        captcha_btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                BaseModel model = new BaseModel();
                JSONObject data = new JSONObject();

                // Blank input shows the enter-phone toast; otherwise the text must match the
                // pattern before any request is sent.
                if(StringUtil.isValid(StringUtil.valueOf(mCMob.getText()))){
                    // A 1, a digit from 3 to 9, then nine more digits, anchored at both ends:
                    // 13812345678 passes, while 12812345678 and the 10-digit 1381234567 fail.
                    String regExp = "^1[3-9]\\d{9}$";
                    Pattern p = Pattern.compile(regExp);
                    Matcher m =p.matcher(StringUtil.valueOf(mCMob.getText()));
                    boolean mrk = m.find();
                    if(mrk){
                        data.put("CMob", StringUtil.valueOf(mCMob.getText()));

                        model.setData(data);
                        model.setMethod("kdongBizAction.getValidCdeForRegister");

                        // A null progress text is passed for this request.
                        DataHander.execute(getActivity(), model.toString(), null, new DataHander.Callback() {

                            public void onPostExecute(String result) {

                                BaseModel model = new BaseModel(result,getActivity());
                                String statusCode = model.getStatusCode();

                                // Codes 2002, 2048 and 0 get fixed toasts; other codes fall back
                                // to the server message or a generic error.
                                if("2002".equals(statusCode)){

                                    Toast.makeText(getActivity(), "无效的短信验证码。", Toast.LENGTH_LONG).show();
                                }else if("2048".equals(statusCode)){

                                    Toast.makeText(getActivity(), "手机号码格式不正确。", Toast.LENGTH_LONG).show();
                                }else if("0".equals(statusCode)){

                                    Toast.makeText(getActivity(), "短信验证码发送成功。", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(getActivity(), StringUtil.isValid(model.getMessage()) ? model.getMessage() : "异常错误", Toast.LENGTH_LONG).show();
                                }
                            }

                            public void onFinalize(String exp) {
                                // The countdown starts from onFinalize, after the send request
                                // ends, whatever the status code was; a phone that fails the
                                // pattern never starts it.
                                waitsec();
                            }

                        });
                    }else{
                        Toast.makeText(getActivity(), "手机号码格式不正确。", Toast.LENGTH_LONG).show();
                    }
                }else{

                    Toast.makeText(getActivity(), "请输入手机号码。", Toast.LENGTH_LONG).show();
                }
            }
        });
        //注册提交按钮
        register_Btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                BaseModel model = new BaseModel();
                JSONObject data = new JSONObject();

                // Checks run in order and stop at the first failure: blank phone, phone under 11
                // characters, blank code, code under 6 characters, blank password, password over
                // 12 characters. Unlike the captcha button, the phone here is checked only by
                // length, not against the pattern.
                final String CMob = mCMob.getText().toString();
                final String CValidCde = mCaptcha.getText().toString();
                final String CPwd = mCPwd.getText().toString();

                //校验
                if(StringUtil.isBlank(CMob)){

                    Toast.makeText(getActivity(),"请输入手机号码。",Toast.LENGTH_SHORT).show();
                }else if(CMob.length() < 11){

                    Toast.makeText(getActivity(),"手机号码不小于11位。",Toast.LENGTH_SHORT).show();
                }else if(StringUtil.isBlank(CValidCde)){

                    Toast.makeText(getActivity(),"请输入验证码。",Toast.LENGTH_SHORT).show();
                }else if(CValidCde.length() < 6) {

                    Toast.makeText(getActivity(),"验证码不小于6位。",Toast.LENGTH_SHORT).show();
                }else if(StringUtil.isBlank(CPwd)){

                    Toast.makeText(getActivity(),"请输入密码。",Toast.LENGTH_SHORT).show();
                }else if(CPwd.length() > 12){

                    Toast.makeText(getActivity(),"密码不大于12位。",Toast.LENGTH_SHORT).show();
                }else {
                    data.put("CMob",CMob);
                    data.put("CValidCde",CValidCde);
                    // The password is sent as its MD5 form, the same encoding the login screen
                    // sends.
                    data.put("CPwd", StringUtil.encodeMD5Password(CPwd));

                    model.setData(data);
                    model.setMethod("kdongBizAction.register");

                    DataHander.execute(getActivity(), model.toString(), "正在注册...", new DataHander.Callback() {

                        public void onPostExecute(String result) {

                            BaseModel model = new BaseModel(result, getActivity());

                            String statusCode = model.getStatusCode();

                            //连接服务器成功
                            if("0".equals(statusCode)) {

                                // On status 0 the returned object, with the phone added, becomes
                                // Config.USER_INFO, its CAccessToken becomes Config.TOKEN, and it
                                // is saved under user_info before MainActivity opens; a blank
                                // object keeps the user here.
                                JSONObject data = model.getData(JSONObject.class);

                                //判断服务器返回的用户信息是否完整
                                if(StringUtil.isBlank(data)){
                                    Toast.makeText(getActivity(),"服务器返回用户信息不完整。",Toast.LENGTH_SHORT).show();
                                }else{
                                    data.put("CMob", CMob);

                                    Config.USER_INFO = data;
                                    Config.TOKEN = Config.USER_INFO.getString("CAccessToken");

                                    PrefUtil.getInstance(getActivity()).put("user_info", data.toJSONString());

                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }

                            }else {
                               // Codes 2006 and 2018 have fixed toasts; anything else shows the
                               // server message when it is valid.
                               if("2006".equals(statusCode)){
                                   Toast.makeText(getActivity(), "该账号已经注册。", Toast.LENGTH_LONG).show();
                               }else if("2018".equals(statusCode)){
                                   Toast.makeText(getActivity(), "错误的短信验证码。", Toast.LENGTH_LONG).show();
                               }else{
                                   Toast.makeText(getActivity(), StringUtil.isValid(model.getMessage()) ? model.getMessage() : "异常错误", Toast.LENGTH_LONG).show();
                               }
                            }
                        }

                        public void onFinalize(String exp) {}
                    });
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops further ticks once the view is gone, since the handler would
        // otherwise keep setting text on the destroyed button.
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }

    //短信验证计时
    private void waitsec(){

        // Resetting the count and replacing the timer means a second send restarts the count at 60
        // instead of continuing the old countdown.
        secondsLeft=60;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // TimerTask.run executes on the Timer's own thread, so button changes are posted as
        // messages to this Handler, which is bound to the looper of the thread that calls waitsec.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    // Case 3 shows the remaining seconds and keeps the button unclickable.
                    case 3:
                        captcha_btn1.setText(msg.arg1 + "秒");
                        captcha_btn1.setClickable(false);
                        break;

                    case 1:
                        // Case 1 stops the timer and, having no break, falls through to case 2,
                        // which re-enables the button with the resend label.
                        timer.cancel();
                    case 2:
                        captcha_btn1.setClickable(true);
                        captcha_btn1.setText("重发验证码");
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                secondsLeft--;
                Message message = new Message();
                // Trace from 60: the first tick runs at once and gives 59 (case 3), counting down
                // to 1. The tick that reaches 0 sends case 2 to re-enable the button, and the next
                // reaches -1 and sends case 1, which cancels the timer. So the button stays locked
                // for about 59 seconds and the timer ends after 61 ticks.
                if (secondsLeft == -1) {
                    message.what = 1;
                } else if (secondsLeft == 0) {
                    message.what = 2;
                } else {
                    message.what = 3;
                    message.arg1 = secondsLeft;
                }
                handler.sendMessage(message);
            }
        };
        // There is no initial delay, then one tick every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    //新实例
    public static RegisiterFragment newInstance() {

        // Plain factory; no arguments are passed to the fragment.
        RegisiterFragment fragment = new RegisiterFragment();
        return fragment;
    }
}
