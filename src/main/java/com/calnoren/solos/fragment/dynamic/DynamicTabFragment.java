/*
 * Shows a pull-to-refresh list of posts backed by the shared DynamicLab store, filtered by the
 * checked tag radio button. With no method it loads the general feed, paging by the id of the last
 * loaded post; with a method from newInstance it calls that server action with page numbers, uses
 * a different title and back icon, and resets the store on destroy. getData builds each request,
 * and its callback replaces or appends the store's list and notifies the adapter, while onFinalize
 * clears isRefreshing and ends the pull animation. The action bar's home item opens the menu or
 * finishes the activity, and its add item opens the publish screen with the checked tag's index.
 */
package com.calnoren.solos.fragment.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.MainActivity;
import com.calnoren.solos.activity.dynamic.DynamicPagerActivity;
import com.calnoren.solos.activity.dynamic.DynamicPublishActivity;
import com.calnoren.solos.adapter.DynamicAdapter;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.DynamicLab;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBarItem;

import java.util.ArrayList;
import java.util.List;

public class DynamicTabFragment extends Fragment implements ActionBar.ActionBarConfig {
	
	public static final String EXTRA_METHOD = "com.calnoren.solos.fragment.method";
	
	private View rootView;
	
	private ActionBar mActionBar;

	private PullToRefreshListView mListView;
	
	private DynamicAdapter adapter;
	
	private DynamicLab mDynamicLab;
	
	/**
	 * Read only in method mode: set to 1 on each refresh and advanced after every request.
	 */
	private int pageNo = 0;
	
	/**
	 * Null or blank selects the general feed; otherwise it is appended to "kdongDynamicBizAction."
	 * as the server action name.
	 */
	private String method;
	
	/**
	 * Stops a second pull from starting a request while one is still running; cleared in
	 * onFinalize.
	 */
	private boolean isRefreshing;
	
	private RadioGroup mRadioGroup;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once and reused when the fragment's view is recreated, keeping
		// the list and its listeners.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tab_dynamic, container, false);
			
			mDynamicLab = DynamicLab.getInstance(getActivity());
			
			// In method mode, saveLast runs on the shared store before its list is handed to the
			// adapter; onDestroy pairs this with reset.
			if(StringUtil.isValid(method)) {
				mDynamicLab.saveLast();
			}
			
			adapter = new DynamicAdapter(this, mDynamicLab.getDynamics());
			
			mActionBar = configActionBar(getActivity(), rootView);
			mActionBar.setTitle(StringUtil.isValid(method) ? "我的动态" : "动态");
			
			mRadioGroup = (RadioGroup) rootView.findViewById(R.id.dynamic_tag);
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any tag change reloads from the first page with a progress indicator.
					getData(true, true);
				}
			});

			mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_dynamic);
			mListView.setAdapter(adapter);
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
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					
					// A pull during a running request is closed at once instead of sending
					// another.
					if(!isRefreshing) {
						isRefreshing = true;
						// Pulling the header reloads from the start; pulling the footer loads the
						// next batch.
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

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions are offset by one for the header row the pull-to-refresh list puts
					// above the items.
					DynamicLab.Dynamic d = adapter.getItem(position-1);
					Intent i = new Intent(getActivity(), DynamicPagerActivity.class);
					i.putExtra("com.calnoren.solos.fragment.CDynamicId", d.getCDynamicId());
					startActivity(i);
				}
			});
			
			// Checking the first button fires the listener above and so performs the first load,
			// provided that button was not already checked.
			mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
		}
		// A view can have only one parent, so the reused root is detached from the old container
		// before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the list so changes made to the shared store elsewhere show on return.
		adapter.notifyDataSetChanged();
	};
	
	@Override
	public void onDestroy() {
		if(StringUtil.isValid(method)) {
			mDynamicLab.reset();
		}
		super.onDestroy();
	}
	
	private void getData(final boolean refresh, boolean showProgress) {
		
		if(refresh) {
			pageNo = 1;
		}
		
		String tagValue = null;
		RadioButton radioButton = (RadioButton) mRadioGroup.findViewById(mRadioGroup
				.getCheckedRadioButtonId());
		if (radioButton != null) {
			String tag = radioButton.getText().toString();
			// Maps the button text to tag code "0" to "3"; each test is whether the label ends
			// with the button's text, and text matching none leaves tagValue null, which is sent
			// as is.
			if ("吐槽".endsWith(tag)) {
				tagValue = "0";
			} else if ("装备".endsWith(tag)) {
				tagValue = "1";
			} else if ("技术".endsWith(tag)) {
				tagValue = "2";
			} else if ("情感".endsWith(tag)) {
				tagValue = "3";
			}
		}
		
		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();
		List<DynamicLab.Dynamic> lt = mDynamicLab.getDynamics();
		// Example: a refresh sends null; loading more with 10 posts loaded sends the 10th post's
		// id; an empty list sends null.
		data.put("CDynamicId", refresh ? null : (lt.size() > 0 ? lt.get(lt.size() - 1).getCDynamicId() : null));
		data.put("CTag", tagValue);
		data.put("CType", "1");
		if(StringUtil.isValid(method)) {
			// Post-increment: after a refresh page 1 is sent and pageNo becomes 2, so the next
			// load-more asks for page 2.
			model.setPageNo(pageNo ++);
			model.setPageSize(10);
			model.setMethod("kdongDynamicBizAction." + method);
		} else {
			// The general feed carries its page size inside the data instead of in the model's
			// paging fields.
			data.put("NPageSize", 10);
			model.setMethod("kdongDynamicBizAction.showDynamicListAll");
		}
		model.setData(data);
		DataHander.execute(getActivity(), model.toString(), showProgress, null, new DataHander.Callback(){

			@Override
			public void onPostExecute(String result) {
				BaseModel model = new BaseModel(result, getActivity());
				String statusCode = model.getStatusCode();
				
				if("0".equals(statusCode)) {
					JSONArray data = model.getData(JSONArray.class);
					// An empty result clears the store on refresh, but on load-more only reports
					// that there are no more posts.
					if(StringUtil.isBlank(data)) {
						if(refresh) {
							mDynamicLab.refresh(null);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), "没有更多动态", Toast.LENGTH_SHORT).show();
						}
					} else {
						if(data.size() > 0) {
							List<DynamicLab.Dynamic> list = new ArrayList<DynamicLab.Dynamic>();
							for(int i=0; i<data.size(); i++) {
								JSONObject dyn = data.getJSONObject(i);
								// Each JSON object is mapped field by field into a Dynamic bean.
								DynamicLab.Dynamic d = BeanUtil.map2Bean(dyn, DynamicLab.Dynamic.class);
								list.add(d);
							}
							
							if(refresh) {
								mDynamicLab.refresh(list);
								adapter.notifyDataSetChanged();
							} else {
								mDynamicLab.append(list);
								adapter.notifyDataSetChanged();
							}
						}
					}
				} else if("2010".equals(statusCode)){
					// Status "2010" is handled the same way as an empty result.
					if(refresh) {
						mDynamicLab.refresh(null);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "没有更多动态", Toast.LENGTH_SHORT).show();
					}
				} else {
					if(StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
						Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFinalize(String exp) {
				// Runs when the request finishes, releasing the guard so the next pull can load.
				isRefreshing = false;
				mListView.onRefreshComplete();
			}
			
			
		});
	}
	
	@Override
	public ActionBar configActionBar(Context context, View v) {
		final ActionBar mActionBar = (ActionBar)v.findViewById(R.id.gd_action_bar);
		
		// In method mode the home item shows a back arrow and finishes the activity instead of
		// opening the menu.
		if(StringUtil.isValid(method)) {
			ImageButton back = (ImageButton)mActionBar.findViewById(R.id.gd_action_bar_home_item);
			back.setImageResource(R.drawable.back);
		}
        mActionBar.addItem(ActionBarItem.Type.Add, R.id.action_bar_add);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if(position == ActionBar.HOME_ITEM) {
					if(StringUtil.isBlank(method)) {
						((MainActivity) getActivity()).showMenu(true);
					} else {
						getActivity().finish();
					}
	            } else {
		            ActionBarItem item = mActionBar.getItem(position);
		            switch (item.getItemId()) {
		                case R.id.action_bar_add:
		                	Intent i = new Intent(getActivity(), DynamicPublishActivity.class);
		                	// Sends the checked button's index as text, e.g. "2" for the third
		                	// button, or "-1" when none is checked, since indexOfChild returns -1
		                	// for a null view.
		                	i.putExtra(DynamicPublishActivity.EXTRA_TAG, String.valueOf(mRadioGroup.indexOfChild(mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId()))));
		                	startActivity(i);
		                    break;

		                default:
		                    break;
		            }
	            }
			}
		});
		
		return mActionBar;    
	}
	
	/**
	 * The method is set directly on the field and is not put in the arguments.
	 */
	public static DynamicTabFragment newInstance(String method) {
		DynamicTabFragment fragment = new DynamicTabFragment();
		fragment.method = method;
		return fragment;
	}

}
