/*
 * Binds a feed of dynamics, one row per list element. Each row shows the author's avatar and name,
 * the text, the relative update time, browse, comment and like counts, and a strip of image
 * thumbnails. Rows are recycled through a ViewHolder stored as the view tag. Tapping the like area
 * posts a like request through DataHander and, on status "0", flips the dynamic's flag and count
 * in place and rebinds all rows. Tapping a thumbnail opens SimpleImageActivity at that image.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.common.SimpleImageActivity;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.DynamicLab;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends ArrayAdapter<DynamicLab.Dynamic> {
	private static final String TAG = DynamicAdapter.class.getSimpleName();
	
	private Activity activity;
	private Fragment fragment;
	/**
	 * Avatar options: a placeholder while loading, for an empty URI or on failure, memory and disk
	 * caching, and corners rounded by 24 dp converted to pixels.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_empty_photo)
	.showImageForEmptyUri(R.drawable.ic_empty_photo)
	.showImageOnFail(R.drawable.ic_empty_photo)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(24)))
	.build();

	/**
	 * The fragment must be attached, because its activity is read here for the inflater context,
	 * image loading, toasts and starting the image viewer.
	 */
	public DynamicAdapter(Fragment fragment, List<DynamicLab.Dynamic> dynamics) {
		super(fragment.getActivity(), 0, dynamics);
		
		this.activity = fragment.getActivity();
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DynamicLab.Dynamic d = getItem(position);
		final ViewHolder holder;
		// Only one layout is used, so any recycled view is taken to carry a ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dynamic, null);
			holder.photoImageView = (ImageView) convertView.findViewById(R.id.list_item_dynamic_photo);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_time_text);
			holder.nicknameTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_nickname_text);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_content_text);
			holder.browseTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_browse_text);
			holder.replyTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_reply_text);
			holder.approveLinearLayout = (LinearLayout) convertView.findViewById(R.id.list_item_dynamic_approve);
			holder.approveImageView = (ImageView) convertView.findViewById(R.id.list_item_dynamic_approve_img);
			holder.approveTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_approve_text);
			holder.imageLinearLayout = (LinearLayout) convertView.findViewById(R.id.list_item_dynamic_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set on every bind so that it captures the dynamic now shown in this row.
		holder.approveLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseModel model = new BaseModel();
				JSONObject dataJson = new JSONObject();
				dataJson.put("CDynamicId", d.getCDynamicId());
				model.setData(dataJson);
				model.setMethod("kdongDynamicBizAction.pointLike");
				
				DataHander.execute(activity, model.toString(), false, null, new DataHander.Callback() {
					@Override
					public void onPostExecute(String result) {
						BaseModel model = new BaseModel(result, activity);
						String statusCode = model.getStatusCode();
						// Only status "0" changes state: flag "1" with 10 likes becomes "0" with
						// 9, and the reverse adds one. Status 2010 gets no feedback. Any other
						// status shows the server message when it and the status are valid, and a
						// generic error otherwise.
						if ("0".equals(statusCode)) {
							if ("1".equals(d.getCFlg())) {
								d.setCFlg("0");
								d.setNCountPointLike(d.getNCountPointLike() - 1);
							} else {
								d.setCFlg("1");
								d.setNCountPointLike(d.getNCountPointLike() + 1);
							}
							// the row may show another dynamic by now: rows are bound again
							notifyDataSetChanged();
						} else if ("2010".equals(statusCode)) {
							
						} else {
							if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
								Toast.makeText(activity, model.getMessage(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, "异常错误", Toast.LENGTH_SHORT).show();
							}
						}
					}
					@Override
					public void onFinalize(String exp) {}
				});
			}
		});
		
		holder.nicknameTextView.setText(StringUtil.isValid(d.getCNickName())? d.getCNickName() : d.getCUserId());
		// The text is trimmed, and the view is hidden when the text is not valid, so a dynamic
		// without text leaves no blank line.
		if (StringUtil.isValid(d.getCCnt())) {
			holder.contentTextView.setVisibility(View.VISIBLE);
			holder.contentTextView.setText(d.getCCnt().trim());
		} else {
			holder.contentTextView.setVisibility(View.GONE);
		}
		holder.browseTextView.setText(d.getNBrowseCount() + "");
		holder.replyTextView.setText(d.getNCommentCount() + "");
		holder.approveTextView.setText(d.getNCountPointLike() + "");
		if ("1".equals(d.getCFlg())) {
			holder.approveImageView.setImageResource(R.drawable.approve_sel);
		} else {
			holder.approveImageView.setImageResource(R.drawable.approve_nor);
		}
		holder.timeTextView.setText(DateUtil.getBeforeNowTime(d.getTUpdTm()));
		
		ImageUtil.getInstance(activity).show(d.getCImgUrl(), holder.photoImageView, options);
		
		int count = holder.imageLinearLayout.getChildCount();
		final List<String> urls = d.getCImgUrls();
		// A null or empty URL list clears the strip. Otherwise children are reused up to the URL
		// count, new 64 dp square views with an 8 dp right margin are appended, and extras are
		// trimmed from the end. For example, 4 children and 2 URLs leaves 2 children.
		if (urls == null || urls.size() == 0) {
			holder.imageLinearLayout.removeAllViews();
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(64), DensityUtil.dip2px(64));
			layoutParams.rightMargin = DensityUtil.dip2px(8);
			
			for (int i = 0; i < urls.size(); i++) {
				ImageView imageView;
				if (count > i) {
					imageView = (ImageView) holder.imageLinearLayout.getChildAt(i);
				} else {
					imageView = new ImageView(activity);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.imageLinearLayout.addView(imageView, layoutParams);
				}
				final int index = i;
				try {
					// Thumbnails load the URL plus ".sma". The tap handler reads the dynamic's URL
					// list again at click time and passes those plain URLs along with the tapped
					// index.
					ImageUtil.getInstance(activity).show(urls.get(i) + ".sma", imageView);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, SimpleImageActivity.class);
							intent.putExtra("com.calnoren.solos.fragment.image_index", index);
							ArrayList<String> urls = new ArrayList<String>();
							for (Object o : d.getCImgUrls()) {
								urls.add(o.toString());
							}
							intent.putStringArrayListExtra("com.calnoren.solos.fragment.image_urls", urls);
							activity.startActivity(intent);
						}
					});
				} catch (Exception e) {
					// A failure on one image is logged, and the remaining images are still bound.
					Log.d(TAG, e.getMessage());
				}
			}
			for (count = holder.imageLinearLayout.getChildCount(); count > urls.size(); count = holder.imageLinearLayout.getChildCount()) {
				holder.imageLinearLayout.removeViewAt(count - 1);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's views so that recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView contentTextView;
		TextView nicknameTextView;
		TextView addressTextView;
		TextView timeTextView;
		TextView browseTextView;
		TextView replyTextView;
		TextView approveTextView;
		ImageView approveImageView;
		ImageView photoImageView;
		LinearLayout approveLinearLayout;
		LinearLayout imageLinearLayout;
	}
}
