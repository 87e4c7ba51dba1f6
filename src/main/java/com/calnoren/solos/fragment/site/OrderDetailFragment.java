/*
 * Shows one order, found in the shared OrderLab by the order number argument, as site, identity,
 * date, status and amount fields. It also adds a row for each key/value entry embedded in the
 * order's remark. Cancel and pay buttons appear only while the order is unpaid. Cancel posts to
 * the server, removes the order from OrderLab's list on success and closes the activity. Pay packs
 * the order number, site name, amount and remark details into a JSON map and hands them to
 * PayTypeActivity.
 */
package com.calnoren.solos.fragment.site;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.common.PayTypeActivity;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.OrderLab;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

public class OrderDetailFragment extends Fragment implements ActionBar.ActionBarConfig {

	private static final String TAG = OrderDetailFragment.class.getSimpleName();

	private TextView mOrderNo;
	private TextView mOrderCode;
	private TextView mOrderDate;
	private TextView mOrderStatus; // 1待支付；2己支付；3己完成；4己取消；5支付过期
	private TextView mOrderAmt;
	private TextView mOrderDisAmt;
	private TextView mOrderReAmt;
	private TextView mOrderPayAmt;
	private TextView mSiteNme;
	private TextView mSiteAddr;
	private TextView mSiteTm;

	private LinearLayout mOrderDetail;

	private LinearLayout mOrderBtnContain;
	private LinearLayout mOrderCancelBtn;
	private LinearLayout mOrderPayBtn;
	
	public static final String EXTRA_ORDER_NO = "com.calnoren.solos.fragment.COrderNo";
	
	private ActionBar mActionBar;
	private String COrderNo;
	
	private OrderLab.Order order;
	private OrderLab orderLab;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_site_order_detail,
				container, false);

		// getOrder's result is used without a null check, so the order number must match an order
		// already loaded into OrderLab.
		orderLab = OrderLab.getInstance(getActivity());
		COrderNo = getArguments().getString(EXTRA_ORDER_NO);
		order = orderLab.getOrder(COrderNo);
		
		mActionBar = configActionBar(getActivity(), v);
		mActionBar.setTitle("订单详情");
		
		mSiteNme = (TextView) v.findViewById(R.id.site_detail_nme);
		mSiteAddr = (TextView) v.findViewById(R.id.site_detail_addr);
		mSiteTm = (TextView) v.findViewById(R.id.site_detail_tm);

		mOrderNo = (TextView) v.findViewById(R.id.site_detail_no);
		mOrderCode = (TextView) v.findViewById(R.id.site_detail_code);
		mOrderDate = (TextView) v.findViewById(R.id.site_detail_date);
		mOrderStatus = (TextView) v.findViewById(R.id.site_detail_status);
		mOrderAmt = (TextView) v.findViewById(R.id.site_detail_amt);
		mOrderDisAmt = (TextView) v.findViewById(R.id.site_detail_disamt);
		mOrderReAmt = (TextView) v.findViewById(R.id.site_detail_reamt);
		mOrderPayAmt = (TextView) v.findViewById(R.id.site_detail_payamt);

		mOrderDetail = (LinearLayout) v.findViewById(R.id.site_order_detail);

		mOrderBtnContain = (LinearLayout) v
				.findViewById(R.id.site_detail_btn_contain);
		mOrderCancelBtn = (LinearLayout) v.findViewById(R.id.site_detail_cancel);
		mOrderPayBtn = (LinearLayout) v.findViewById(R.id.site_detail_pay);

		mSiteNme.setText(order.getCCnm());
		mSiteAddr.setText(order.getCAddrTxt());
		// The opening hours are fixed text for every order, not read from the order.
		mSiteTm.setText("8:00 - 24:00");

		mOrderNo.setText(order.getCOrderNo());
		mOrderCode.setText(order.getCPayCode());
		try {
			// Parses the creation time with seconds and shows it without them; a value ending
			// 18:30:45 shows as ending 18:30. A parse failure is only logged, and the date view
			// keeps its layout text.
			mOrderDate.setText(DateUtil.dateToStr(
					DateUtil.strToDate(order.getTCrtTm(),
							"yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm"));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		// A status code outside "1"-"5" leaves the status view unchanged.
		if ("1".equals(order.getCStatus())) {
			mOrderStatus.setText("待支付");
		} else if ("2".equals(order.getCStatus())) {
			mOrderStatus.setText("己支付");
		} else if ("3".equals(order.getCStatus())) {
			mOrderStatus.setText("己完成");
		} else if ("4".equals(order.getCStatus())) {
			mOrderStatus.setText("己取消");
		} else if ("5".equals(order.getCStatus())) {
			mOrderStatus.setText("支付过期");
		}

		// Only status "1" (awaiting payment) shows the cancel and pay buttons; every other status
		// hides the whole container.
		if ("1".equals(order.getCStatus())) {
			mOrderBtnContain.setVisibility(View.VISIBLE);
		} else {
			mOrderBtnContain.setVisibility(View.GONE);
		}

		// The total shows the pay amount with the currency suffix. Discount and refund are always
		// shown as "0元", and the payable field shows the bare amount.
		mOrderAmt.setText(order.getNPayAmt() + "元");
		mOrderDisAmt.setText("0元");
		mOrderReAmt.setText("0元");
		mOrderPayAmt.setText(order.getNPayAmt() + "");

		// Remark holds detail entries as "{key:value;key:value}"
		JSONObject dtl = new JSONObject();
		// Only the text between the first "{" and the first "}" is read. For example, "x{a:1;b:2}"
		// yields a = "1" and b = "2", and a repeated key keeps its last value.
		String rmk = order.getCRmk();
		if (StringUtil.isValid(rmk)) {
			int idx1 = rmk.indexOf("{");
			int idx2 = rmk.indexOf("}");
			if (idx1 != -1 && idx2 != -1) {
				String[] s = rmk.substring(idx1 + 1, idx2).split(";");
				String[] t;
				for (int i = 0; i < s.length; i++) {
					// Each entry is split on ":"; an entry with no ":" is skipped. A value
					// that itself contains ":" keeps only its first part.
					t = s[i].split(":");
					if (t.length > 1) dtl.put(t[0], t[1]);
				}
			}
		}

		// Each parsed key becomes one inflated row appended to mOrderDetail. The row's first child
		// shows the key with a full-width colon, and its second child shows the value.
		if (StringUtil.isValid(dtl)) {
			LinearLayout d;
			for (String k : dtl.keySet()) {
				d = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_site_order_detail_item, null);
				mOrderDetail.addView(d);
				((TextView) d.getChildAt(0)).setText(k + "：");
				((TextView) d.getChildAt(1)).setText(StringUtil.valueOf(dtl
						.get(k)));
			}
		}

		mOrderCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel request sends only the order number.
				BaseModel model = new BaseModel();
				JSONObject data = new JSONObject();
				data.put("COrderNo", order.getCOrderNo());
				model.setMethod("kdongOrderBizAction.cancelOrder");
				model.setData(data);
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
								// On success the order is removed from OrderLab's shared list, so
								// screens reading that list no longer show it, and then the
								// hosting activity closes.
								if ("0".equals(statusCode)) {
									Toast.makeText(getActivity(), "取消订单成功",
											Toast.LENGTH_SHORT).show();
									orderLab.getOrders().remove(order);
									getActivity().finish();
								} else if ("2010".equals(statusCode)) {

								} else {
									// Same fallback as elsewhere: the server message when both
									// code and message are valid, otherwise a generic error.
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
						});
			}
		});

		mOrderPayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The remark is parsed again by the same rule as in onCreateView, so the payment
				// screen gets the entries as a nested object under "orderDetailRmk".
				JSONObject map = new JSONObject();
				JSONObject dtl = new JSONObject();
				
				String rmk = order.getCRmk();
				if (StringUtil.isValid(rmk)) {
					int idx1 = rmk.indexOf("{");
					int idx2 = rmk.indexOf("}");
					if (idx1 != -1 && idx2 != -1) {
						String[] s = rmk.substring(idx1 + 1, idx2).split(";");
						String[] t;
						for (int i = 0; i < s.length; i++) {
							t = s[i].split(":");
							if (t.length > 1) dtl.put(t[0], t[1]);
						}
					}
				}
				
				map.put("COrderNo", order.getCOrderNo());
				map.put("CSiteNme", order.getCCnm());
				map.put("NAmt", order.getNPayAmt());
				map.put("orderDetailRmk", dtl);

				// PayTypeActivity takes over, and finishing this activity keeps the detail page
				// out of the back stack.
				Intent intent = new Intent(getActivity(), PayTypeActivity.class);
				intent.putExtra("com.calnoren.solos.fragment.order", map);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		});

		return v;
	}

	@Override
	public ActionBar configActionBar(Context context, View v) {
		// The action bar is looked up inside the given inflated view, so this must run after the
		// layout is inflated.
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar
				.setOnActionBarListener(new ActionBar.OnActionBarListener() {
					@Override
					public void onActionBarItemClicked(int position) {
						// -1 is the home item
						if (position == ActionBar.HOME_ITEM) {
							getActivity().finish();
						}
					}
				});
		return mActionBar;
	}
	
	/**
	 * The order number is passed as an argument, so a fragment the system recreates still has it.
	 */
	public static OrderDetailFragment newInstance(String COrderNo) {
		Bundle args = new Bundle();
		args.putString(EXTRA_ORDER_NO, COrderNo);
		OrderDetailFragment fragment = new OrderDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

}
