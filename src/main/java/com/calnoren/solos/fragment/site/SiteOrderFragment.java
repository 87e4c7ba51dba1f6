/*
 * Shows seven dates starting today and, for the chosen date, a grid of hourly price cells per
 * site, then turns the cells the user picks into an order handed to PayTypeActivity. newInstance
 * puts the business id and the starting day index in the arguments, onCreate reads them to look up
 * the site, onCreateView builds the date buttons and the submit handler, and onResume clicks the
 * checked date so that createPriceTable loads that day. The static mData and mPointList hold the
 * loaded site array and the selected "row,site" cells, and both the cell taps and the submit
 * handler read them. The four scroll views are paired so the time column follows the grid
 * vertically and the site header follows it horizontally.
 */
package com.calnoren.solos.fragment.site;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.common.PayTypeActivity;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.SiteLab;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.HorizontalScrollViewListener;
import com.calnoren.solos.widget.ScrollViewListener;
import com.calnoren.solos.widget.SyncHorizontalScrollView;
import com.calnoren.solos.widget.SyncScrollView;
import com.calnoren.solos.widget.actionbar.ActionBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both scroll listener interfaces so one callback pair can mirror the scroll views, and
 * ActionBarConfig to wire the back action.
 */
public class SiteOrderFragment extends Fragment implements ScrollViewListener,HorizontalScrollViewListener,ActionBar.ActionBarConfig {
	public static final String EXTRA_WEEK_INDEX = "com.calnoren.solos.fragment.weekIndex";
	public static final String EXTRA_BSN_ID = "com.calnoren.solos.fragment.CBsnId";
	private static final String TAG = SiteOrderFragment.class.getSimpleName();
	private ActionBar mActionBar;
	
	RadioGroup mDateList = null;
	SyncHorizontalScrollView mScrollTop = null;
	SyncScrollView mScrollLeft = null;
	SyncScrollView mScrollRight = null;
	SyncHorizontalScrollView mScrollRightTop = null;
	LinearLayout mSiteList = null;
	LinearLayout mTimeList = null;
	LinearLayout mPriceList = null;
	TextView mSubmit = null;
	TextView mOrderRmk = null;
	
	private SiteLab mSiteLab;
	/**
	 * Index of the date button checked when the view is built, with 0 meaning today; it must lie
	 * in 0..6, the range of the button loop, for a button to be found.
	 */
	int weekIndex;
	private SiteLab.Site mSite;
	/**
	 * Static, so it is shared by every instance; it holds the site array of the last successful
	 * price request, each site with CNo, CNme and an NPriceList of hourly cells, and it is null
	 * while a request is pending.
	 */
	static JSONArray mData ;
	// selected cells as "rowIndex,siteIndex"
	static List<String> mPointList ;
	
	final int dp05 = DensityUtil.dip2px(0.5f);
	final int dp2 = DensityUtil.dip2px(2);
	final int dp4 = DensityUtil.dip2px(4);
	final int dp28 = DensityUtil.dip2px(28);
	final int dp60 = DensityUtil.dip2px(60);
	final int dp80 = DensityUtil.dip2px(80);
	// hour of the first row in the price table
	final int BEGIN_TM = 8;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// The arguments come from newInstance, so the fragment has to be created through it for
		// these reads to work.
		weekIndex = getArguments().getInt(EXTRA_WEEK_INDEX); 
		String CBsnId = getArguments().getString(EXTRA_BSN_ID);  
		mSiteLab = SiteLab.getInstance(getActivity());
		// mSite supplies CBsnId and CCnm for the request and the order, and NNum for the selection
		// limit.
		mSite = mSiteLab.getSite(CBsnId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_site_order, null);
		mActionBar = configActionBar(getActivity(), view);
		mActionBar.setTitle("预订场馆");
		
		mDateList = (RadioGroup)view.findViewById(R.id.dateList);
		mScrollTop = (SyncHorizontalScrollView)view.findViewById(R.id.scrollTop);
		mScrollLeft = (SyncScrollView)view.findViewById(R.id.scrollLeft);
		mScrollRight = (SyncScrollView)view.findViewById(R.id.scrollRight);
		mScrollRightTop = (SyncHorizontalScrollView)view.findViewById(R.id.scrollRightTop);
		mSiteList = (LinearLayout)view.findViewById(R.id.siteList);
		mTimeList = (LinearLayout)view.findViewById(R.id.timeList);
		mPriceList = (LinearLayout)view.findViewById(R.id.priceList);
		mOrderRmk = (TextView)view.findViewById(R.id.site_order_rmk);
		mSubmit = (TextView)view.findViewById(R.id.site_order_sumbit);
		
		// The fragment receives all four scroll callbacks and mirrors each one onto its partner in
		// the onScrollChanged overloads.
		mScrollLeft.setScrollViewListener(this);
		mScrollRight.setScrollViewListener(this);
		mScrollTop.setScrollViewListener(this);
		mScrollRightTop.setScrollViewListener(this);
		mSubmit.setOnClickListener(new View.OnClickListener(){  
            @Override
            public void onClick(View v) {
            	// An order is built only when at least one cell is selected; otherwise a toast
            	// asks the user to choose.
            	if(!StringUtil.isBlank(mPointList)){
					JSONObject order = new JSONObject();
					List<JSONObject> orderDetail = new ArrayList<JSONObject>();
					double amt = 0;
					for(String pos : mPointList){
						// Each entry is "row,site": idx[0] indexes the hour in the site's
						// NPriceList and idx[1] indexes the site in mData.
						String[] idx = pos.split(",");
						JSONObject _site = mData.getJSONObject(Integer.parseInt(idx[1]));
						JSONArray _pl = _site.getJSONArray("NPriceList");
						JSONObject _p = _pl.getJSONObject(Integer.parseInt(idx[0]));
						String NPrice = _p.getString("NPrice");
						JSONObject ord = new JSONObject();
						ord.put("CNo", _site.getString("CNo"));
						ord.put("CNme", _site.getString("CNme"));
						ord.put("CTime", _p.getString("CTime"));
						ord.put("NPrice", NPrice);
						ord.put("NVer", _p.getString("NVer"));
						orderDetail.add(ord);
						amt += Double.parseDouble(NPrice);
					}
					
					// The checked button reads like "今天 05/03" or "周一 05/04", so the text after
					// the first space is the MM/dd part.
					RadioButton radioButton  = (RadioButton)mDateList.findViewById(mDateList.getCheckedRadioButtonId());
					String tm = radioButton.getText().toString();
					tm = tm.substring(tm.indexOf(" ") + 1);
					// A month before the current one is in the next year (late December's range).
					int year = new Date().getYear() + 1900 + (Integer.parseInt(tm.trim().substring(0, 2)) < new Date().getMonth() + 1 ? 1 : 0);
					// Example: in December, a button reading 01/02 gives month 1 < 12, so the next
					// year is used; the string is then reformatted to yyyy-MM-dd and stays in
					// yyyy/MM/dd if parsing throws.
					String TBgnTm = year + "/" + tm;
					try{
						Date d = DateUtil.strToDate(TBgnTm, "yyyy/MM/dd");
						TBgnTm = DateUtil.dateToStr(d, "yyyy-MM-dd");
					}catch(Exception e){
						Log.e(TAG,e.getMessage());
					}
					
					// Summing doubles can leave binary noise, e.g. 0.1 + 0.2 gives
					// 0.30000000000000004, and HALF_UP to two places turns that into 0.3.
					BigDecimal b = new BigDecimal(amt);  
					amt = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
					order.put("CItem", "0");
					order.put("CSiteNme", mSite.getCCnm());
					order.put("CBsnId", mSite.getCBsnId());
					order.put("TBgnTm", TBgnTm);
					order.put("NAmt", amt);
					// No rebate is applied, so the payable amount equals the total.
					order.put("NRebateAmt", "0.00");
					order.put("NPayAmt", amt);
					order.put("CType", "1");
					order.put("orderDetail", orderDetail);  
					
					// The details are sorted by hour so that each site's remark lists its hours in
					// ascending order.
					Object[] os = orderDetail.toArray();
					// fastjson's JSONObject is a Map, so each detail is cast to Map and ordered by
					// CTime parsed as an integer; parsing matters because string order would put
					// "10" before "9".
					Arrays.sort(os,new Comparator() {
						public final int compare(Object c1, Object c2) {
							Map<String, String> m1 = (Map<String, String>) c1;
							Map<String, String> m2 = (Map<String, String>) c2;
							return Integer.parseInt(m1.get("CTime")) - Integer.parseInt(m2.get("CTime"));
						}
					});
					
					// Maps each site name to its remark, built from the sorted details: a site
					// booked at 9 and 8 ends up with "8-9点, 9-10点".
					Map<String,String> m = new HashMap<String,String>();
					for(Object om : os){
						Map<String,String> ord = (Map<String,String>)om;
						String CNme = StringUtil.valueOf(ord.get("CNme"));
						String CTime = StringUtil.valueOf(ord.get("CTime"));
						String n = StringUtil.valueOf(m.get(CNme));
						// A separator is added only once the site already has a remark.
						n += (StringUtil.isValid(n) ? ", " : "");
						m.put(CNme,n + CTime + "-" + (Integer.parseInt(CTime) + 1) + "点");
					}
					order.put("orderDetailRmk", m); 
					
					Intent intent = new Intent(getActivity(), PayTypeActivity.class);
					// The order object goes through the Serializable overload of putExtra, and the
					// payment screen reads it under this key.
					intent.putExtra("com.calnoren.solos.fragment.order", order);
					startActivity(intent);
            	}else{
            		Toast.makeText(getActivity(), "你还没选择场次", Toast.LENGTH_SHORT).show();
            	}
            }
        });
		
		// Indexed by Date.getDay(), where 0 is Sunday.
		String[] arrWeek = {"日 ","一","二","三","四 ","五 ","六 "};
		Date bgn = new Date();
		RadioButton nowDT = null;
		// One button for today and each of the next six days.
		for(int k = 0; k < 7; k++){
			Date date = DateUtil.dateAdd(DateUtil.DATE_TYPE_DAY,bgn,k);
			int m = date.getMonth() + 1;
			int d = date.getDate();
			int w = date.getDay();
			// Zero-padded MM/dd, e.g. month 3 and day 7 give "03/07".
			String dd = (m < 10 ? "0" + m : m) + "/" + (d < 10 ? "0" + d : d);
			RadioButton wk = (RadioButton)LayoutInflater.from(getActivity()).inflate(R.layout.fragment_site_order_week_radiobutton, null);
			wk.setOnClickListener(new View.OnClickListener() {	            
	            @Override
	            public void onClick(View v) {
	            	// The year comes from the button's own date, so, unlike the submit handler, no
	            	// month comparison is needed.
	            	String TBgnTm = (date.getYear() + 1900) + "/" + dd;
					try{
						Date d = DateUtil.strToDate(TBgnTm, "yyyy/MM/dd");
						TBgnTm = DateUtil.dateToStr(d, "yyyy-MM-dd");
					}catch(Exception e){
						Log.e(TAG,e.getMessage());
					}
					createPriceTable(TBgnTm); 
	            }
	        });
			if(k == weekIndex) {
				nowDT = wk;
			}
			if(k == 0){
				wk.setText("今天 " + dd);
			}else{
				wk.setText("周" + arrWeek[w] + " " + dd);
			}
			mDateList.addView(wk);
			
			// A 20-pixel spacer follows each button, so the group holds fourteen children, and
			// only the buttons can be checked.
			TextView tv = new TextView(getActivity());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(20,ViewGroup.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(lp);
			mDateList.addView(tv);
		}
		
		// setChecked does not run the click listener, so the first table load happens in onResume.
		nowDT.setChecked(true);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		RadioButton radioButton  = (RadioButton)mDateList.findViewById(mDateList.getCheckedRadioButtonId());
		// performClick runs the button's listener, so the chosen date's table is requested again
		// on every resume, the first one included.
		radioButton.performClick();
	}
	
	/**
	 * Sends one request for the given yyyy-MM-dd date and rebuilds the site header, the time
	 * column and the price grid when the response arrives.
	 */
	private void createPriceTable(String TBgnTm){
		BaseModel model = new BaseModel();
    	JSONObject data = new JSONObject();
    	data.put("CItem", "0");
    	data.put("CBsnId", mSite.getCBsnId());
    	data.put("TBgnTm", TBgnTm);
    	model.setData(data);
    	model.setMethod("kdongBizAction.getPriceListByDate");
    	// The table and the selection are cleared before the request is sent, so a tap on the old
    	// cells does nothing until the new data arrives.
    	mData = null;
    	mPointList = new ArrayList<String>();
    	mOrderRmk.setText("你还没选择场次");
		DataHander.execute(getActivity(), model.toString(), new DataHander.Callback(){ 
			@Override
			public void onPostExecute(String result) { 
				// The old views are removed only when the response arrives, so they stay visible
				// but inert until then.
				mSiteList.removeAllViews();
				mTimeList.removeAllViews();
				mPriceList.removeAllViews();
				BaseModel model = new BaseModel(result,getActivity()); 
				String statusCode = model.getStatusCode();
				// Only status "0" fills the grid; any other status leaves it empty and mData null.
				if("0".equals(statusCode)){
					mData =  model.getData(JSONArray.class);
					if(StringUtil.isBlank(mData)){
						Toast.makeText(getActivity(), "暂无可订场馆。", Toast.LENGTH_SHORT).show();
					}else{
						LinearLayout.LayoutParams lpSite = new LinearLayout.LayoutParams(dp60,LinearLayout.LayoutParams.WRAP_CONTENT);
						lpSite.rightMargin = dp2; 
				        // Each site becomes a column: a header in mSiteList and one cell in each
				        // row of mPriceList.
				        for(int i = 0; i < mData.size(); i++){
				        	JSONObject site = mData.getJSONObject(i); 
				        	TextView siteCNme = new TextView(getActivity());
				        	siteCNme.setText(site.getString("CNme"));
				        	siteCNme.setLayoutParams(lpSite);
				        	siteCNme.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
				        	siteCNme.setWidth(dp60);
				        	mSiteList.addView(siteCNme);
				        	
				        	JSONArray pl = site.getJSONArray("NPriceList");
				        	LinearLayout.LayoutParams lpTime = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dp28);
				        	lpTime.topMargin = dp2;
				        	LinearLayout.LayoutParams lpPrice = new LinearLayout.LayoutParams(dp60,dp28);
				        	lpPrice.topMargin = dp2;
				        	lpPrice.rightMargin = dp2;
				            // The loop runs one step past the hours so the time column gets a
				            // closing label: 14 prices starting at 8:00 give labels 8:00- through
				            // 22:00-, the last row empty.
				            for(int j = 0; j < pl.size() + 1; j++) { 
				            	// Time labels and row layouts are created only for the first site,
				            	// so every site's NPriceList is expected to be as long as the
				            	// first one's.
				            	if(i == 0){
				            		TextView tm = new TextView(getActivity());
				            		tm.setText(((j + BEGIN_TM)) + ":00-");
				            		tm.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				                    tm.getPaint().setFakeBoldText(true);
				                    tm.setLayoutParams(lpTime);
				                    mTimeList.addView(tm); 

				                    LinearLayout r = new LinearLayout(getActivity());
				                    r.setOrientation(LinearLayout.HORIZONTAL); 
				                    mPriceList.addView(r,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				            	}

				            	if(j < pl.size()){
					            	JSONObject p = pl.getJSONObject(j); 
					            	// Sites are added in order, so cell i of row j is site i at
					            	// hour j; the tap handler relies on this to find bound cells.
					            	LinearLayout row = (LinearLayout)mPriceList.getChildAt(j);
					            	TextView price = new TextView(getActivity());
					            	price.setText("￥"+ p.getString("NPrice"));
					            	price.setTextColor(Color.WHITE);

					            	Calendar calendar = Calendar.getInstance();   
					                // Only today's table compares with the clock: at 14:30, curH
					                // is 14 and rows 0..5 (8:00 to 13:00) are greyed out.
					                int curH = TBgnTm.equals(DateUtil.getSystemDateStr("yyyy-MM-dd")) ? calendar.get(Calendar.HOUR_OF_DAY) : 0;
					                
					                // Hours that have already begun today are greyed out by
					                // comparing with the current hour; on later days none are.
					                if( (j + BEGIN_TM) < curH) {
					                	price.setTextColor(Color.TRANSPARENT);
					                	price.setBackgroundResource(R.drawable.site_order_price_timeout_bg);
					                }else{ 
						                // A cell with any of the three flags set to "1" gets no
						                // listener, so it can never enter mPointList.
						                if("1".equals(p.getString("CLock")) 
						                		|| "1".equals(p.getString("CNetTime"))
						                		|| "1".equals(p.getString("CNowTime"))){ 
						                	price.setBackgroundResource(R.drawable.site_order_price_disable_bg);  
						                }else{
							                price.setBackgroundResource(R.drawable.site_order_price_enable_bg);
							                // The tag records {hour row, site column}, matching
							                // the "row,site" format of mPointList.
							                int[] position = {j,i};
							                price.setTag(position);
							                price.setOnClickListener(new View.OnClickListener() {	            
							                    @Override
							                    public void onClick(View v) {
							                    	// Taps between a new request and its response are
							                    	// ignored, since mPointList was just reset.
							                    	if(mData == null) return;
							                    	int[] position = (int[])v.getTag();
							                    	String ps = position[0] + "," + position[1];
							                		JSONArray pl = mData.getJSONObject(position[1]).getJSONArray("NPriceList");
							                		JSONObject p = pl.getJSONObject(position[0]); 
							                		// CBind lists hours that must be booked together,
							                		// e.g. "10,11"; subtracting BEGIN_TM gives rows 2
							                		// and 3.
							                		String CBind = p.getString("CBind"); 
							                		String[] bd = null;
							                		if(StringUtil.isValid(CBind))
							                				bd = CBind.split(",");
							                		// Tapping a selected bound cell clears its whole
							                		// group, not just the tapped hour.
							                		if(mPointList.contains(ps)){
							                			if(bd != null){
							                				Calendar calendar = Calendar.getInstance();   
											                int curH = TBgnTm.equals(DateUtil.getSystemDateStr("yyyy-MM-dd")) ? calendar.get(Calendar.HOUR_OF_DAY) : 0;
							                				for(String idxs : bd){
							                					int idx = Integer.parseInt(idxs) - BEGIN_TM; 
							                					JSONObject _p = pl.getJSONObject(idx);
							                					// Bound hours that are past or locked are skipped,
							                					// as they were never selected when the group was
							                					// added.
							                					if( (idx + BEGIN_TM) < curH
							                							|| "1".equals(_p.getString("CLock")) 
									                					|| "1".equals(_p.getString("CNetTime"))
									                					|| "1".equals(_p.getString("CNowTime"))
							                							) continue;

							                					mPointList.remove(idx + "," + position[1]);
							                					((LinearLayout)mPriceList.getChildAt(idx)).getChildAt(position[1]).setBackgroundResource(R.drawable.site_order_price_enable_bg);
							                				}
							                			}else{
							                				mPointList.remove(ps);
									                    	v.setBackgroundResource(R.drawable.site_order_price_enable_bg);
							                			}
									                }else{
										                // The limit comes from the site's NNum; 0, including
										                // a blank NNum, means no limit.
										                int max = 0;
										                if(StringUtil.isValid(mSite.getNNum()))
										                	max = Integer.parseInt(mSite.getNNum());
										                
										                if(bd != null){
										                	// Example: with max 4 and 2 cells selected, a group
										                	// of 3 bound hours gives 5 > 4 and is refused; the
										                	// message counts bd.length - 1 because the tapped
										                	// hour is one of them.
										                	if(max > 0 && (mPointList.size() + bd.length) > max ){
										                		Toast.makeText(getActivity(), "本场次绑定了其余" + (bd.length - 1) + "个场次，你本次预订不能超过" + max + "个场次", Toast.LENGTH_SHORT).show();
										                	}else{
										                		Calendar calendar = Calendar.getInstance();   
												                int curH = TBgnTm.equals(DateUtil.getSystemDateStr("yyyy-MM-dd")) ? calendar.get(Calendar.HOUR_OF_DAY) : 0;
										                		for(String idxs : bd){
										                			// The group's available hours are all selected in
										                			// the same column, each cell turning to the selected
										                			// background.
										                			int idx = Integer.parseInt(idxs) - BEGIN_TM;
										                			JSONObject _p = pl.getJSONObject(idx);
								                					if( (idx + BEGIN_TM) < curH
								                							|| "1".equals(_p.getString("CLock")) 
										                					|| "1".equals(_p.getString("CNetTime"))
										                					|| "1".equals(_p.getString("CNowTime"))
								                							) continue;
										                			
											                		mPointList.add(idx + "," + position[1]); 
											                		((LinearLayout)mPriceList.getChildAt(idx)).getChildAt(position[1]).setBackgroundResource(R.drawable.site_order_price_forme_bg);
										                		}
										                	}
										                }else{
											                // A lone cell is refused once the selection already
											                // holds max cells.
											                if(max > 0 && mPointList.size() + 1 > max ){
											                	Toast.makeText(getActivity(), "你本次预订不能超过" + max + "个场次", Toast.LENGTH_SHORT).show();
											                }else{
												                mPointList.add(ps); 
												                v.setBackgroundResource(R.drawable.site_order_price_forme_bg);
											                }
										                }
									                }
							                    	// The total is recomputed from the whole selection
							                    	// after each tap rather than adjusted by the change.
							                    	double pri = 0;
							                    	for(String pos : mPointList){
												    	String[] idx = pos.split(",");
												    	JSONObject _site = mData.getJSONObject(Integer.parseInt(idx[1]));
												    	JSONArray _pl = _site.getJSONArray("NPriceList");
												    	JSONObject _p = _pl.getJSONObject(Integer.parseInt(idx[0]));
												    	String NPrice = _p.getString("NPrice");
												    	pri += Double.parseDouble(NPrice);
												    }
							                    	
							                    	BigDecimal b = new BigDecimal(pri);  
							    					pri = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							                    	// An empty selection shows the prompt again instead
							                    	// of a zero amount.
							                    	if(mPointList.size() > 0 )
							                    		mOrderRmk.setText("订单金额：" + pri + " 元");
							                    	else
							                    		mOrderRmk.setText("你还没选择场次");
							                    }
							                }); 
						                }
					                }
					                
					                price.setGravity(Gravity.CENTER);  
			                    	price.setLayoutParams(lpPrice);
					                row.addView(price); 
				            	}
				            }  
				        }
					}
				}
			}

			@Override
			public void onFinalize(String exp) { 
			}
		});
	}

	@Override
    public void onScrollChanged(SyncScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Vertical pair: the time column and the price grid copy each other's offset.
		if(scrollView == mScrollLeft){
			mScrollRight.scrollTo(x, y);
		}else if(scrollView == mScrollRight){
			mScrollLeft.scrollTo(x, y);
		}
    }


	@Override
	public void onScrollChanged(SyncHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Horizontal pair: the site header and the price grid copy each other's offset.
		if(scrollView == mScrollTop){
			mScrollRightTop.scrollTo(x, y);
		}else if(scrollView == mScrollRightTop){
			mScrollTop.scrollTo(x, y);
		}
    }
	
	@Override
	public ActionBar configActionBar(Context context, View v) {
		// The action bar is part of the fragment's layout, not the activity's.
		final ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// Only the home item is handled; it closes the host activity.
				if (position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				}
			}
		});
		return mActionBar;
	}
	
	/**
	 * Stores both values in the arguments bundle, which onCreate reads back when the fragment is
	 * created.
	 */
	public static SiteOrderFragment newInstance(String CBsnId,int weekIndex) {
		Bundle args = new Bundle();
		args.putString(EXTRA_BSN_ID, CBsnId);
		args.putInt(EXTRA_WEEK_INDEX, weekIndex);
		SiteOrderFragment fragment = new SiteOrderFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
