/*
 * Binds each message to one row with a rounded avatar, nickname, content, shortened update time
 * and a status icon. getView inflates list_item_message only when there is no row to recycle, and
 * keeps the child views in a ViewHolder stored as the row's tag. Later binds of a reused row only
 * refresh its data. The avatar is loaded through the ImageUtil instance for the fragment's
 * activity, using the shared options.
 */
package com.calnoren.solos.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnoren.solos.R;
import com.calnoren.solos.model.MessageLab;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.DensityUtil;
import com.calnoren.solos.util.ImageUtil;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageLab.Message> {
	private static final String TAG = MessageAdapter.class.getSimpleName();
	private Fragment fragment;
	private Activity activity;
	/**
	 * Built once and passed to every avatar load. The same placeholder shows while loading, for an
	 * empty URI and on failure, and loaded bitmaps are cached in memory and on disk. Corners are
	 * rounded with a 30 dp radius, converted to pixels.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty_photo)
			.showImageForEmptyUri(R.drawable.ic_empty_photo)
			.showImageOnFail(R.drawable.ic_empty_photo).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(30))).build();

	/**
	 * The adapter's context and the activity used for image loading both come from
	 * fragment.getActivity(), so the fragment must already be attached when the adapter is built.
	 */
	public MessageAdapter(Fragment fragment, List<MessageLab.Message> list) {
		super(fragment.getActivity(), 0, list);
		this.activity = fragment.getActivity();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MessageLab.Message msg = getItem(position);
		// A null convertView means there is no row to reuse. Otherwise its tag holds the
		// ViewHolder made when that row was first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_message, null);
			holder.messageImg = (ImageView)convertView.findViewById(R.id.message_img);
			holder.messageCnm = (TextView)convertView.findViewById(R.id.message_cnm);
			holder.messageCnt = (TextView)convertView.findViewById(R.id.message_cnt);
			holder.messageTm = (TextView)convertView.findViewById(R.id.message_tm);
			holder.messageStatus = (ImageView)convertView.findViewById(R.id.message_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		ImageUtil.getInstance(activity).show(msg.getCApplyImgUrl(), holder.messageImg, options);
		holder.messageCnm.setText(msg.getCApplyNickName());
		holder.messageCnt.setText(msg.getCCnt());
		try {
			// The server time "yyyy-MM-dd HH:mm:ss" is shown without seconds; "2015-03-01
			// 08:05:30" becomes "2015-03-01 08:05". If parsing fails, the time is left blank.
			holder.messageTm.setText(DateUtil.dateToStr(DateUtil.strToDate(msg.getTUpdTm(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm"));
		} catch (Exception e) {
			holder.messageTm.setText("");
			Log.e(TAG, e.getMessage());
		}
		// The icon is made visible on every bind because the last branch may have hidden it on a
		// recycled row. Status wins over the flag: status "1" shows the agree icon whatever the
		// flag is. Flag "1" shows the read icon only when the status is neither "1" nor "2".
		holder.messageStatus.setVisibility(View.VISIBLE);
		if ("1".equals(msg.getCStatus())) {
			holder.messageStatus.setImageResource(R.drawable.message_agree);
		} else if ("2".equals(msg.getCStatus())) {
			holder.messageStatus.setImageResource(R.drawable.message_refuse);
		} else if ("1".equals(msg.getCFlg())) {
			holder.messageStatus.setImageResource(R.drawable.message_read);
		} else {
			holder.messageStatus.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds a row's child views so findViewById runs only when the row is inflated.
	 */
	private static class ViewHolder {
		private ImageView messageImg;
		private TextView messageCnm;
		private TextView messageCnt;
		private TextView messageTm;
		private ImageView messageStatus;
	}
}
