/*
 * Lists team matches one per row, showing the site name or a fixed fallback label, start and end
 * times, the team's rounded image and name, the mode, the fee and an optional remark. Rows are
 * reused through a ViewHolder kept in the view's tag. Setup that never changes, such as the
 * remark's text color, is done once at inflation. Images load through the ImageUtil instance for
 * the fragment's activity with the options below.
 */
package com.calnoren.solos.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.model.TeamMatchLab;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.MTextView;

import java.util.List;

public class TeamMatchAdapter extends ArrayAdapter<TeamMatchLab.Match> {
	private static final String TAG = TeamMatchAdapter.class.getSimpleName();
	private Fragment fragment;
	private Activity activity;
	/**
	 * The photo placeholder covers loading, an empty URI and failure. Corners are rounded with a
	 * 30 dp radius converted to pixels, and results are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty_photo)
			.showImageForEmptyUri(R.drawable.ic_empty_photo)
			.showImageOnFail(R.drawable.ic_empty_photo).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(30))).build();

	/**
	 * The adapter's context and the image-loading activity both come from fragment.getActivity(),
	 * so the fragment must be attached when this is called.
	 */
	public TeamMatchAdapter(Fragment fragment, List<TeamMatchLab.Match> list) {
		super(fragment.getActivity(), 0, list);
		this.activity = fragment.getActivity();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		TeamMatchLab.Match match = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_team_match, null);
			holder.mTeamMatchItem = (ImageView)convertView.findViewById(R.id.team_match_item);
			holder.mTeamMatchSiteNme = (TextView)convertView.findViewById(R.id.team_match_site_nme);
			holder.mTeamMatchBgnTm = (TextView)convertView.findViewById(R.id.team_match_bgn_tm);
			holder.mTeamMatchEndTm = (TextView)convertView.findViewById(R.id.team_match_end_tm);
			holder.mTeamMatchRedImg = (ImageView)convertView.findViewById(R.id.team_match_red_img);
			holder.mTeamMatchRedNme = (TextView)convertView.findViewById(R.id.team_match_red_nme);
			holder.mTeamMatchType = (TextView)convertView.findViewById(R.id.team_match_type);
			holder.mTeamMatchFee = (TextView)convertView.findViewById(R.id.team_match_fee);
			holder.mTeamMatchRmkContain = (LinearLayout)convertView.findViewById(R.id.team_match_rmk_contain);
			holder.mTeamMatchRmk = (MTextView)convertView.findViewById(R.id.team_match_rmk);
			// The color is set only when the row is created. It stays on the view when the row is
			// recycled, so later binds need not set it again.
			holder.mTeamMatchRmk.setTextColor(Color.WHITE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.mTeamMatchRedImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Both branches set the text, so a recycled row never keeps a previous match's site name.
		// Names that fail StringUtil.isValid get the fixed fallback label.
		if (StringUtil.isValid(match.getCSiteCnm())) {
			holder.mTeamMatchSiteNme.setText(match.getCSiteCnm());
		} else {
			holder.mTeamMatchSiteNme.setText("自选场地");
		}
		// Both labels are emptied first, so a time that fails to parse leaves no recycled text.
		holder.mTeamMatchBgnTm.setText("");
		holder.mTeamMatchEndTm.setText("");
		try {
			// Both times are shortened to "MM-dd HH:mm". If either parse fails, the remaining
			// fields in this block are skipped.
			holder.mTeamMatchBgnTm.setText(DateUtil.dateToStr(DateUtil.strToDate(match.getTBgnTm(), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
			holder.mTeamMatchEndTm.setText(DateUtil.dateToStr(DateUtil.strToDate(match.getTEndTm(), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		// The image load and the name do not depend on the time parsing above, so they are bound
		// even when a time could not be read.
		ImageUtil.getInstance(activity).show(match.getCUrl(), holder.mTeamMatchRedImg, options);
		holder.mTeamMatchRedNme.setText(match.getCCnm());
		if ("0".equals(match.getCMode())) {
			holder.mTeamMatchType.setText("3V3");
		} else if ("1".equals(match.getCMode())) {
			holder.mTeamMatchType.setText("5V5");
		}
		// Appending "" turns the fee into text whatever its type. A bare int passed to setText
		// would be read as a string resource id.
		holder.mTeamMatchFee.setText(match.getNFee() + "");
		// The remark container is shown only for content that passes StringUtil.isValid, and the
		// text goes through MTextView's setMText. Otherwise the container is hidden, so a recycled
		// row shows no earlier remark.
		if (StringUtil.isValid(match.getCCnt())) {
			holder.mTeamMatchRmkContain.setVisibility(View.VISIBLE);
			holder.mTeamMatchRmk.setMText(match.getCCnt());
		} else {
			holder.mTeamMatchRmkContain.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's views, including the custom MTextView, so lookups happen once per inflated
	 * row.
	 */
	private static class ViewHolder {
		ImageView mTeamMatchItem;
		TextView mTeamMatchSiteNme;
		TextView mTeamMatchBgnTm;
		TextView mTeamMatchEndTm;
		ImageView mTeamMatchRedImg;
		TextView mTeamMatchRedNme;
		TextView mTeamMatchType;
		TextView mTeamMatchFee;
		LinearLayout mTeamMatchRmkContain;
		MTextView mTeamMatchRmk;
	}
}
