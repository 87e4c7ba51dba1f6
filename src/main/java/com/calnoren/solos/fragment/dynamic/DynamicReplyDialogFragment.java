/*
 * Shows a titleless dialog where the user types a reply of up to 30 characters to the comment
 * passed through the arguments. newInstance stores that comment, onCreate reads it back, and
 * onCreateView wires the length guard, cancel and submit. Submit sends the trimmed text and the
 * comment id to the server, and on status "0" adds a local reply to the comment's reply list,
 * reports RESULT_OK to the target fragment and closes. A delayed task brings up the soft keyboard,
 * and onDestroyView cancels it if it has not run yet.
 */
package com.calnoren.solos.fragment.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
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
import com.calnoren.solos.common.Config;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.CommentLab;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;

public class DynamicReplyDialogFragment extends DialogFragment {
	
	public static final String EXTRA_CNT = "com.calnoren.solos.fragment.CCnt";
	public static final String EXTRA_COMMENT = "com.calnoren.solos.fragment.Comment";
	
	private CommentLab.Comment comment;
	
	private TextView mCancel;
	
	private EditText mCnt;
	
	private TextView mSubmit;
	
	/**
	 * Holds the delayed keyboard task so that it can be cancelled as a group when the view goes
	 * away.
	 */
	private final Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance, since otherwise getArguments returns null here.
		comment = (CommentLab.Comment) getArguments().getSerializable(EXTRA_COMMENT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // The transparent window background lets the inflated layout supply the dialog's visible
		 // shape.
		 getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_dynamic_reply, null);
		
		mCancel = (TextView)v.findViewById(R.id.list_item_dynamic_comment_reply_cancel);
		
		mCnt = (EditText)v.findViewById(R.id.list_item_dynamic_comment_reply_cnt);
		
		mCnt.addTextChangedListener(new TextWatcher(){
			// Last accepted length, never above maxLen; the text is cut back to this many
			// characters when an edit overshoots.
			private int lastLen = 0;
			
			private int maxLen = 30;
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable editable = mCnt.getText();  
				int len = editable.length();
				// Example: with 28 characters typed, pasting 5 gives 33, which is over 30, so the
				// text becomes its first 28 characters and the whole paste is dropped, not just
				// the 3 extra. setText fires this listener again with length 28, which takes the
				// else branch.
				if(len > maxLen){  //如果输入的字数超过了限制的大小，则提示用户，并将超出部分去掉  
					int selEndIndex = Selection.getSelectionEnd(editable);  
					String str = editable.toString();  
					//截取新字符串  
					String newStr = str.substring(0,lastLen);
					mCnt.setText(newStr);
					editable = mCnt.getText();  
					//新字符串的长度  
					int newLen = editable.length();
					//旧光标位置超过字符串长度  
					if(selEndIndex > newLen){  
						selEndIndex = editable.length();  
					}
					//设置新光标所在的位置  
					Selection.setSelection(editable, selEndIndex);
					Toast.makeText(getActivity(), "回复内容不能超过"+maxLen+"个字", Toast.LENGTH_SHORT).show();
				} else {
					lastLen = len;
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		
		mSubmit = (TextView)v.findViewById(R.id.list_item_dynamic_comment_reply_submit);
		
		mCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		
		mSubmit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as blank, and the trimmed text is
				// both what is sent and what is shown locally.
				final String cnt = mCnt.getText().toString().trim();
				if(StringUtil.isBlank(cnt)) {
					Toast.makeText(getActivity(), "请输入你的回复", Toast.LENGTH_SHORT).show();
				} else {
					BaseModel model = new BaseModel();
					JSONObject data = new JSONObject();
					data.put("CCommentId", comment.getCCommentId());
					data.put("CCnt", cnt);
					model.setData(data);
					model.setMethod("kdongDynamicBizAction.addCommentReply");
					// No progress indicator is shown, so the dialog stays responsive while the
					// request runs.
					DataHander.execute(getActivity(), model.toString(), false, null, new DataHander.Callback(){

						@Override
						public void onPostExecute(String result) {
							BaseModel model = new BaseModel(result, getActivity());
							String statusCode = model.getStatusCode();
							// "0" is success, "2010" is silently ignored, and any other status
							// shows the server message if both it and the status are present, else
							// a generic error.
							if("0".equals(statusCode)) {
								CommentLab.CommentReply r = new CommentLab.CommentReply();
								r.setCUserId(Config.getUserId());
								r.setCNickName(Config.getNickName());
								r.setCCnt(cnt);
								// Requires the comment to carry a non-null reply list; the new
								// reply uses the current user's id and nickname from Config.
								comment.getCCommentReplyList().add(r);
								// The target is notified before dismiss so it can refresh while
								// this dialog is still attached.
								sendResult(Activity.RESULT_OK);
								Toast.makeText(getActivity(), "回复成功", Toast.LENGTH_SHORT).show();
								dismiss();
							} else if("2010".equals(statusCode)) {
								// no data: nothing to report
							} else {
								if(StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
									Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFinalize(String exp) {}
						
					});
				}
			}
			
		});
		
		// Posted 50 ms later rather than run at once, so the dialog has time to show before the
		// keyboard is toggled on.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mCnt.setFocusable(true);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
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
	
	private void sendResult(int resultCode) {
		// With no target fragment the result is dropped; otherwise the target gets the request
		// code it was registered with and a null Intent.
		if (getTargetFragment() == null)
			return;

		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode,
				null);
	}
	
	public static DynamicReplyDialogFragment newInstance(CommentLab.Comment c) {
		DynamicReplyDialogFragment fragment = new DynamicReplyDialogFragment();
		// The comment goes into the arguments, so it survives recreation and onCreate reads it back.
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_COMMENT, c);
		fragment.setArguments(args);
		return fragment;
	}
	
}
