/*
 * Shows the fragment_site_order_detail layout directly in a plain Activity, with no fragment and
 * no intent input.
 */
package com.calnoren.solos.activity.slide;

import android.app.Activity;
import android.os.Bundle;

import com.calnoren.solos.R;

/**
 * 订单详情页面
 *
 */
public class ActSS_indent_details extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_site_order_detail); 
	}
	
}
