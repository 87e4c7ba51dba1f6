/*
 * Shows the user's notifications in a pull-to-refresh list backed by MessageLab, and reloads them
 * from the server on every resume. getData pages by cursor: a refresh asks for the newest page and
 * replaces the lab's list, while a pull-up sends the id of the last loaded message and appends
 * what comes back. Tapping an unread message reports it as read and flags it locally. Rows whose
 * status and type call for a reply get a swipe menu with refuse and agree buttons, and the same
 * test in the disabled listener keeps other rows from swiping. Each choice becomes a server call
 * chosen by message type, and on success the row's flag and status change in place.
 */
package com.calnoren.solos.fragment.slide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.selrorel.swipemenulistview.SwipeMenu;
import com.selrorel.swipemenulistview.SwipeMenuCreator;
import com.selrorel.swipemenulistview.SwipeMenuItem;
import com.selrorel.swipemenulistview.SwipeMenuListView;
import com.selrorel.swipemenulistview.SwipeMenuListView.DisabledListener;
import com.selrorel.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.selrorel.swipemenulistview.SwipeMenuListView.OpenOrCloseListener;
import com.calnoren.solos.R;
import com.calnoren.solos.adapter.MessageAdapter;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.MessageLab;
import com.calnoren.solos.model.MessageLab.Message;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DataHander.Callback;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBar.ActionBarConfig;
import com.calnoren.solos.widget.actionbar.ActionBar.OnActionBarListener;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment implements ActionBarConfig {
	private MessageAdapter adapter;
	private PullToRefreshListView2 mListView;
	private ActionBar mActionBar;
	
	private MessageLab mMessageLab;
	/**
	 * Set when a pull starts a request and cleared in getData's onFinalize; a pull arriving while
	 * it is set is ended without a request.
	 */
	private boolean isRefreshing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new view and adapter are built on each call; the messages themselves live in
		// MessageLab, and onResume fetches them again.
		View rootView = inflater.inflate(R.layout.fragment_message, container, false);
		mMessageLab = MessageLab.getInstance(getActivity());
		adapter = new MessageAdapter(this, mMessageLab.getMessages());
		mActionBar = configActionBar(getActivity(), rootView);
		mActionBar.setTitle("通知中心");
		mListView = (PullToRefreshListView2) rootView.findViewById(R.id.list_message);
		mListView.setAdapter(adapter);
		// BOTH allows pulling down to refresh and pulling up to load more; the (false, true) proxy
		// below relabels only the footer.
		mListView.setMode(Mode.BOTH);
		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_TIME |
						DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull during a running request is ended immediately, so at most one list
				// request is in flight.
				if(!isRefreshing){
					isRefreshing = true;
					if(mListView.isHeaderShown()){
						getData(true, false);
					}else if(mListView.isFooterShown()){
						getData(false, false);
					}
				}else{
					mListView.onRefreshComplete();
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position includes the pull-to-refresh header row, so the message index is
				// one less.
				final Message msg = adapter.getItem(position - 1);
				// Only unread messages (flag "0") are reported. Once the server answers "0", the
				// local flag becomes "1", so tapping the row again sends nothing.
				if("0".equals(msg.getCFlg())){
					BaseModel model = new BaseModel();
					JSONObject data = new JSONObject();
					data.put("CMessageId", msg.getCMessageId());
					model.setData(data);
					model.setMethod("kdongMessageBizAction.updateMessage");
					
					DataHander.execute(getActivity(), model.toString(), new Callback() {
						@Override
						public void onPostExecute(String result) {
							BaseModel model = new BaseModel(result, getActivity());
							String statusCode = model.getStatusCode();
							// Status "2010" is dropped without a toast; only other failures are
							// shown to the user.
							if("0".equals(statusCode)){
								msg.setCFlg("1");
								adapter.notifyDataSetChanged();
							}else if("2010".equals(statusCode)){
								
							}else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
								Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onFinalize(String exp) {}
					});
				}
			}
		});
		// The refreshable view inside the pull-to-refresh wrapper is the SwipeMenuListView, so the
		// swipe menu is configured on it directly.
		SwipeMenuListView listView = (SwipeMenuListView) mListView.getRefreshableView();
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu, int position) {
				// Positions past the end of the lab's list get no items, leaving the menu empty.
				if(position < mMessageLab.getMessages().size()){
					Message msg = mMessageLab.getMessages().get(position);
					String CType = msg.getCType();
					String CStatus = msg.getCStatus();
					// Menus appear only for status "0" with type 1, 4, 5 or 11. Refuse is added
					// first, so it arrives as index 0 in the click listener and agree as index 1.
					if("0".equals(CStatus) && ("1".equals(CType) || "4".equals(CType) || "5".equals(CType) || "11".equals(CType))){
						SwipeMenuItem refuseItem = new SwipeMenuItem(getActivity().getApplicationContext());
						refuseItem.setBackground(new ColorDrawable(Color.rgb(68, 68, 68)));
						refuseItem.setWidth(DensityUtil.dip2px(80));
						refuseItem.setTitle("拒绝");
						refuseItem.setTitleSize(24);
						refuseItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(refuseItem);
						
						SwipeMenuItem agreeItem = new SwipeMenuItem(getActivity().getApplicationContext());
						agreeItem.setBackground(new ColorDrawable(Color.rgb(0, 0, 0)));
						agreeItem.setWidth(DensityUtil.dip2px(80));
						agreeItem.setTitle("同意");
						agreeItem.setTitleSize(24);
						agreeItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(agreeItem);
					}
				}
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, final int index) {
				// Here the position indexes the lab's list directly.
				final Message msg = mMessageLab.getMessages().get(position);
				String CType = msg.getCType();
				BaseModel model = new BaseModel();
				JSONObject data = new JSONObject();
				model.setData(data);
				data.put("CMessageId", msg.getCMessageId());
				// The method and extra fields depend on the button index and the message type.
				// Type 4 sends CType 1 to refuse or 2 to agree, type 5 sends 3 or 4, and types 11
				// to 13 pass their own CType with mrk 2 or 1. Type 1 uses two separate match
				// methods and adds nothing to data.
				switch (index) {
				case 0://点击拒绝
					if("1".equals(CType)){//约球，赛果确认
						model.setMethod("kdongMatchBizAction.refuseShowdown");//赛果确认
					}else if("4".equals(CType)){//约战
						model.setMethod("kdongMessageBizAction.processMessage");
						data.put("CType", "1");
					}else if("5".equals(CType)){//分组登录认证
						model.setMethod("kdongMessageBizAction.processMessage");
						data.put("CType", "3");
					}else if("11".equals(CType) || "12".equals(CType) || "13".equals(CType)){//请假 3种
						model.setMethod("kdongMessageBizAction.ApproveMessage");
						data.put("CType", CType);
						data.put("mrk", "2");
					}
					break;
				case 1://点击同意
					if("1".equals(CType)){//约球，赛果确认
						model.setMethod("kdongMatchBizAction.successShowdown");//赛果确认
					}else if("4".equals(CType)){//约战
						model.setMethod("kdongMessageBizAction.processMessage");
						data.put("CType", "2");
					}else if("5".equals(CType)){//分组登录认证
						model.setMethod("kdongMessageBizAction.processMessage");
						data.put("CType", "4");
					}else if("11".equals(CType) || "12".equals(CType) || "13".equals(CType)){//请假 3种
						model.setMethod("kdongMessageBizAction.ApproveMessage");
						data.put("CType", CType);
						data.put("mrk", "1");
					}
					break;
				default:
					break;
				}
				DataHander.execute(getActivity(), model.toString(), new Callback() {
					@Override
					public void onPostExecute(String result) {
						BaseModel model = new BaseModel(result, getActivity());
						String statusCode = model.getStatusCode();
						// On success the message becomes read and its status is set to "2" after
						// refuse or "1" after agree. Because the status is no longer "0", the
						// disabled listener then reports the row as not swipeable.
						if("0".equals(statusCode)){
							Toast.makeText(getActivity(), "消息发送成功", Toast.LENGTH_SHORT).show();
							msg.setCFlg("1");
							msg.setCStatus(index == 0 ? "2" : "1");
							adapter.notifyDataSetChanged();
						}else if("2010".equals(statusCode)){
							
						}else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
							Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFinalize(String exp) {}
				});
			}
		});
		listView.setDisabledListener(new DisabledListener() {//监视，决定是否可以侧滑
			@Override
			public boolean isDisabled(int position) {
				// Returns false, allowing the swipe, only for rows that pass the same status and
				// type test the menu creator uses; out-of-range positions and null messages stay
				// disabled.
				if(position < mMessageLab.getMessages().size()){
					Message msg = mMessageLab.getMessages().get(position);
					if(null != msg){
						String CStatus = msg.getCStatus();
						String CType = msg.getCType();
						if("0".equals(CStatus) && ("1".equals(CType) || "4".equals(CType) || "5".equals(CType) || "11".equals(CType))){
							return false;
						}
					}
				}
				return true;
			}
		});
		listView.setOnOpenOrCloseListener(new OpenOrCloseListener() {
			//监视侧滑菜单打开或关闭事件
			@Override
			public void isOpen(boolean isOpen) {
			}
		});
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the newest page with the progress indicator, so notifications are
		// current whenever the screen returns to view.
		getData(true, true);
	}
	
	private void getData(final boolean refresh, boolean showProgress) {
		List<Message> ms = mMessageLab.getMessages();
		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();
		data.put("NPageSize", 10);
		// A refresh, or an empty list, sends an empty id. Otherwise the id of the last loaded
		// message is the cursor: with 20 messages loaded, a pull-up sends the 20th message's id
		// and asks for 10 more.
		data.put("CMessageId", refresh || ms.size() <= 0 ? "" : ms.get(ms.size() - 1).getCMessageId());
		model.setData(data);
		model.setMethod("kdongMessageBizAction.showMessageList");
		
		DataHander.execute(getActivity(), model.toString(), showProgress,  null, new Callback() {
			@Override
			public void onPostExecute(String result) {
				BaseModel model = new BaseModel(result, getActivity());
				String statusCode = model.getStatusCode();
				if("0".equals(statusCode)){
					JSONArray data = model.getData(JSONArray.class);
					// An empty answer to a refresh empties the list as well as reporting it. An
					// empty pull-up only reports that nothing more exists and keeps the loaded
					// messages.
					if (StringUtil.isBlank(data)) {
						if(refresh){
							mMessageLab.refresh(null);//清空本地数据
							adapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), "暂无新通知", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), "没有更多通知", Toast.LENGTH_SHORT).show();
						}
					}else if (data.size() > 0) {
						List<Message> list = new ArrayList<Message>();
						for (int i = 0; i < data.size(); i++) {
							JSONObject dyn = data.getJSONObject(i);
							Message d = BeanUtil.map2Bean(dyn, Message.class);
							list.add(d);
						}
						if(refresh){
							mMessageLab.refresh(list);
							adapter.notifyDataSetChanged();
						}else{
							mMessageLab.append(list);
							adapter.notifyDataSetChanged();
						}
					}
				}else if("2010".equals(statusCode)){
					if(refresh){
						mMessageLab.refresh(null);//清空本地数据
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "暂无新通知", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), "没有更多通知", Toast.LENGTH_SHORT).show();
					}
				}else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
					Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFinalize(String exp) {
				// Runs after each request whatever its outcome, so the pull animation always ends
				// and the next pull can start a request.
				isRefreshing = false;
				mListView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public ActionBar configActionBar(Context context, View v) {
		ActionBar mActionBar = (ActionBar)v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new OnActionBarListener(){
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if(position == ActionBar.HOME_ITEM){
					getActivity().finish();
				}
			}
		});
		return mActionBar;
	}
	
	/**
	 * Returns a new instance of MessageFragment.
	 */
	public static MessageFragment newInstance(){
		MessageFragment fragment = new MessageFragment();
		return fragment;
	}
}
