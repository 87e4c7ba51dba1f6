/*
 * Shows the comments of one dynamic, looked up by id in the DynamicLab cache, in a pull-to-refresh
 * list, and lets the user post a new comment. getData loads pages of DEFAULT_PAGE_SIZE. Pulling
 * the header reloads from the start and replaces the list; pulling the footer sends the id of the
 * last loaded comment and appends the result. isRefreshing is set before each load and cleared in
 * onFinalize, so pulls made during a load start no second request. A posted comment is added to
 * the top locally and the comment count raised, without reloading. The comment box holds at most
 * 50 characters.
 */
package com.calnoren.solos.fragment.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnoren.solos.R;
import com.calnoren.solos.adapter.CommentAdapter;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.CommentLab;
import com.calnoren.solos.model.DynamicLab;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends Fragment {
	
	private static final String TAG = DynamicFragment.class.getSimpleName();

	/**
	 * Argument key for the dynamic id, stored with putSerializable and read back in onCreate.
	 */
	public static final String EXTRA_DYNAMIC_ID = "com.calnoren.solos.fragment.CDynamicId";
	/**
	 * onActivityResult refreshes the list only for this request code with RESULT_OK.
	 */
	private static final int REQUEST_REPLY = 0;
	private static final int DEFAULT_PAGE_SIZE = 10;

	private EditText mCommentCnt;
	private TextView mCommentBtn;

	private PullToRefreshListView mListView;
	private CommentAdapter adapter;
	private CommentLab mCommentLab;

	private DynamicLab.Dynamic mDynamic;
	
	/**
	 * True while a getData request is in flight; checked by the pull listener.
	 */
	private boolean isRefreshing;
	
	public static DynamicFragment newInstance(String CDynamicId) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_DYNAMIC_ID, CDynamicId);

		DynamicFragment fragment = new DynamicFragment();
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is built over the list mCommentLab.getComments() returns, and every later
		// change made through mCommentLab is followed by notifyDataSetChanged.
		String CDynamicId = (String) getArguments().getSerializable(
				DynamicFragment.EXTRA_DYNAMIC_ID);
		mCommentLab = CommentLab.newInstance(getActivity());
		mDynamic = DynamicLab.getInstance(getActivity()).getDynamic(CDynamicId);

		adapter = new CommentAdapter(this, mCommentLab.getComments(), mDynamic);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dynamic_detail, container, false);
		mListView = (PullToRefreshListView) v
				.findViewById(R.id.list_dynamic_comment);
		mListView.setAdapter(adapter);
		// BOTH enables header and footer pulls; the footer gets the load-more labels.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull during a running load only ends its own indicator. Otherwise the visible
				// header or footer decides between reload and next page.
				if (!isRefreshing) {
					isRefreshing = true;
					if (mListView.isHeaderShown()) {
						getData(true, false);
					} else if (mListView.isFooterShown()) {
						getData(false, false);
					}
				} else {
					mListView.onRefreshComplete();
				}

			}
		});
		
		mCommentCnt = (EditText) v.findViewById(R.id.comment_text);
		mCommentCnt.addTextChangedListener(new TextWatcher() {

			// lastLen is the length of the last text that fit within maxLen.
			private int lastLen = 0;
			private int maxLen = 50;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = mCommentCnt.getText();
		        int len = editable.length();
		      
		        // Over the limit, the text is cut back to its first lastLen characters. For
		        // example, pasting 5 characters at the end of a 50-character text gives 55, which
		        // is cut back to the original 50. setText fires this listener again with a valid
		        // length, and the cursor is clamped to the new end.
		        if(len > maxLen )  
		        {  
		            int selEndIndex = Selection.getSelectionEnd(editable);  
		            String str = editable.toString();  
		            //截取新字符串   
		            String newStr = str.substring(0,lastLen);  
		            mCommentCnt.setText(newStr);  
		            editable = mCommentCnt.getText();  
		          
		            //新字符串的长度   
		            int newLen = editable.length();  
		            //旧光标位置超过字符串长度   
		            if(selEndIndex > newLen)    
		            {    
		                selEndIndex = editable.length();    
		            }    
		            //设置新光标所在的位置   
		            Selection.setSelection(editable, selEndIndex);  
		          
		            Toast.makeText(getActivity(), "评论内容不能超过" + maxLen +"个字", Toast.LENGTH_SHORT).show();
		        }  
		        else
		        {
		        	lastLen = len;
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
		mCommentBtn = (TextView) v.findViewById(R.id.comment_button);
		mCommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed text is both checked and sent, so whitespace alone is rejected.
				final String cnt = mCommentCnt.getText().toString().trim();
				if (StringUtil.isBlank(cnt)) {
					Toast.makeText(getActivity(), "请输入你的神评论",
							Toast.LENGTH_SHORT).show();
				} else {

					BaseModel model = new BaseModel();
					JSONObject data = new JSONObject();

					// The comment is linked to the dynamic through CRelId.
					data.put("CRelId", mDynamic.getCDynamicId());
					data.put("CCnt", cnt);

					model.setData(data);
					model.setMethod("kdongDynamicBizAction.addCommentDynamic");
					DataHander.execute(getActivity(), model.toString(),
							new DataHander.Callback() {

								@Override
								public void onFinalize(String exp) {
								}

								@Override
								public void onPostExecute(String result) {

									BaseModel model = new BaseModel(result,
											getActivity());
									String statusCode = model.getStatusCode();

									if ("0".equals(statusCode)) {

										JSONObject data = model
												.getData(JSONObject.class);

										if (StringUtil.isValid(data)) {

											// On success the count and the list are updated
											// locally without reloading, with the text that was
											// sent.
											mDynamic.setNCommentCount(mDynamic.getNCommentCount() + 1);
											
											// The new comment takes its id and time from the
											// response and the text sent; author name, user id and
											// photo come from Config.
											CommentLab.Comment c = new CommentLab.Comment();
											c.setCCommentId(data.getString("CCommentId"));
											c.setTCrtTm(data.getString("TCrtTm"));
											c.setCCnt(cnt);
											c.setCNickName(Config.getNickName());
											c.setCUserId(Config.getUserId());
											c.setCImgUrl(Config.getPhoto());
											
											mCommentLab.prepend(c);
											adapter.notifyDataSetChanged();
											mCommentCnt.setText("");
											Toast.makeText(getActivity(), "评论成功",
													Toast.LENGTH_SHORT).show();
											
											// Scrolls to the top, where the prepended comment
											// sits.
											mListView.getRefreshableView().setSelection(0);
										}

									} else if ("2010".equals(statusCode)) {

									} else {
										
										if (StringUtil.isValid(statusCode)
												&& StringUtil.isValid(model.getMessage())) {
											
											Toast.makeText(getActivity(),
													model.getMessage(), Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(getActivity(),
													"异常错误",
													Toast.LENGTH_SHORT).show();
										}
									}

								}
							}

					);
				}
			}
		});
		
		// 获取评论列表
		isRefreshing = true;
		// The flag is set before the first load so a pull during it is ignored.
		getData(true, false);
		
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_REPLY) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * showProgress is passed through to DataHander; every call in this class passes false.
	 */
	private void getData(final boolean refresh, boolean showProgress) {

		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();

		List<CommentLab.Comment> lt = mCommentLab.getComments();

		data.put("CDynamicId", mDynamic.getCDynamicId());
		// The paging cursor is null on refresh or when nothing is loaded yet. Otherwise it is the
		// CCommentId of the last loaded comment; with 10 loaded, the 10th comment's id is sent.
		data.put("CCommentId", refresh ? null : (lt.size() > 0 ? lt.get(
				lt.size() - 1).getCCommentId() : null));
		data.put("NPageSize", DEFAULT_PAGE_SIZE);

		model.setData(data);
		model.setMethod("kdongDynamicBizAction.showDynamicReview");
		DataHander.execute(getActivity(), model.toString(), showProgress, null,
				new DataHander.Callback() {

					@Override
					public void onFinalize(String exp) {
						// Clears the guard and ends the pull indicator, which lets the next pull
						// start a load.
						isRefreshing = false;
						mListView.onRefreshComplete();
					}

					@SuppressWarnings({ "unchecked" })
					@Override
					public void onPostExecute(String result) {

						BaseModel model = new BaseModel(result, getActivity());
						String statusCode = model.getStatusCode();

						if ("0".equals(statusCode)) {

							JSONArray data = model
									.getData(JSONArray.class);

							// An empty page leaves the list unchanged; only a load-more says there
							// are no more comments.
							if (StringUtil.isBlank(data)) {

								if (!refresh) {
									Toast.makeText(getActivity(), "没有更多评论",
											Toast.LENGTH_SHORT).show();
								}

							} else {

								if (data.size() > 0) {
									
									List<CommentLab.Comment> list = new ArrayList<CommentLab.Comment>();
									for (int i = 0; i < data.size(); i++) {
										JSONObject dyn = data
												.getJSONObject(i);
										CommentLab.Comment c = BeanUtil.map2Bean(dyn, CommentLab.Comment.class);
										
										// Every comment gets its own reply list, filled from
										// CCommentReplyList when present, so it is never null even
										// without replies.
										List<CommentLab.CommentReply> lt = new ArrayList<CommentLab.CommentReply>();
										c.setCCommentReplyList(lt);
										
										JSONArray cs = (JSONArray) dyn.get("CCommentReplyList");
										if(cs != null && cs.size() > 0) {
											for (int k = 0; k < cs.size(); k++) {
												lt.add(BeanUtil.map2Bean(cs.getJSONObject(k), CommentLab.CommentReply.class));
											}
										}
										
										list.add(c);
									}

									// A refresh replaces the loaded comments; a next page is
									// appended after them.
									if (refresh) {
										mCommentLab.refresh(list);
										adapter.notifyDataSetChanged();
									} else {
										mCommentLab.append(list);
										adapter.notifyDataSetChanged();
									}

								}

							}

						} else if ("2010".equals(statusCode)) {

							// "2010" is treated like an empty page: silent on refresh, a no-more
							// toast on load-more.
							if (!refresh) {
								Toast.makeText(getActivity(), "没有更多评论",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							
							// The server message is shown only when both status and message are
							// valid; otherwise a generic error is shown.
							if (StringUtil.isValid(statusCode)
									&& StringUtil.isValid(model.getMessage())) {
								
								Toast.makeText(getActivity(),
										model.getMessage(), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getActivity(),
										"异常错误",
										Toast.LENGTH_SHORT).show();
							}
						}

					}

				}

		);

	}

}
