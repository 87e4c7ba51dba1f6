/*
 * Shows the fragment_team_match_result_detail layout directly in a plain Activity, with no
 * fragment and no intent input.
 */
package com.calnoren.solos.activity.slide;

import android.app.Activity;
import android.os.Bundle;

import com.calnoren.solos.R;

/**
 * 比赛详情
 */
public class ActSS_game_result extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_team_match_result_detail);
	}
	
}
