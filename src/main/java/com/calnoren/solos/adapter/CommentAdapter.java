/*
 * Binds a detail list for one dynamic. List position 0 always renders the dynamic itself as a
 * header row, and every later position renders the comment at that index, so the first element of
 * the backing list is never read. Header and comment rows use different layouts and holders, and a
 * recycled view's row kind is told apart by the class of its tag. Like buttons on both kinds of
 * row post a request through DataHander and, on status "0", flip the local flag and count. The
 * reply button opens a dialog whose result goes back to the hosting fragment under REQUEST_REPLY.
 */
package com.calnoren.solos.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.common.SimpleImageActivity;
import com.calnoren.solos.fragment.dynamic.DynamicReplyDialogFragment;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.CommentLab;
import com.calnoren.solos.model.DynamicLab;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<CommentLab.Comment> {
	private final static String TAG = CommentAdapter.class.getSimpleName();
	
	/**
	 * Request code under which the reply dialog reports back to the hosting fragment through
	 * setTargetFragment.
	 */
	private static final int REQUEST_REPLY = 0;
	
	
	/**
	 * The dynamic shown in the header row. Its like flag and count are changed in place when a
	 * like succeeds, so the object the caller passed in sees the same changes.
	 */
	private DynamicLab.Dynamic mDynamic;
	private Activity activity;
	private Fragment fragment;
	/**
	 * Avatar options shared by header and comment rows: a placeholder while loading, for an empty
	 * URI or on failure, memory and disk caching, and corners rounded by 30 dp converted to
	 * pixels.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_empty_photo)
	.showImageForEmptyUri(R.drawable.ic_empty_photo)
	.showImageOnFail(R.drawable.ic_empty_photo)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(30)))
	.build();

	/**
	 * The activity is taken from the fragment at construction, so the fragment must already be
	 * attached. That activity backs the inflater context, image loading, toasts and the reply
	 * dialog's fragment manager.
	 */
	public CommentAdapter(Fragment fragment, List<CommentLab.Comment> objects, DynamicLab.Dynamic dynamic) {
		super(fragment.getActivity(), 0, objects);
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.mDynamic = dynamic;
	}

	/**
	 * Because no row reports itself as enabled, the list does not treat rows as clickable or
	 * selectable. Taps are handled only by the like, reply and image views inside each row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Position 0 is the header built from mDynamic, not from getItem(0).
		if (position == 0) {
			// 回收的视图是评论项时需要重新创建头部视图
			final HeaderViewHolder holderRef;
			// The adapter reports a single view type, so any recycled row can arrive here. Only a
			// view whose tag is a HeaderViewHolder reaches the cast below.
			if (convertView == null || (convertView.getTag() instanceof ViewHolder)) {
				holderRef = new HeaderViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dynamic_comment_header, null);
				holderRef.photoImageView = (ImageView) convertView.findViewById(R.id.list_item_dynamic_photo);
				holderRef.timeTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_time_text);
				holderRef.nicknameTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_nickname_text);
				holderRef.contentTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_content_text);
				holderRef.browseTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_browse_text);
				holderRef.replyTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_reply_text);
				holderRef.approveLinearLayout = (LinearLayout) convertView.findViewById(R.id.list_item_dynamic_approve);
				holderRef.approveImageView = (ImageView) convertView.findViewById(R.id.list_item_dynamic_approve_img);
				holderRef.approveTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_approve_text);
				holderRef.imageLinearLayout = (LinearLayout) convertView.findViewById(R.id.list_item_dynamic_image);
				convertView.setTag(holderRef);
			} else {
				holderRef = (HeaderViewHolder) convertView.getTag();
			}
			// The listener is set again on each bind so that it captures the holder of the view
			// now in use.
			holderRef.approveLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseModel model = new BaseModel();
					JSONObject dataJson = new JSONObject();
					dataJson.put("CDynamicId", mDynamic.getCDynamicId());
					model.setData(dataJson);
					model.setMethod("kdongDynamicBizAction.pointLike");
					
					DataHander.execute(activity, model.toString(), false, null, new DataHander.Callback() {
						@Override
						public void onPostExecute(String result) {
							BaseModel model = new BaseModel(result, activity);
							String statusCode = model.getStatusCode();
							// Only status "0" changes local state, and the toggle inverts whatever
							// flag is held. For example, flag "1" with 7 likes becomes "0" with 6.
							// The icon and count in this header are updated directly, without a
							// rebind.
							if ("0".equals(statusCode)) {
								if ("1".equals(mDynamic.getCFlg())) {
									mDynamic.setCFlg("0");
									mDynamic.setNCountPointLike(mDynamic.getNCountPointLike() - 1);
									holderRef.approveImageView.setImageResource(R.drawable.approve_nor);
								} else {
									mDynamic.setCFlg("1");
									mDynamic.setNCountPointLike(mDynamic.getNCountPointLike() + 1);
									holderRef.approveImageView.setImageResource(R.drawable.approve_sel);
								}
								holderRef.approveTextView.setText(mDynamic.getNCountPointLike() + "");
							} else if ("2010".equals(statusCode)) {
								
							} else {
								// Any other status shows the server message when both it and the
								// status are valid, and a generic error text otherwise. Status
								// 2010 is left without any feedback.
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
			
			// The name falls back to the user id when the nickname is not valid. The counters
			// below are shown as decimal strings.
			holderRef.nicknameTextView.setText(StringUtil.isValid(mDynamic.getCNickName())? mDynamic.getCNickName() : mDynamic.getCUserId());
			holderRef.contentTextView.setText(mDynamic.getCCnt());
			holderRef.browseTextView.setText(mDynamic.getNBrowseCount() + "");
			holderRef.replyTextView.setText(mDynamic.getNCommentCount() + "");
			holderRef.approveTextView.setText(mDynamic.getNCountPointLike() + "");
			if ("1".equals(mDynamic.getCFlg())) {
				holderRef.approveImageView.setImageResource(R.drawable.approve_sel);
			} else {
				holderRef.approveImageView.setImageResource(R.drawable.approve_nor);
			}
			// The header shows the time since the dynamic's update time, while comment rows use
			// their creation time.
			holderRef.timeTextView.setText(DateUtil.getBeforeNowTime(mDynamic.getTUpdTm()));
			
			ImageUtil.getInstance(activity).show(mDynamic.getCImgUrl(), holderRef.photoImageView, options);
			
			// The image strip reuses existing children. With 5 children left from a recycled
			// header and 3 URLs, the first 3 are rebound and the trailing loop removes the last 2.
			// With 1 child and 3 URLs, 2 new 64 dp square views with an 8 dp right margin are
			// appended.
			int count = holderRef.imageLinearLayout.getChildCount();
			final List<String> urls = mDynamic.getCImgUrls();
			if (urls.size() != 0) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(64), DensityUtil.dip2px(64));
				layoutParams.rightMargin = DensityUtil.dip2px(8);
				
				for (int i = 0; i < urls.size(); i++) {
					ImageView imageView;
					if (count > i) {
						imageView = (ImageView) holderRef.imageLinearLayout.getChildAt(i);
					} else {
						imageView = new ImageView(activity);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holderRef.imageLinearLayout.addView(imageView, layoutParams);
					}
					final int index = i;
					try {
						// Each thumbnail loads its URL with ".sma" appended, while a tap opens
						// SimpleImageActivity with the tapped index and the URLs as stored,
						// without the suffix.
						ImageUtil.getInstance(activity).show(urls.get(i) + ".sma", imageView);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity, SimpleImageActivity.class);
								intent.putExtra("com.calnoren.solos.fragment.image_index", index);
								ArrayList<String> imageUrls = new ArrayList<String>();
								for (Object url : urls) {
									imageUrls.add(url.toString());
								}
								intent.putStringArrayListExtra("com.calnoren.solos.fragment.image_urls", imageUrls);
								activity.startActivity(intent);
							}
						});
					} catch (Exception e) {
						// A failure while loading or wiring one thumbnail is logged, and the loop
						// goes on to the next URL.
						Log.d(TAG, e.getMessage());
					}
				}
				// Removing from the end and re-reading the child count on each pass stops once the
				// strip holds exactly one view per URL.
				for (count = holderRef.imageLinearLayout.getChildCount(); count > urls.size(); count = holderRef.imageLinearLayout.getChildCount()) {
					holderRef.imageLinearLayout.removeViewAt(count - 1);
				}
			} else {
				holderRef.imageLinearLayout.removeAllViews();
			}
		} else {
			final CommentLab.Comment c = getItem(position);
			final ViewHolder holder;
			// Mirror of the header check: a recycled header view is never reused for a comment
			// row.
			if (convertView == null || (convertView.getTag() instanceof HeaderViewHolder)) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dynamic_comment, null);
				holder.photoImageView = (ImageView) convertView.findViewById(R.id.list_item_dynamic_comment_photo);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_comment_time_text);
				holder.nicknameTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_comment_nickname_text);
				holder.contentTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_comment_content_text);
				holder.approveLinearLayout = (LinearLayout) convertView.findViewById(R.id.list_item_dynamic_comment_approve);
				holder.approveImageView = (ImageView) convertView.findViewById(R.id.list_item_dynamic_comment_approve_img);
				holder.approveTextView = (TextView) convertView.findViewById(R.id.list_item_dynamic_comment_approve_text);
				holder.replyBtn = (Button) convertView.findViewById(R.id.list_item_dynamic_comment_reply_button);
				holder.replyLinearLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_commnet_reply_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The dialog receives the comment being replied to. Setting the hosting fragment as
			// its target lets it deliver a result there with REQUEST_REPLY. The activity must be a
			// FragmentActivity for the cast to succeed.
			holder.replyBtn.setOnClickListener(new View.OnClickListener() {
				public static final String DIALOG_REPLY = "reply";
				@Override
				public void onClick(View v) {
					//弹出对话框
					DynamicReplyDialogFragment dialog = DynamicReplyDialogFragment.newInstance(c);
					dialog.setTargetFragment(fragment, REQUEST_REPLY);
					dialog.show(((FragmentActivity)activity).getSupportFragmentManager(), DIALOG_REPLY);
				}
			});
			holder.approveLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseModel model = new BaseModel();
					JSONObject dataJson = new JSONObject();
					// Comment likes use a separate method keyed by the comment id, and they update
					// a different count field from the dynamic's.
					dataJson.put("CCommentId", c.getCCommentId());
					model.setData(dataJson);
					model.setMethod("kdongDynamicBizAction.pointLike4comment");
					
					DataHander.execute(activity, model.toString(), false, null, new DataHander.Callback() {
						@Override
						public void onPostExecute(String result) {
							BaseModel model = new BaseModel(result, activity);
							String statusCode = model.getStatusCode();
							// On success the comment's flag and count are toggled as in the
							// header. For example, flag "0" with 2 likes becomes "1" with 3.
							if ("0".equals(statusCode)) {
								if ("1".equals(c.getCFlg())) {
									c.setCFlg("0");
									c.setNCountPointLike4comm(c.getNCountPointLike4comm() - 1);
								} else {
									c.setCFlg("1");
									c.setNCountPointLike4comm(c.getNCountPointLike4comm() + 1);
								}
								// the row may show another comment by now: rows are bound again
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
			
			holder.nicknameTextView.setText(StringUtil.isValid(c.getCNickName())? c.getCNickName() : c.getCUserId());
			holder.contentTextView.setText(c.getCCnt());
			holder.approveTextView.setText(c.getNCountPointLike4comm() + "");
			if ("1".equals(c.getCFlg())) {
				holder.approveImageView.setImageResource(R.drawable.approve_sel);
			} else {
				holder.approveImageView.setImageResource(R.drawable.approve_nor);
			}
			holder.timeTextView.setText(DateUtil.getBeforeNowTime(c.getTCrtTm()));
			
			ImageUtil.getInstance(activity).show(c.getCImgUrl(), holder.photoImageView, options);
			
			// 处理回复列表
			int count = holder.replyLinearLayout.getChildCount();
			List<CommentLab.CommentReply> cs = c.getCCommentReplyList();
			// Replies are drawn as plain TextViews using the same reuse, append and trim pattern
			// as the image strip. Each one reads "name：content" with a full-width colon, and the
			// block is hidden when isBlank reports no replies.
			if (!StringUtil.isBlank(cs)) {
				holder.replyLinearLayout.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < cs.size(); i++) {
					TextView textView;
					if (count > i) {
						textView = (TextView) holder.replyLinearLayout.getChildAt(i);
					} else {
						textView = new TextView(activity);
						holder.replyLinearLayout.addView(textView, layoutParams);
					}
					textView.setText((StringUtil.isValid(cs.get(i).getCNickName())? cs.get(i).getCNickName() : cs.get(i).getCUserId()) + "：" + cs.get(i).getCCnt());
				}
				for (count = holder.replyLinearLayout.getChildCount(); count > cs.size(); count = holder.replyLinearLayout.getChildCount()) {
					holder.replyLinearLayout.removeViewAt(count - 1);
				}
			} else {
				// Clearing the views before hiding them ensures a recycled row does not keep
				// another comment's replies.
				holder.replyLinearLayout.removeAllViews();
				holder.replyLinearLayout.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Holds the header layout's views so that a recycled header skips the findViewById calls.
	 */
	private static class HeaderViewHolder {
		TextView contentTextView;
		TextView nicknameTextView;
		TextView timeTextView;
		TextView browseTextView;
		TextView replyTextView;
		TextView approveTextView;
		ImageView approveImageView;
		ImageView photoImageView;
		LinearLayout approveLinearLayout;
		LinearLayout imageLinearLayout;
	}
	
	/**
	 * Holds a comment row's views. Its type is also what marks a recycled view as a comment row.
	 */
	private static class ViewHolder {
		TextView contentTextView;
		TextView nicknameTextView;
		TextView timeTextView;
		TextView approveTextView;
		ImageView approveImageView;
		ImageView photoImageView;
		Button replyBtn;
		LinearLayout approveLinearLayout;
		LinearLayout replyLinearLayout;
	}
}
