/*
 * Shows an order summary taken from a map and lets the user pay for it through one of two
 * channels. A tap on either pay button carries a channel code, "1" or "2", into the flow. If the
 * order has no order number yet, submitOrder first saves it on the server and keeps the returned
 * number, then calls pay. Otherwise pay is called directly. pay fetches the channel's payment data
 * and hands it to WxPay for "1" or AliPay for "2". The order map and COrderNo are shared between
 * the click handlers and the server callbacks.
 */
package com.calnoren.solos.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.R;
import com.calnoren.solos.common.AliPay;
import com.calnoren.solos.common.WxPay;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBarItem;

import java.util.Map;

/**
 * 支付方式
 */
public class PayTypeFragment extends Fragment implements ActionBar.ActionBarConfig {

	private static final String TAG = PayTypeFragment.class.getSimpleName();
	
	public static final String EXTRA_ORDER = "com.calnoren.solos.fragment.order";
	
	private ActionBar mActionBar;
	
	/**
	 * Raw order fields read by key (COrderNo, CSiteNme, NAmt, orderDetailRmk); the same map is
	 * sent as the request body by submitOrder.
	 */
	private Map order;
	
	private TextView mOrderNo;
	private TextView mOrderNme;
	private TextView mOrderAmt;
	private LinearLayout mOrderDetail;
	private LinearLayout mWxPayBtn;
	private LinearLayout mAliPayBtn;
	
	private LinearLayout mOrderNoContain;
	/**
	 * Order number; a blank value means the order must still be saved. It is set in newInstance
	 * and overwritten by a successful save, so a later tap goes straight to pay.
	 */
	private String COrderNo;
	
	/**
	 * The order must be non-null, since its COrderNo entry is read here through
	 * StringUtil.valueOf.
	 */
	public static PayTypeFragment newInstance(Map order) {
		
		PayTypeFragment fragment = new PayTypeFragment();
		fragment.order = order;
		fragment.COrderNo = StringUtil.valueOf(order.get("COrderNo"));
		
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_paytype, container, false);
		
		mActionBar = configActionBar(getActivity(), v);
		mActionBar.setTitle("订单支付");
		
		mOrderNoContain = (LinearLayout) v.findViewById(R.id.site_order_no_contain);
		mOrderNo = (TextView) v.findViewById(R.id.site_order_no);
		mOrderNme = (TextView) v.findViewById(R.id.site_order_nme);
		mOrderAmt = (TextView) v.findViewById(R.id.site_order_amt);
		mOrderDetail = (LinearLayout) v.findViewById(R.id.site_order_detail);
		mWxPayBtn = (LinearLayout) v.findViewById(R.id.wxPayBtn);
		mAliPayBtn = (LinearLayout) v.findViewById(R.id.aliPayBtn);
		
		// The order number row is shown only for a valid number; otherwise it is hidden and its
		// text cleared.
		if(StringUtil.isValid(COrderNo)) {
			mOrderNoContain.setVisibility(View.VISIBLE);
			mOrderNo.setText(COrderNo);
		} else {
			mOrderNoContain.setVisibility(View.GONE);
			mOrderNo.setText("");
		}
		mOrderNme.setText("solos - "+StringUtil.valueOf(order.get("CSiteNme"))+" - 场馆预订");
		mOrderAmt.setText(StringUtil.valueOf(order.get("NAmt")) + " 元");
		
		// orderDetailRmk is cast unchecked to a string map. Each entry becomes one row, labelled
		// "key：" in the row's first child and holding the value in its second, so the row layout's
		// first two children must be TextViews.
		Map<String, String> dtl = (Map<String, String>) order.get("orderDetailRmk");
        if(StringUtil.isValid(dtl)) {
        	
        	for(String k : dtl.keySet()) {
        		
        		LinearLayout d  = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.fragment_site_order_detail_item, null);
        		mOrderDetail.addView(d);
        		
        		((TextView)d.getChildAt(0)).setText(k + "：");
        		((TextView)d.getChildAt(1)).setText(dtl.get(k));
        	}
        }
		
		// This button's code "1" is also the CMrk sent by pay and selects WxPay there.
		mWxPayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(StringUtil.isBlank(COrderNo)) {
					submitOrder(order, "1");
				} else {
					pay("1", COrderNo);
				}
			}
		});
		// Code "2" selects AliPay in pay.
		mAliPayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(StringUtil.isBlank(COrderNo)) {
					submitOrder(order, "2");
				} else {
					pay("2", COrderNo);
				}
			}
		});
		
		return v;
	}

	/**
	 * Removes orderDetailRmk from the map passed in before sending; callers pass the fragment's
	 * own order, so that entry is gone from it afterwards.
	 */
	private String submitOrder(Map data, final String payType) {
		
		BaseModel model = new BaseModel();
		data.remove("orderDetailRmk");
		model.setData(data);
		model.setMethod("kdongBizAction.saveOrder");
		DataHander.execute(getActivity(), model.toString(),
				new DataHander.Callback() {

					@Override
					public void onFinalize(String exp) {
					}

					@Override
					public void onPostExecute(String result) {

						BaseModel model = new BaseModel(result, getActivity());
						String statusCode = model.getStatusCode();

						// "0" means success; a missing data object or a blank COrderNo in it both
						// end in a retry toast. "2010" is handled silently. Any other status shows
						// the server message when both status and message are valid, and a generic
						// error otherwise.
						if ("0".equals(statusCode)) {

							JSONObject data = model
									.getData(JSONObject.class);

							if (StringUtil.isBlank(data)) {

								Toast.makeText(getActivity(), "生成订单失败，请重试",
										Toast.LENGTH_SHORT).show();

							} else {

								// Keeping the number in the field means a repeated tap after this
								// point skips the save and requests payment only.
								COrderNo = data.getString("COrderNo");
								if(StringUtil.isBlank(COrderNo)) {
									Toast.makeText(getActivity(), "生成订单失败，请重试",
											Toast.LENGTH_SHORT).show();
								} else {
									
									pay(payType, COrderNo);
									
								}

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
		
		return "";
	}

	/**
	 * Sends the order number and the channel as CMrk. PayData is read as a JSON object for "1" and
	 * as a string for "2", and any other code does nothing. A non-"0" status shows no message.
	 */
	private void pay(final String payType, String COrderNo) {
		
		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();

		data.put("COrderNo", COrderNo);
		data.put("CMrk", payType);
		model.setData(data);
		model.setMethod("kdongOrderBizAction.getPayData");
		
		DataHander.execute(getActivity(), model.toString(),
				new DataHander.Callback() {

					@Override
					public void onFinalize(String exp) {
					}

					@Override
					public void onPostExecute(String result) {

						BaseModel model = new BaseModel(result, getActivity());
						String statusCode = model.getStatusCode();

						if ("0".equals(statusCode)) {

							JSONObject data = model
									.getData(JSONObject.class);

							if (StringUtil.isBlank(data)) {

								Toast.makeText(getActivity(), "没有获取到支付数据",
										Toast.LENGTH_SHORT).show();

							} else {

								if("1".equals(payType)) {
									JSONObject payInfo = data.getJSONObject("PayData");
									new WxPay(getActivity()).pay(payInfo);
								} else if("2".equals(payType)) {
									String payInfo = data.getString("PayData");
									new AliPay(getActivity()).checkAndPay(payInfo);
								}
								
							}

						} 

					}
				}

		);
	}
	
	
	/**
	 * The home item and the cancel item both finish the host activity; any other item is ignored.
	 */
	@Override
	public ActionBar configActionBar(Context context, View v) {
		
		final ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {

			@Override
			public void onActionBarItemClicked(int position) {
				
				// -1 表示点击了返回(Home)按钮
				if (position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				} else {
					// The clicked position is mapped to its item so the switch can act on the item
					// id.
					ActionBarItem item = mActionBar.getItem(position);
					switch (item.getItemId()) {
						
						case R.id.action_bar_cancel:
							getActivity().finish();
							break;
							
						default:
							break;
							
					}
				}
			}
		});
		
		return mActionBar;
	}

}
