/*
 * Profile screen that loads the current user on every resume with kdongUserAction.showMe and no
 * progress dialog. It maps the first element of the returned array into PersonageData and fills
 * five text views. The sex code and hobby slots become names, and the birthday is cut down to its
 * date. The action bar's edit item opens ActSS_compile_data, and the reload on return shows
 * whatever was saved there.
 */
package com.calnoren.solos.fragment.slide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.slide.ActSS_compile_data;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.PersonageData;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBarItem;
import com.calnoren.solos.widget.actionbar.TextActionBarItem;

import java.util.Map;

/**
 * 个人资料
 */
public class slide_personagedataFragment extends Fragment implements ActionBar.ActionBarConfig {

	/**
	 * Hobby names in the slot order of CBent: slot N holds code "N" when that sport is chosen.
	 */
	private static final String[] HOBBIES = { "篮球", "足球", "排球", "体操", "垒球", "乒乓球", "羽毛球", "高尔夫球" };

	private ActionBar mActionBar;
	private TextView name_tv;	//昵称
	private TextView sex_tv;	//性别
	private TextView birthday_tv;	//生日
	private TextView signature_tv;	//签名
	private TextView hobby_tv;	//爱好

	public static slide_personagedataFragment newInstance() {
		return new slide_personagedataFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_personage_data, container, false);
		mActionBar = configActionBar(getActivity(), v);
		mActionBar.setTitle("个人资料");

		name_tv = (TextView) v.findViewById(R.id.personage_nickname);
		sex_tv = (TextView) v.findViewById(R.id.personage_sex);
		birthday_tv = (TextView) v.findViewById(R.id.personage_birthday);
		signature_tv = (TextView) v.findViewById(R.id.personage_signature);
		hobby_tv = (TextView) v.findViewById(R.id.personage_hobby);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so changes saved on the edit screen show up on return.
		getData();
	}

	private void getData() {
		BaseModel model = new BaseModel();
		model.setMethod("kdongUserAction.showMe"); //执行方法
		// A null progress message makes DataHander skip the dialog, so reloading on resume does
		// not block the screen.
		DataHander.execute(getActivity(), model.toString(), null, new DataHander.Callback() {
			@Override
			public void onPostExecute(String result) {
				BaseModel model = new BaseModel(result, getActivity());
				// A non-zero status leaves the fields as they were, with no message.
				if ("0".equals(model.getStatusCode())) {
					JSONArray data = model.getData(JSONArray.class);
					if (StringUtil.isBlank(data)) {
						Toast.makeText(getActivity(), "服务器返回用户信息不完整。", Toast.LENGTH_SHORT).show();
					} else {
						// Only the first element of the returned array is read.
						PersonageData mode = BeanUtil.map2Bean(((Map<String, Object>) data.get(0)), PersonageData.class);
						name_tv.setText(mode.getCNickName());
						//男1  女0
						sex_tv.setText("1".equals(mode.getCSex()) ? "男" : "0".equals(mode.getCSex()) ? "女" : "");
						try {
							// The server sends "yyyy-MM-dd HH:mm:ss" and only the date part is
							// shown. A parse failure is logged and leaves the field's earlier
							// text.
							birthday_tv.setText(DateUtil.dateToStr(DateUtil.strToDate(mode.getTBirthday(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd"));
						} catch (Exception e) {
							Log.e("日期错误", "" + e.getMessage());
						}
						signature_tv.setText(mode.getCCnt());

						// A chosen sport keeps its code in its own slot, an unchosen one leaves the
						// slot empty, e.g. "0,,,,,,,7" is basketball and golf.
						StringBuilder hobby = new StringBuilder();
						// String.split drops trailing empty strings, so "0,,,,,,," gives a single
						// element. The loop bound copes with that shorter array.
						String[] slots = StringUtil.valueOf(mode.getCBent()).split(",");
						// Stops at the shorter of the slots and HOBBIES, so extra slots are
						// ignored.
						for (int i = 0; i < slots.length && i < HOBBIES.length; i++) {
							if (slots[i].trim().length() > 0) {
								// The "、" separator goes only between names, never before the
								// first.
								hobby.append(hobby.length() > 0 ? "、" : "").append(HOBBIES[i]);
							}
						}
						hobby_tv.setText(hobby.toString());
					}
				}
			}

			@Override
			public void onFinalize(String exp) {
			}
		});
	}

	@Override
	public ActionBar configActionBar(Context context, View v) {
		final ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		// The edit item is added with the id action_bar_edit, and the listener switches on that id
		// rather than on the item's position.
		mActionBar.addItem(mActionBar
				.newActionBarItem(TextActionBarItem.class)
				.setDrawable(null)
				.setContentDescription("编辑"), R.id.action_bar_edit);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if (position == ActionBar.HOME_ITEM) {
					getActivity().finish();
				} else {
					// Positions other than the home item are turned back into items to read their
					// ids.
					ActionBarItem item = mActionBar.getItem(position);
					switch (item.getItemId()) {
					case R.id.action_bar_edit:
						startActivity(new Intent(getActivity(), ActSS_compile_data.class));
						break;
					default:
						break;
					}
				}
			}
		});
		return mActionBar;
	}
}
