/*
 * Shows the act_ss_compile_data layout in a plain Activity, with no fragment or other logic.
 */
package com.calnoren.solos.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calnoren.solos.R;

public class act_1 extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ss_compile_data);
	}
}
