/*
 * Runs the forgotten-password screen, where the user requests an SMS code for a mobile number and
 * then submits that code with a new password. The first button checks the number, sends the code
 * request and then starts a one-minute countdown. During the countdown the same button shows the
 * remaining seconds and cannot be clicked. The second button validates all three fields before it
 * sends the change request, and on success it opens the login screen. The countdown state in
 * secondsLeft and timer is shared between waitsec and onDestroyView.
 */
package com.calnoren.solos.fragment.start;

import android.annotation.SuppressLint;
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

public class ForgetPasswordFragment extends Fragment implements ActionBar.ActionBarConfig {

	private ActionBar mActionBar;
	Button captcha_btn1, amend_Btn2;
	// 剩余的等待时间
	int secondsLeft = 60;
	Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.act_forget_password, container, false);
		mActionBar = configActionBar(this.getActivity(), v);
		mActionBar.setTitle("忘记密码");
		captcha_btn1 = (Button) v.findViewById(R.id.btn_1);
		amend_Btn2 = (Button) v.findViewById(R.id.btn_2);
		final EditText mCMob = (EditText) v.findViewById(R.id.et_1);
		final EditText mCaptcha = (EditText) v.findViewById(R.id.et_2);
		final EditText mCPwd = (EditText) v.findViewById(R.id.et_3);

		captcha_btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseModel model = new BaseModel();
				JSONObject data = new JSONObject();
				if (StringUtil.isValid(StringUtil.valueOf(mCMob.getText()))) {
					// Accepts exactly 11 digits that start with 1 followed by 3 to 9; a 10-digit
					// number or one starting with 12 fails the match.
					String regExp = "^1[3-9]\\d{9}$";
					Pattern p = Pattern.compile(regExp);
					Matcher m = p.matcher(StringUtil.valueOf(mCMob.getText()));
					boolean mrk = m.find();
					if(mrk){
						data.put("CMob", StringUtil.valueOf(mCMob.getText()));
						model.setData(data);
						model.setMethod("kdongBizAction.getValidCdeForPassword");
						DataHander.execute(getActivity(), model.toString(), null, new DataHander.Callback() {
							@Override
							public void onPostExecute(String result) {
								BaseModel model = new BaseModel(result,getActivity());
								String statusCode = model.getStatusCode();
								if ("2002".equals(statusCode)) {
									Toast.makeText(getActivity(), "无效的短信验证码。", Toast.LENGTH_LONG).show();
								}else if ("2048".equals(statusCode)) {
									Toast.makeText(getActivity(), "手机号码格式不正确。", Toast.LENGTH_LONG).show();
								}else if ("0".equals(statusCode)) {
									Toast.makeText(getActivity(), "短信验证码发送成功。", Toast.LENGTH_LONG).show();
								}else {
									Toast.makeText(getActivity(), StringUtil.isValid(model.getMessage()) ? model.getMessage() : "异常错误", Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFinalize(String exp) {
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


		amend_Btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseModel model = new BaseModel();
				JSONObject data = new JSONObject();
				String CMob = mCMob.getText().toString();
				String CValidCde = mCaptcha.getText().toString();
				String CNewPwd = mCPwd.getText().toString();
				// Checks run in order and only the first failing one shows a toast. The mobile
				// number is checked only for a minimum length here, not against the pattern used
				// by the code button.
				if (StringUtil.isBlank(CMob)) {
					Toast.makeText(getActivity(), "请输入登录手机号码账号。", Toast.LENGTH_SHORT).show();
				} else if (CMob.length() < 11) {
					Toast.makeText(getActivity(), "手机账号不小于11位。", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isBlank(CValidCde)) {
					Toast.makeText(getActivity(), "请输入验证码。", Toast.LENGTH_SHORT).show();
				} else if (CValidCde.length() < 6) {
					Toast.makeText(getActivity(), "验证码不小于6位。", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isBlank(CNewPwd)) {
					Toast.makeText(getActivity(), "请输入新密码。", Toast.LENGTH_SHORT).show();
				} else if (CNewPwd.length() > 12) {
					Toast.makeText(getActivity(), "新密码长度不大于12位。", Toast.LENGTH_SHORT).show();
				} else {
					data.put("CMob", CMob);
					data.put("CValidCde", CValidCde);
					// Only the encoded form of the new password is placed in the request.
					data.put("CNewPwd", StringUtil.encodeMD5Password(CNewPwd));
					model.setData(data);
					model.setMethod("kdongUserAction.changePasswordByValidCde");
					DataHander.execute(getActivity(), model.toString(), "正在修改...", new DataHander.Callback() {
						@Override
						public void onPostExecute(String result) {
							BaseModel model = new BaseModel(result,getActivity());
							String statusCode = model.getStatusCode();
							if ("0".equals(statusCode)) {
								Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
								// Finishing the host activity leaves login as the screen the user
								// returns to.
								getActivity().finish();
							} else {
								if ("2022".equals(statusCode)) {
									Toast.makeText(getActivity(), "新密码不能和旧密码一样", Toast.LENGTH_SHORT).show();
								} else if ("2018".equals(statusCode)) {
									Toast.makeText(getActivity(), "短信验证码错误", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), StringUtil.isValid(model.getMessage()) ? model.getMessage() : "异常错误", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFinalize(String exp) {
						}
					});
				}
			}
		});

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any running countdown so no further ticks try to update the button once the view
		// is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Restarts the countdown from 60. Cancelling the old timer first keeps two tasks from
	 * decrementing the same counter on a repeated request.
	 */
	private void waitsec() {
		secondsLeft = 60;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Case 1 has no break, so after the timer is cancelled it also runs the case 2
				// code that re-enables the button.
				case 1:
					timer.cancel();
				case 2:
					captcha_btn1.setClickable(true);
					captcha_btn1.setText("重发验证码");
					break;
				case 3:
					captcha_btn1.setText(msg.arg1 + "秒");
					captcha_btn1.setClickable(false);
					break;
				}
				super.handleMessage(msg);
			}
		};
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The first tick runs at once (delay 0): 60 becomes 59 and the button shows "59秒".
				// Tick 60 reaches 0 and re-enables the button, and tick 61 reaches -1 and cancels
				// the timer.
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
		timer.schedule(task, 0, 1000);
	}

	public static ForgetPasswordFragment newInstance() {
		ForgetPasswordFragment fragment = new ForgetPasswordFragment();

		return fragment;
	}
	
	@Override
	public ActionBar configActionBar(Context context, View v) {
		// The home item finishes the hosting activity; other item positions are ignored.
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				if (position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				}
			}
		});
		return mActionBar;
	}
}
