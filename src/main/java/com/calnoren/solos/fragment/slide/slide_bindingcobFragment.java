/*
 * Binds a new mobile number to the account in two steps. The first button checks the number's
 * format and requests an SMS code through DataHander, and once that request's onFinalize runs,
 * waitsec starts a 60-second countdown that disables the button and shows the remaining seconds.
 * The second button checks the lengths of the number and the code and sends both as an update
 * request, moving to LoginActivity on success. A Timer thread counts down the shared secondsLeft
 * field and passes each tick to a Handler that changes the button, and onDestroyView cancels the
 * timer.
 */
package com.calnoren.solos.fragment.slide;

import android.content.Context;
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
import com.calnoren.solos.activity.start.LoginActivity;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class slide_bindingcobFragment extends Fragment implements ActionBar.ActionBarConfig {

    private ActionBar mActionBar;
    /**
     * verification_btn requests the SMS code and shows the countdown; binding_btn submits the
     * change.
     */
    Button verification_btn, binding_btn;
    /**
     * Null until the first code request; replaced on every waitsec call and cancelled there, at
     * the end of the countdown and in onDestroyView.
     */
    Timer timer;
    EditText cob, verification;
    /**
     * Seconds remaining; reset to 60 by waitsec and decremented by the timer thread.
     */
    int secondsLeft = 60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_ss_binding_cob, container, false);
        //配置顶部上的actionbar
        mActionBar = configActionBar(getActivity(), v);
        mActionBar.setTitle("绑换手机");

        cob = (EditText) v.findViewById(R.id.et_1);
        verification = (EditText) v.findViewById(R.id.et_2);
        verification_btn = (Button) v.findViewById(R.id.btn_1);
        binding_btn = (Button) v.findViewById(R.id.btn_2);

        verification_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseModel model = new BaseModel();
                JSONObject data = new JSONObject();

                // StringUtil.valueOf turns the field's text into a string for both the validity
                // check and the pattern match; an empty field leads to the "please enter" toast.
                if (StringUtil.isValid(StringUtil.valueOf(cob.getText()))) {
                    // Accepts exactly 11 digits, where the first is 1 and the second is 3 to 9;
                    // the ^ and $ anchors make find() match the whole string, so a 12-digit input
                    // or one starting with "12" fails.
                    String regExp = "^1[3-9]\\d{9}$";
                    Pattern p = Pattern.compile(regExp);
                    Matcher m = p.matcher(StringUtil.valueOf(cob.getText()));
                    boolean mrk = m.find();
                    if (mrk) {
                        data.put("CMob", StringUtil.valueOf(cob.getText()));
                        model.setData(data);
                        model.setMethod("kdongBizAction.getValidCdeForBindMob");
                        DataHander.execute(getActivity(), model.toString(),
                                null, new DataHander.Callback() {
                            public void onPostExecute(String result) {
                                BaseModel model = new BaseModel(result,getActivity());
                                String statusCode = model.getStatusCode();
                                // Known status codes map to fixed toasts; any other status shows
                                // the server's message, or a generic error text when that message
                                // is not valid.
                                if("2002".equals(statusCode)){
                                    Toast.makeText(getActivity(), "无效的短信验证码。", Toast.LENGTH_LONG).show();
                                }
                                else if("2048".equals(statusCode)){
                                    Toast.makeText(getActivity(), "手机号码格式不正确。", Toast.LENGTH_LONG).show();
                                }
                                else if("0".equals(statusCode)){
                                    Toast.makeText(getActivity(), "短信验证码发送成功。", Toast.LENGTH_LONG).show();
                                }
                                else{
                                    Toast.makeText(getActivity(), StringUtil.isValid(model.getMessage()) ? model.getMessage() : "异常错误", Toast.LENGTH_LONG).show();
                                }
                            }

                            public void onFinalize(String exp) {
                                // The countdown starts only when this callback runs after the
                                // request, not at the tap, so the button is not disabled until the
                                // first tick arrives.
                                waitsec();
                            }

                        });
                    } else {
                        Toast.makeText(getActivity(), "手机号码格式不正确。", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入手机号码。", Toast.LENGTH_LONG).show();
                }
            }
        });

        binding_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseModel model = new BaseModel();
                JSONObject data = new JSONObject();
                String Cob = cob.getText().toString();
                String Verification = verification.getText().toString();

                // This path checks only length: a number shorter than 11 characters or a code
                // shorter than 6 is refused, while longer values are passed on as typed.
                if(StringUtil.isBlank(Cob)){
                    Toast.makeText(getActivity(), "请输入手机号。", Toast.LENGTH_SHORT).show();
                    return;
                }else if(Cob.length() < 11){
                    Toast.makeText(getActivity(), "手机号不小于11位。", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(StringUtil.isBlank(Verification)){
                    Toast.makeText(getActivity(), "请输入验证码。", Toast.LENGTH_SHORT).show();
                    return;
                }else if(Verification.length() < 6){
                    Toast.makeText(getActivity(), "验证码不小于6位。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number and the code are sent unencoded, under the keys CMob and CValidCde.
                data.put("CMob", Cob);
                data.put("CValidCde", Verification);
                model.setData(data);
                model.setMethod("kdongUserAction.updateMobilPhoneNumber");
                DataHander.execute(getActivity(), model.toString(), "正在换绑手机号...", new DataHander.Callback() {
                    public void onPostExecute(String result) {
                        BaseModel model = new BaseModel(result,getActivity());
                        String statusCode = model.getStatusCode();
                        if("0".equals(statusCode)){
                            Toast.makeText(getActivity(), "换绑手机号成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getActivity(),
                                    LoginActivity.class);
                            startActivity(intent);
                            // After LoginActivity is started, the activity hosting this fragment
                            // is finished so it leaves the back stack.
                            getActivity().finish();
                        }else{
                            // Only 2023 (same number as before) and 2006 (number bound to another
                            // account) produce a message; any other non-zero status shows nothing.
                            if("2023".equals(statusCode)){
                                Toast.makeText(getActivity(), "新的手机号与旧的手机号一致", Toast.LENGTH_SHORT).show();
                            }
                            if("2006".equals(statusCode)){
                                Toast.makeText(getActivity(), "该手机号码已经绑定其他账号", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    public void onFinalize(String exp) {

                    }

                });
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Resets the counter to 60 and schedules a tick every 1000 ms. Traced: tick 1 brings it to 59,
     * shows "59秒" and disables the button; tick 60 reaches 0, shows "重发验证码" and enables it again;
     * tick 61 reaches -1, cancels the timer and applies the same reset.
     */
    private void waitsec() {
        secondsLeft = 60;
        // a second request's countdown replaces the first, which would share secondsLeft
        if (timer != null) timer.cancel();
        timer = new Timer();

        // A Handler delivers messages on the thread that created it, so the button changes happen
        // there instead of on the Timer's background thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Case 1 has no break: it cancels the timer and then runs case 2's code to
                    // restore the button.
                    case 1:
                        timer.cancel();
                    case 2:
                        verification_btn.setClickable(true);
                        verification_btn.setText("重发验证码");
                        break;
                    case 3:
                        // arg1 carries the value the task read when it sent the message, so the
                        // label does not read secondsLeft again here.
                        verification_btn.setText(msg.arg1 + "秒");
                        verification_btn.setClickable(false);
                        break;
                    default:
                }
                super.handleMessage(msg);
            }
        };

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                secondsLeft--;
                Message message = new Message();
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
        // A delay of 0 makes the first tick run at once.
        timer.schedule(task, 0, 1000);

    }
    /**
     * Creates the fragment with no arguments bundle; all setup happens in onCreateView.
     */
    public static slide_bindingcobFragment newInstance() {
        slide_bindingcobFragment fragment = new slide_bindingcobFragment();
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
