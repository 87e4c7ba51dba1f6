/*
 * Lists orders one per row, showing the number, site name, pay code, creation date, amount, a time
 * difference and a status. A row with status "1" shows a pay container in place of the status
 * label. Tapping the pay button builds a JSON object with the order number, site name, amount and
 * detail pairs parsed from the remark, then starts PayTypeActivity with that object as an extra.
 * Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.calnoren.solos.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.common.PayTypeActivity;
import com.calnoren.solos.model.OrderLab;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.StringUtil;

import java.util.List;

/**
 * 订单列表适配器
 */
public class SiteOrderAdapter extends ArrayAdapter<OrderLab.Order> {
	private static final String TAG = SiteOrderAdapter.class.getSimpleName();
	private Fragment fragment;
	private Activity activity;

	/**
	 * The fragment's activity both backs the adapter's context and launches the payment screen, so
	 * the fragment must be attached when this runs.
	 */
	public SiteOrderAdapter(Fragment fragment, List<OrderLab.Order> list) {
		super(fragment.getActivity(), 0, list);
		this.activity = fragment.getActivity();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final OrderLab.Order d = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_order, null);
			holder.orderNo = (TextView)convertView.findViewById(R.id.order_no);
			holder.orderNme = (TextView)convertView.findViewById(R.id.order_nme);
			holder.orderItem = (TextView)convertView.findViewById(R.id.order_item);
			holder.orderCode = (TextView)convertView.findViewById(R.id.order_code);
			holder.orderDate = (TextView)convertView.findViewById(R.id.order_date);
			holder.orderAmt = (TextView)convertView.findViewById(R.id.order_amt);
			holder.orderTm  = (TextView)convertView.findViewById(R.id.order_tm);
			holder.orderStatus = (TextView)convertView.findViewById(R.id.order_status);
			holder.orderPayContain = (LinearLayout)convertView.findViewById(R.id.order_pay_contain);
			holder.orderPay = (TextView)convertView.findViewById(R.id.order_pay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// A new listener is set on every bind, so a recycled row's pay button acts on the order
		// now at this position rather than the one it showed before. d is final so the anonymous
		// class can capture it.
		holder.orderPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject order = new JSONObject();
				JSONObject dtl = new JSONObject();
				String rmk = d.getCRmk();
				// A remark such as "x{a:1;b:2}" becomes detail entries a=1 and b=2, taken from the
				// text between the first "{" and the first "}". A pair without ":" is skipped.
				if (StringUtil.isValid(rmk)) {
					int idx1 = rmk.indexOf("{");
					int idx2 = rmk.indexOf("}");
					// If either brace is missing, no pairs are parsed and the empty dtl object is
					// still put into the order.
					if (idx1 != -1 && idx2 != -1) {
						String[] s = rmk.substring(idx1+1, idx2).split(";");
						for (int i=0;i<s.length;++i) {
							String[] t = s[i].split(":");
							// Only the first two parts of a pair are used: "a:1:2" stores a=1. A
							// later pair with the same key overwrites an earlier one.
							if (t.length > 1) dtl.put(t[0], t[1]);
						}
					}
				}
				order.put("COrderNo", d.getCOrderNo());
				order.put("CSiteNme", d.getCCnm());
				// Double.valueOf makes NAmt a Double object in the JSON, whatever form the pay
				// amount has.
				order.put("NAmt", Double.valueOf(d.getNPayAmt()));
				order.put("orderDetailRmk", dtl);
				Intent intent = new Intent(activity, PayTypeActivity.class);
				// The JSONObject is passed as a Serializable extra under this key, and the payment
				// screen is started from the fragment's activity.
				intent.putExtra("com.calnoren.solos.fragment.order", order);
				activity.startActivity(intent);
			}
		});
		holder.orderNo.setText(d.getCOrderNo());
		holder.orderNme.setText(d.getCCnm());
		holder.orderCode.setText(d.getCPayCode());
		try {
			// The creation time is cut to month, day, hour and minute: "2015-03-01 08:05:30" shows
			// as "03-01 08:05". If parsing throws, the error is logged and the date is blanked.
			holder.orderDate.setText(DateUtil.dateToStr(DateUtil.strToDate(d.getTCrtTm(), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			holder.orderDate.setText("");
		}
		holder.orderAmt.setText(d.getNPayAmt() + "");
		holder.orderTm.setText(d.getTimeDifference() + "");
		// Status "1" hides the status label and shows the pay container. Statuses "2" to "5" each
		// set their label text, and the check below shows the label and hides the pay container,
		// undoing the pending layout on a recycled row.
		if ("1".equals(d.getCStatus())) {
			holder.orderStatus.setText("待支付");
			holder.orderStatus.setVisibility(View.GONE);
			holder.orderPayContain.setVisibility(View.VISIBLE);
		} else if ("2".equals(d.getCStatus())) {
			holder.orderStatus.setText("己支付");
		} else if ("3".equals(d.getCStatus())) {
			holder.orderStatus.setText("己完成");
		} else if ("4".equals(d.getCStatus())) {
			holder.orderStatus.setText("己取消");
		} else if ("5".equals(d.getCStatus())) {
			holder.orderStatus.setText("支付过期");
		}
		if ("2".equals(d.getCStatus()) || "3".equals(d.getCStatus()) || "4".equals(d.getCStatus()) || "5".equals(d.getCStatus())) {
			holder.orderStatus.setVisibility(View.VISIBLE);
			holder.orderPayContain.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView orderNo;
		private TextView orderNme;
		private TextView orderItem;
		private TextView orderCode;
		private TextView orderDate;
		private TextView orderAmt;
		private TextView orderTm;
		private TextView orderStatus;
		private LinearLayout orderPayContain;
		private TextView orderPay;
	}
}
