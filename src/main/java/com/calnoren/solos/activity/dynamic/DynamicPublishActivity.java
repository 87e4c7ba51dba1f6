/*
 * Screen for writing and publishing a post. publish refuses blank text, builds a request with the
 * content, the checked tag's index and CType "1", and sends it through DataHander with a progress
 * dialog. When the reply status is "0", it may put the returned post at the head of DynamicLab and
 * then finishes. Otherwise it shows the server's message or a generic error. The starting screen
 * passes EXTRA_TAG to say which tag its list shows.
 */
package com.calnoren.solos.activity.dynamic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.R;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.DynamicLab;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;

/**
 * 发布动态
 */
public class DynamicPublishActivity extends FragmentActivity implements ActionBar.ActionBarConfig {

	/** The tag code the starting list shows. */
	public static final String EXTRA_TAG = "com.calnoren.solos.fragment.CTag";

	private EditText mCnt;
	private RadioGroup mTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand so the same root view can be given to configActionBar,
		// which finds the action bar inside it.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_dynamic_publish, null);
		setContentView(view);
		configActionBar(this, view).setTitle("发布动态");

		mCnt = (EditText) findViewById(R.id.dynamic_publish_cnt);
		mTag = (RadioGroup) findViewById(R.id.dynamic_publish_tag);
		findViewById(R.id.dynamic_publish_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	private void publish() {
		// Text is trimmed first, so a post of only spaces is refused.
		String cnt = mCnt.getText().toString().trim();
		if (StringUtil.isBlank(cnt)) {
			Toast.makeText(this, "请输入动态内容", Toast.LENGTH_SHORT).show();
			return;
		}
		BaseModel model = new BaseModel();
		JSONObject data = new JSONObject();
		data.put("CCnt", cnt);
		// The tag buttons are in code order: 吐槽 "0", 装备 "1", 技术 "2", 情感 "3", as the list sends CTag.
		final String tag = String.valueOf(mTag.indexOfChild(mTag.findViewById(mTag.getCheckedRadioButtonId())));
		data.put("CTag", tag);
		data.put("CType", "1");
		model.setData(data);
		// The method string names the server action that this request envelope calls.
		model.setMethod("kdongDynamicBizAction.addDynamic");

		DataHander.execute(this, model.toString(), "正在发布...", new DataHander.Callback() {
			@Override
			public void onPostExecute(String result) {
				BaseModel model = new BaseModel(result, DynamicPublishActivity.this);
				String statusCode = model.getStatusCode();
				if ("0".equals(statusCode)) {
					// The new post goes to the head of the shared list the dynamic list shows, when
					// that list shows its tag.
					JSONObject dyn = model.getData(JSONObject.class);
					// The post is inserted only when the reply carried an object and its tag
					// equals the list's tag. A starter that passes no EXTRA_TAG gets null here, so
					// nothing is inserted. For example, publishing tag "2" from a list showing "2"
					// puts the post first.
					if (!StringUtil.isBlank(dyn) && tag.equals(getIntent().getStringExtra(EXTRA_TAG))) {
						DynamicLab.getInstance(DynamicPublishActivity.this)
								.prepend(BeanUtil.map2Bean(dyn, DynamicLab.Dynamic.class));
					}
					Toast.makeText(DynamicPublishActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())) {
					Toast.makeText(DynamicPublishActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DynamicPublishActivity.this, "异常错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinalize(String exp) {
			}
		});
	}

	@Override
	public ActionBar configActionBar(Context context, View v) {
		// Only the home item is handled, because no other items are added to this bar.
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 是返回按钮
				if (position == ActionBar.HOME_ITEM) {
					finish();
				}
			}
		});
		return mActionBar;
	}
}
