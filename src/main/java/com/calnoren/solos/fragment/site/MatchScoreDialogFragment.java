/*
 * Shows a dialog for entering the red and blue team scores of one match, which it reads from the
 * fragment arguments. Each score field has a text watcher that writes "0" back whenever the
 * content is not a whole number from 0 to 100. Submit sends both scores, with the match and team
 * ids, through DataHander. On status "0" it sets the match status to "2", reports RESULT_OK to the
 * target fragment and closes. A delayed task raises the keyboard once the view exists, and
 * onDestroyView cancels that task.
 */
package com.calnoren.solos.fragment.site;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.R;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.TeamMatchLab;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;

public class MatchScoreDialogFragment extends DialogFragment {

	public static final String EXTRA_CNT = "com.calnoren.solos.fragment.CCnt";

	private TextView mCancel;
	private EditText mRedScore;
	private EditText mBlueScore;
	private TextView mSubmit;

	/**
	 * Set in onCreate, so it is present before onCreateView builds the submit listener that reads
	 * its ids and later changes its status.
	 */
	private TeamMatchLab.Match match;

	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fails if the fragment has no arguments; newInstance always supplies a bundle holding the
		// match.
		match = (TeamMatchLab.Match) getArguments().getSerializable("match");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The transparent window background lets the inflated layout draw the dialog's visible
		// shape. The title feature is removed before the content view is set, which Android
		// requires.
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_match_score, null);

		mCancel = (TextView) v.findViewById(R.id.team_match_result_cancel);
		mRedScore = (EditText) v.findViewById(R.id.team_match_result_red_score);
		mRedScore.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The field is read again on every edit. "101" fails the range test and "5.5"
				// fails the dot test; both reset to "0" with the 0-100 hint toast. "", "-" or
				// "abc" make parseInt throw and reset silently. Writing "0" fires this watcher
				// again, and "0" passes, so a cleared field shows "0" rather than staying blank.
				String score = mRedScore.getText().toString();
				try {
					if (score.indexOf(".") != -1 || Integer.parseInt(score) < 0 || Integer.parseInt(score) > 100) {
						mRedScore.setText("0");
						Toast.makeText(getActivity(), "请输入0-100间的分数", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					mRedScore.setText("0");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mBlueScore = (EditText) v
				.findViewById(R.id.team_match_result_blue_score);
		mBlueScore.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same rule as the red field: any dotted, out-of-range or unparsable text becomes
				// "0".
				String score = mBlueScore.getText().toString();
				try {
					if (score.indexOf(".") != -1 || Integer.parseInt(score) < 0 || Integer.parseInt(score) > 100) {
						mBlueScore.setText("0");
						Toast.makeText(getActivity(), "请输入0-100间的分数", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					mBlueScore.setText("0");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mSubmit = (TextView) v.findViewById(R.id.team_match_result_submit);

		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MatchScoreDialogFragment.this.dismiss();
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scores are trimmed and sent as strings, not numbers, and both must be non-blank
				// before any request is built.
				String redScore = mRedScore.getText().toString().trim();
				String blueScore = mBlueScore.getText().toString().trim();
				if(StringUtil.isBlank(redScore) || StringUtil.isBlank(blueScore)){
					Toast.makeText(getActivity(), "请同时输入两战队的比分", Toast.LENGTH_SHORT).show();
					return;
				}
				BaseModel model = new BaseModel();
				JSONObject data = new JSONObject();
				data.put("CMatchId", match.getCMatchId());
				data.put("CRedId", match.getCRedId());
				data.put("CBlueId", match.getCBlueId());
				data.put("redScore", redScore);
				data.put("blueScore", blueScore);

				model.setData(data);
				model.setMethod("kdongDynamicBizAction.addCommentReply");

				DataHander.execute(getActivity(), model.toString(), false,
						null, new DataHander.Callback() {

							@Override
							public void onPostExecute(String result) {

								// The raw response is wrapped in a BaseModel to read its status
								// code and message.
								BaseModel model = new BaseModel(result,
										getActivity());
								String statusCode = model.getStatusCode();
								if ("0".equals(statusCode)) {
									// The local match moves to status "2", which the toast
									// describes as waiting for the other team to confirm. This
									// happens before the target is notified, so the caller sees
									// the new status when it refreshes.
									match.setCStatus("2");
									sendResult(Activity.RESULT_OK);
									Toast.makeText(getActivity(), "录入比分成功，等待对方战队确认比分", Toast.LENGTH_SHORT).show();
									MatchScoreDialogFragment.this.dismiss();
								} else if ("2010".equals(statusCode)) {

								} else {
									// For other codes, the server's message is shown only when
									// both the code and the message are valid; otherwise a generic
									// error toast appears.
									if (StringUtil.isValid(statusCode)
											&& StringUtil.isValid(model
													.getMessage())) {
										Toast.makeText(getActivity(),
												model.getMessage(),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getActivity(), "异常错误",
												Toast.LENGTH_SHORT).show();
									}
								}

							}

							@Override
							public void onFinalize(String exp) {

							}
						});
			}
		});

		// The 50 ms delay lets the dialog window attach before the keyboard is requested.
		// toggleSoftInput with HIDE_NOT_ALWAYS shows the keyboard when it is hidden.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mRedScore.setFocusable(true);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 50);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A dialog closed within 50 ms drops its keyboard task.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * The result goes to the fragment set with setTargetFragment, using its request code and no
	 * Intent. Without a target, the result is dropped.
	 */
	private void sendResult(int resultcode) {
		if (getTargetFragment() == null) {
			return;
		}
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultcode, null);
	}

	/**
	 * The match is kept in the arguments, so onCreate reads it back when the system recreates the
	 * fragment.
	 */
	public static MatchScoreDialogFragment newInstance(
			TeamMatchLab.Match match) {

		MatchScoreDialogFragment fragment = new MatchScoreDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable("match", match);
		fragment.setArguments(args);

		return fragment;
	}
}
