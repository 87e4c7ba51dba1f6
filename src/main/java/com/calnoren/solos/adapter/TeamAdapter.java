/*
 * Lists teams as rows with an order number, name, description, rounded team image, an optional
 * sponsor block and a row of level stars. Rows are reused through a ViewHolder kept in the view's
 * tag, and each bind sets every visibility and star it touches so reused rows keep nothing from
 * before. Images load through the ImageUtil instance for the fragment's activity: options for the
 * team image and options2 for the sponsor image.
 */
package com.calnoren.solos.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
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
import com.calnoren.solos.model.TeamLab;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;

import java.util.List;

public class TeamAdapter extends ArrayAdapter<TeamLab.Team> {
	private static final String TAG = TeamAdapter.class.getSimpleName();
	private Fragment fragment;
	private Activity activity;
	/**
	 * Team images use the photo placeholder for loading, an empty URI and failure, with corners
	 * rounded by 45 dp converted to pixels.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty_photo)
			.showImageForEmptyUri(R.drawable.ic_empty_photo)
			.showImageOnFail(R.drawable.ic_empty_photo).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(45))).build();
	/**
	 * Sponsor images use a separate placeholder and a smaller radius of 10 dp, also converted to
	 * pixels, with the same caching.
	 */
	private DisplayImageOptions options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty_dynamic)
			.showImageForEmptyUri(R.drawable.ic_empty_dynamic)
			.showImageOnFail(R.drawable.ic_empty_dynamic).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(10))).build();

	/**
	 * Both the adapter's context and the activity used for images come from
	 * fragment.getActivity(), so the fragment must be attached first.
	 */
	public TeamAdapter(Fragment fragment, List<TeamLab.Team> list) {
		super(fragment.getActivity(), 0, list);
		this.activity = fragment.getActivity();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		TeamLab.Team team = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_team, null);
			holder.mTeamImg = (ImageView)convertView.findViewById(R.id.team_img);
			holder.mTeamNo = (TextView)convertView.findViewById(R.id.team_no);
			holder.mTeamNme = (TextView)convertView.findViewById(R.id.team_nme);
			holder.mTeamRmk = (TextView)convertView.findViewById(R.id.team_rmk);
			holder.mTeamLevel = (LinearLayout)convertView.findViewById(R.id.team_level);
			holder.mTeamSponsorContain = (LinearLayout)convertView.findViewById(R.id.team_sponsor_contain);
			holder.mTeamSponsorNme = (TextView)convertView.findViewById(R.id.team_sponsor_nme);
			holder.mTeamSponsorImg = (ImageView)convertView.findViewById(R.id.team_sponsor_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Appending "" turns the order number into text whatever its type. A bare int passed to
		// setText would be read as a string resource id.
		holder.mTeamNo.setText(team.getNOrder() + "");
		holder.mTeamNme.setText(team.getCCnm());
		holder.mTeamRmk.setText(team.getCCnt());
		ImageUtil.getInstance(activity).show(team.getCUrl(), holder.mTeamImg, options);
		// The sponsor block appears only when the sponsor name passes StringUtil.isValid. Inside
		// it, the sponsor image is shown and loaded only when its URL is also valid, and is hidden
		// otherwise, so a recycled row does not show a previous sponsor's picture.
		if (StringUtil.isValid(team.getCSponsorNme())) {
			holder.mTeamSponsorNme.setText(team.getCSponsorNme());
			holder.mTeamSponsorContain.setVisibility(View.VISIBLE);
			if (StringUtil.isValid(team.getCSponsorImg())) {
				holder.mTeamSponsorImg.setVisibility(View.VISIBLE);
				ImageUtil.getInstance(activity).show(team.getCSponsorImg(), holder.mTeamSponsorImg, options2);
			} else {
				holder.mTeamSponsorImg.setVisibility(View.GONE);
			}
		} else {
			holder.mTeamSponsorContain.setVisibility(View.GONE);
		}
		// The level must be a decimal string, or parseLong throws.
		long lev = Long.parseLong(team.getCLevel());
		// Every star is set, filled up to the level and empty beyond it, so a recycled row keeps no
		// stars of a higher level.
		for (int k=0;k<holder.mTeamLevel.getChildCount();k++) {
			((ImageView)holder.mTeamLevel.getChildAt(k)).setImageResource(k < lev ? R.drawable.star_blod2 : android.R.drawable.btn_star_big_off); 
		}
		// In the star loop above, level "3" with five star children fills stars 0 to 2 and empties
		// 3 and 4. A level of 0 or less leaves every star empty, and a level above the child count
		// fills them all. Every child of team_level is cast to ImageView, so that layout may hold
		// only image views.
		return convertView;
	}

	/**
	 * Caches a row's views so lookups happen once, when the row is inflated.
	 */
	private static class ViewHolder {
		ImageView mTeamImg;
		TextView mTeamNo;
		TextView mTeamNme;
		TextView mTeamRmk;
		LinearLayout mTeamLevel;
		LinearLayout mTeamSponsorContain;
		TextView mTeamSponsorNme;
		ImageView mTeamSponsorImg;
	}
}
