/*
 * Binds each site to one list row showing a photo, name, area, opening hours, lowest price and
 * distance. Inflated rows are reused through a ViewHolder kept in each row's tag, so getView looks
 * up child views only for new rows. Photos load through the ImageUtil instance for the given
 * activity, with the options below.
 */
package com.calnoren.solos.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calnoren.solos.R;
import com.calnoren.solos.model.SiteLab;
import com.calnoren.solos.util.ImageUtil;

import java.util.List;

public class SiteAdapter extends ArrayAdapter<SiteLab.Site> {
	private static final String TAG = SiteAdapter.class.getSimpleName();
	private Activity activity;
	/**
	 * No displayer is set here, so site photos keep square corners. One site placeholder covers
	 * loading, an empty URI and failure. Results are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty_site)
			.showImageForEmptyUri(R.drawable.ic_empty_site)
			.showImageOnFail(R.drawable.ic_empty_site).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * The activity serves both as the adapter's context and as the argument to
	 * ImageUtil.getInstance.
	 */
	public SiteAdapter(Activity activity, List<SiteLab.Site> objects) {
		super(activity, 0, objects);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SiteLab.Site s = getItem(position);
		// Only a new row is inflated and searched for its views. A recycled row takes its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_site, null);
			holder.photoImageView = (ImageView)convertView.findViewById(R.id.list_item_site_photo_img);
			holder.nameTextView = (TextView)convertView.findViewById(R.id.list_item_site_name_text);
			holder.addressTextView = (TextView)convertView.findViewById(R.id.list_item_site_address_text);
			holder.timeTextView = (TextView)convertView.findViewById(R.id.list_item_site_time_text);
			holder.priceTextView = (TextView)convertView.findViewById(R.id.list_item_site_price_text);
			holder.distanceTextView = (TextView)convertView.findViewById(R.id.list_item_site_distance_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.nameTextView.setText(s.getCCnm());
		holder.addressTextView.setText(s.getArea());
		// Every row gets the same fixed hours text; nothing is read from the site here.
		holder.timeTextView.setText("8:00 - 24:00");
		// Appending "" turns the price and the distance into strings whatever their type. A bare
		// int passed to setText would be read as a string resource id instead.
		holder.priceTextView.setText(s.getNLowPrice() + "");
		holder.distanceTextView.setText(s.getDistance() + "");
		ImageUtil.getInstance(activity).show(s.getCUrl(), holder.photoImageView, options);
		return convertView;
	}

	private static class ViewHolder {
		ImageView photoImageView;
		TextView nameTextView;
		TextView addressTextView;
		TextView timeTextView;
		TextView priceTextView;
		TextView distanceTextView;
	}
}
