package com.calnoren.solos.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;

/**
 * Asks the server for the newest version (kdongBizAction.getVersion: NVersionCode, CVersionName,
 * CDownloadUrl) and offers its download link when it is newer than this app.
 */
public class UpdateManager {

	private Activity mActivity;

	public UpdateManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * A check the user asked for (the only caller passes showTip true): with a progress dialog,
	 * and a notice when the app is up to date or the check fails.
	 */
	public void checkUpdate(boolean showTip) {
		BaseModel model = new BaseModel();
		model.setMethod("kdongBizAction.getVersion");
		DataHander.execute(mActivity, model.toString(), "正在检查更新...", new DataHander.Callback() {

			@Override
			public void onPostExecute(String result) {
				BaseModel model = new BaseModel(result, mActivity);
				JSONObject data = model.getData(JSONObject.class);
				// Both a success status and a non-empty data object are needed. Otherwise the
				// server's message, or a generic notice, is shown.
				if ("0".equals(model.getStatusCode()) && StringUtil.isValid(data)) {
					// getIntValue reads a missing NVersionCode as 0, which never counts as newer.
					if (data.getIntValue("NVersionCode") > getVersionCode()) {
						showDownload(data.getString("CVersionName"), data.getString("CDownloadUrl"));
					} else {
						Toast.makeText(mActivity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity, StringUtil.isValid(model.getMessage()) ? model.getMessage() : "检查更新失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinalize(String exp) {
			}
		});
	}

	private int getVersionCode() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// When the lookup fails this gives 0, so any positive server version counts as newer.
			return 0;
		}
	}

	private void showDownload(String versionName, final String url) {
		new AlertDialog.Builder(mActivity)
				.setTitle("发现新版本")
				.setMessage("新版本 " + StringUtil.valueOf(versionName) + " 已发布，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The link is handed to whatever app handles ACTION_VIEW. The download
						// itself is not done by this app.
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
