/*
 * Shows the user's own orders in a pull-to-refresh list, filtered by the status picked in a radio
 * group, and lets unpaid orders be cancelled by swiping. Every load goes through getData. It turns
 * the checked button's label into a status code and sends a getMyOrder request for the page held
 * in pageNo. On success it either replaces or extends the order list held by the shared OrderLab,
 * then notifies the adapter. The adapter, the swipe menu, the disabled-swipe check and the cancel
 * handler all read that same OrderLab list by position. Loads start from onResume, from a tab
 * change, and from pulling the header (refresh) or the footer (next page).
 */
package com.calnoren.solos.fragment.site;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.selrorel.swipemenulistview.SwipeMenu;
import com.selrorel.swipemenulistview.SwipeMenuCreator;
import com.selrorel.swipemenulistview.SwipeMenuItem;
import com.selrorel.swipemenulistview.SwipeMenuListView;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.site.OrderDetailActivity;
import com.calnoren.solos.adapter.SiteOrderAdapter;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.OrderLab;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 个人订单
 */
public class OrderForMeFragment extends Fragment implements ActionBar.ActionBarConfig {   
    public static final String EXTRA_METHOD =
            "com.calnoren.solos.fragment.method";
    
    private PullToRefreshListView2 mListView;
    private ActionBar mActionBar;
    /**
     * Set when a pull gesture starts a load and cleared in the onFinalize of every getData
     * request; while it is set, a further pull is closed at once without sending a request.
     */
    private boolean isRefreshing;
    private SiteOrderAdapter adapter;
    private RadioGroup mRadioGroup;
    /**
     * Shared order store whose list backs the adapter; getData refreshes or appends to it, and the
     * click, swipe and cancel handlers read from it by position.
     */
    private OrderLab mOrderLab;
    /**
     * Holds the page number for the next request; getData sends it and then increments it, so
     * after a refresh sends page 1 the next load-more sends page 2. A failed load-more steps it back.
     */
    private int pageNo = 0;
    
    /**
     * Converts density-independent pixels to pixels for the current screen and truncates toward
     * zero; for example, 50 dp at density 2.0 gives 100 px.
     */
    private int dp2px(int dp) {  
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,  
                getResources().getDisplayMetrics());  
    }
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);  
        // The adapter receives OrderLab's order list, and later loads change the screen only
        // through OrderLab refresh or append followed by notifyDataSetChanged.
        mOrderLab = OrderLab.getInstance(getActivity());
        adapter = new SiteOrderAdapter(this, mOrderLab.getOrders());
        mActionBar = configActionBar(getActivity(), rootView);
        mActionBar.setTitle("订单管理");
        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.dynamic_tag);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any tab change reloads from page one with the mask shown, because getData reads
                // the status filter from whichever button is checked.
                getData(true, true);
            }
        });
        mListView = (PullToRefreshListView2) rootView.findViewById(R.id.list_order);
        mListView.setAdapter(adapter);
        // BOTH allows a pull-down on the header for a refresh and a pull-up on the footer for the
        // next page; the two calls below set only the footer's labels.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
        mListView.setScrollingWhileRefreshingEnabled(false);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {                 
                // Stamps the loading header with the current date and time in abbreviated form
                // before the load starts.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);              
                // A pull that arrives while a pulled load is still running only closes the
                // indicator, so two pulled page requests cannot overlap and advance pageNo twice.
                if (!isRefreshing) {
                    isRefreshing = true;
                    // The end that was pulled decides the kind of load: the header resets to page
                    // one and replaces the list, the footer requests the page in pageNo and
                    // appends it; neither shows the mask.
                    if (mListView.isHeaderShown()) {
                        getData(true , false);
                    } else if (mListView.isFooterShown()) {
                        getData(false, false);
                    }                    
                } else {
                    mListView.onRefreshComplete();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                
                // The click position counts one row ahead of the adapter, so one is subtracted
                // before the order is looked up.
                OrderLab.Order order = adapter.getItem(position-1);                
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // Only the order number is passed, under this extra key, to the detail screen.
                intent.putExtra("com.calnoren.solos.fragment.COrderNo",
                		order.getCOrderNo());
                getActivity().startActivity(intent);
            }
        });  
        SwipeMenuListView listView = (SwipeMenuListView) mListView.getRefreshableView();
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int pos) {
                // Builds each row's menu. Only orders with status "1" get the single cancel item,
                // so index 0 is the only index the click listener can receive; every other row
                // gets an empty menu.
                OrderLab.Order order = mOrderLab.getOrders().get(pos);
                String CStatus = order.getCStatus();
                if ("1".equals(CStatus)) {
	                // create "open" item
	                SwipeMenuItem openItem = new SwipeMenuItem(
	                        getActivity().getApplicationContext());
	                // set item background
	                openItem.setBackground(new ColorDrawable(Color.rgb(0xE6, 0xE6,
	                        0xE6)));
	                // set item width
	                openItem.setWidth(dp2px(50));
	                // set item title
	                openItem.setTitle("取消订单");
	                // set item title fontsize
	                openItem.setTitleSize(24);
	                // set item title font color
	                openItem.setTitleColor(0xFF606060);                
	                // add to menu
	                menu.addMenuItem(openItem);
                }
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {                
                switch (index) {
                    case 0:
                        BaseModel model = new BaseModel();
                        // The order number is read at click time from the swiped position and kept
                        // in data, which the callback later uses to find the same order again.
                        JSONObject data = new JSONObject();
                        data.put("COrderNo",
                                mOrderLab.getOrders().get(position).getCOrderNo());
                        model.setMethod("kdongOrderBizAction.cancelOrder");
                        model.setData(data);
                        DataHander.execute(getActivity(), model.toString(), new DataHander.Callback() {
                            @Override
                            public void onPostExecute(String result) {
                                BaseModel model = new BaseModel(result, getActivity());
                                String statusCode = model.getStatusCode();
                                // Status "0" means the cancel succeeded and "2010" is ignored. Any
                                // other reply shows the server message when both the code and the
                                // message are valid, or a generic error toast otherwise.
                                if ("0".equals(statusCode)) {
                                    // Removes the cancelled order by its number, which holds even if
                                    // the list was reloaded while the cancel request was running.
                                    mOrderLab.getOrders().remove(mOrderLab.getOrder(data.getString("COrderNo")));
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(), "取消订单成功", Toast.LENGTH_SHORT).show(); 
                                } else if ("2010".equals(statusCode)) {
                                    
                                } else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())){
                                    Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();                   
                                } else {
                                    Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();                    
                                }
                            }
                            @Override
                            public void onFinalize(String exp) {
                                
                            }
                        });
                        break;
                }
            }
        });
        
        listView.setDisabledListener(new SwipeMenuListView.DisabledListener() {

            @Override
            public boolean isDisabled(int pos) {
                // Swiping is disabled for every order whose status is not "1", the same rows that
                // got no menu item; a null entry leaves swiping enabled.
                boolean isDisabled = false;
                OrderLab.Order o = mOrderLab.getOrders().get(pos);
                if (o != null) {
                    String CStatus = o.getCStatus();
                    if (!"1".equals(CStatus)) {
                        isDisabled = true;
                    }
                }
                return isDisabled;
            }

        });
        // set SwipeListener
        listView.setOnOpenOrCloseListener(new SwipeMenuListView.OpenOrCloseListener(){

            @Override
            public void isOpen(boolean flag){

            }

        });
        // Checking the first tab fires the change listener whenever it changes the selection, and
        // that starts a page-one load; onResume then starts another.
        mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
        return rootView;  
    }  
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloads page one with the mask shown each time the fragment resumes.
        getData(true, true);
    }  
    
    /**
     * refresh chooses between replacing the list from page one and appending the page in pageNo;
     * isShowMask is passed straight to DataHander.execute.
     */
    private void getData(final boolean refresh, boolean isShowMask) {
        if (refresh) {
            pageNo = 1;
        }
        // The status filter stays null, and is sent as null, when no button is checked or when the
        // label matches none of the three compared strings.
        String CStatus = null;
        RadioButton radioButton = (RadioButton) mRadioGroup.findViewById(mRadioGroup
                .getCheckedRadioButtonId());        
        if (radioButton != null) {
            String tag = radioButton.getText().toString();            
            if ("未支付".endsWith(tag)) {
                CStatus = "1";
            } else if ("己支付".endsWith(tag)) {
                CStatus = "2";
            } else if ("己完成".endsWith(tag)) {
                CStatus = "3";
            } 
        } 
        final BaseModel model = new BaseModel();
        JSONObject data = new JSONObject();
        data.put("CStatus", CStatus);
        model.setPageNo(pageNo++);
        // Pages hold ten orders each; the end of the data is signalled by blank data or by status
        // 2010, not by a short page.
        model.setPageSize(10);
        model.setMethod("kdongOrderBizAction.getMyOrder");
        model.setData(data);
        DataHander.execute(getActivity(), model.toString(), isShowMask, null,  new DataHander.Callback() {
            public void onPostExecute(String result) {
                BaseModel model = new BaseModel(result, getActivity());
                String statusCode = model.getStatusCode();
                if ("0".equals(statusCode)) {                    
                    JSONArray data = model.getData(JSONArray.class);
                    // On a refresh, blank data clears the list and shows the no-orders toast; on a
                    // load-more it only reports that there are no more, and the orders already
                    // shown stay.
                    if (StringUtil.isBlank(data)) {
                        if (refresh) {
                            mOrderLab.refresh(null);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "暂无订单", Toast.LENGTH_SHORT).show(); 
                        } else {
                            Toast.makeText(getActivity(), "没有更多订单", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (data.size() > 0) {
                            List<OrderLab.Order> list = new ArrayList<OrderLab.Order>();
                            // Each JSON object is mapped onto an Order bean, and the whole page is
                            // collected before OrderLab is touched, so the adapter is notified
                            // once per page.
                            for (int i=0; i<data.size(); i++) {
                                JSONObject dyn = data.getJSONObject(i);
                                OrderLab.Order order = BeanUtil.map2Bean(dyn, OrderLab.Order.class);
                                list.add(order);
                            }
                            if (refresh) {
                                mOrderLab.refresh(list);
                                adapter.notifyDataSetChanged(); 
                            } else {
                                mOrderLab.append(list);
                                adapter.notifyDataSetChanged();
                            }
                            
                        }                                                
                    }                    
                } else if ("2010".equals(statusCode)) {
                    // Status 2010 is handled like blank data: a refresh empties the list, while a
                    // load-more only reports the end.
                    if (refresh) {
                        mOrderLab.refresh(null);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "暂无订单", Toast.LENGTH_SHORT).show(); 
                    } else {
                        Toast.makeText(getActivity(), "没有更多订单", Toast.LENGTH_SHORT).show();
                    }
                } else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())){
                    // A refresh needs no correction here, because the next refresh sets pageNo
                    // back to 1.
                    if (!refresh) pageNo--;
                    Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();                   
                } else {
                    if (!refresh) pageNo--;
                    Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();                    
                }                
            }
            public void onFinalize(String exp) {
                // When exp is not null and the load was a load-more, the counter is also stepped
                // back. In every case the pull lock is released and the indicator closed, even
                // after loads started by onResume or a tab change.
                if (exp != null && !refresh) pageNo--;
                isRefreshing = false;
                mListView.onRefreshComplete();
            }
        });
    }
    
    /**
     * Takes no arguments, since the fragment reads nothing from its arguments.
     */
    public static OrderForMeFragment newInstance() {
        OrderForMeFragment fragment = new OrderForMeFragment();
        return fragment;
    }
    
    @Override
    public ActionBar configActionBar(Context context, View v) {
        // Connects the bar's home item to finishing the hosting activity; clicks on any other item
        // position are ignored.
        ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
        mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            public void onActionBarItemClicked(int position) {
                if (position == ActionBar.HOME_ITEM) {
                    getActivity().finish();
                }
            }
        });
        return mActionBar;
    }
}
