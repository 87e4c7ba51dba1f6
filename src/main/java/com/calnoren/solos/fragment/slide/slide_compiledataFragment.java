/*
 * Fragment that loads a profile record from the server, lets the user edit nickname, sex,
 * birthday, signature and eight sport choices, and sends the edits back from the action bar.
 * onCreateView binds the views, starts the load request and attaches the click listeners. The load
 * reply fills the views and re-selects saved sports by calling performClick, so loaded and tapped
 * choices end up in the same in_N and hobby_N fields. configActionBar adds a finish item whose
 * handler reads those fields and views into a JSON object, posts it and closes the activity
 * without waiting for the reply.
 */
package com.calnoren.solos.fragment.slide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnoren.solos.R;
import com.calnoren.solos.common.Config;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.PersonageData;
import com.calnoren.solos.util.BeanUtil;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.StringUtil;
import com.calnoren.solos.widget.CallDatePickerBeforeNow;
import com.calnoren.solos.widget.actionbar.ActionBar;
import com.calnoren.solos.widget.actionbar.ActionBarItem;
import com.calnoren.solos.widget.actionbar.TextActionBarItem;
import com.calnoren.solos.widget.mDateInterface;

import java.util.Map;

/**
 * 编辑资料
 * 
 */
public class slide_compiledataFragment extends Fragment implements ActionBar.ActionBarConfig{
	
	EditText name_tv;	//昵称
	TextView birthday_tv;	//生日
	TextView signature_tv;	//签名
	LinearLayout sex_man;	//男
	LinearLayout sex_woman;	//女
	LinearLayout birthday_ll;	//选择生日
	LinearLayout name_ll;
	
	/**
	 * Only the date picker callback sets this, and the save sends this field rather than the
	 * birthday text view, so it stays "" unless a date is picked.
	 */
	String birthday = "";	//生日
	
	TextView Basketball_tv;	//篮球
	TextView football_tv;	//足球
	TextView volleyball_tv;	//排球
	TextView start_tv;	//体操
	TextView Sandlakesball_tv;//垒球
	TextView tabletennis_tv;//乒乓球
	TextView badminton_tv;	//羽毛球
	TextView golf_tv;	//高尔夫球
	
	/**
	 * Toggle flags for the eight sport views, in on-screen order: 0 means not selected, 1 means
	 * selected; only the matching click listener flips them.
	 */
	int in_1=0;
	int in_2=0;
	int in_3=0;
	int in_4=0;
	int in_5=0;
	int in_6=0;
	int in_7=0;
	int in_8=0;
	
	/**
	 * Sport codes written by the click listeners: hobby_N holds the text of N-1 while sport N is
	 * selected and "" otherwise, so each code also equals its slot index in the saved list.
	 */
	String hobby_1 = "";
	String hobby_2 = "";
	String hobby_3 = "";
	String hobby_4 = "";
	String hobby_5 = "";
	String hobby_6 = "";
	String hobby_7 = "";
	String hobby_8 = "";
	
	/**
	 * Working copies filled at save time; sex becomes "1" or "0" only when a sex view is tapped.
	 */
	String name;	//昵称
	String sex;
	String signature;
	String hobby;
	Button btn_1;
	
	      private ActionBar mActionBar;
	/**
	 * Creates the fragment with no arguments bundle.
	 */
	public static slide_compiledataFragment newInstance() {
		slide_compiledataFragment fragment = new slide_compiledataFragment();
		return fragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment returns this view and the framework adds it
		// to the container.
		View v = inflater.inflate(R.layout.act_ss_compile_data, container,
				false);
		   // The field is set from the return value; inside configActionBar the listener uses that
		   // method's local of the same name.
		   mActionBar = configActionBar(getActivity(), v);
		   mActionBar.setTitle("编辑资料");
		   
		   name_tv = (EditText) v.findViewById(R.id.name_tv);
		   birthday_tv = (TextView) v.findViewById(R.id.birthday_tv);
		   signature_tv = (TextView) v.findViewById(R.id.signature_tv);
		  
		   birthday_ll = (LinearLayout) v.findViewById(R.id.birthday_ll);
		   
		   sex_man = (LinearLayout) v.findViewById(R.id.sex_man);	
		   sex_woman = (LinearLayout) v.findViewById(R.id.sex_woman);
		   name_ll = (LinearLayout) v.findViewById(R.id.name_ll);
		   Basketball_tv = (TextView) v.findViewById(R.id.Basketball_tv);	//篮球
			football_tv = (TextView) v.findViewById(R.id.football_tv);	//足球
			volleyball_tv = (TextView) v.findViewById(R.id.volleyball_tv);	//排球
			start_tv = (TextView) v.findViewById(R.id.start_tv);	//体操
			Sandlakesball_tv = (TextView) v.findViewById(R.id.Sandlakesball_tv);//垒球
			tabletennis_tv = (TextView) v.findViewById(R.id.tabletennis_tv);//乒乓球
			badminton_tv = (TextView) v.findViewById(R.id.badminton_tv);	//羽毛球
			golf_tv = (TextView) v.findViewById(R.id.golf_tv);	//高尔夫球
			
			BaseModel model = new BaseModel();
			model.setMethod("kdongUserAction.showMe"); //执行方法
			// Load request with no data, only the method name; everything below the callback runs
			// before the reply arrives.
			DataHander.execute(getActivity(), model.toString(), null, new DataHander.Callback() {
				@Override
				public void onPostExecute(String result) {
					BaseModel model = new BaseModel(result, getActivity());
					String statusCode = model.getStatusCode();
					// Status "0" is the only case handled; any other status leaves the views as
					// inflated.
					if ("0".equals(statusCode)) {
						JSONArray data = model.getData(JSONArray.class);
						if(StringUtil.isBlank(data)){
							Toast.makeText(getActivity(),"服务器返回用户信息不完整。",Toast.LENGTH_SHORT).show();
						}else{
							// Only the first element of the returned array is used, mapped onto
							// PersonageData through its key/value map.
							PersonageData mode = BeanUtil.map2Bean(((Map<String, Object>)data.get(0)), PersonageData.class);

							name_tv.setText(mode.getCNickName());
							try {
								// The stored value is parsed as "yyyy-MM-dd HH:mm:ss" and shown as
								// "yyyy-MM-dd", dropping the time; a parse failure is logged and
								// the text view is left unchanged.
								birthday_tv.setText(DateUtil.dateToStr(DateUtil.strToDate(mode.getTBirthday(),"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd"));
							} catch (Exception e) {
								Log.e("日期错误", e.getMessage());
							}
							signature_tv.setText(mode.getCCnt());
							
							//男1  女
							if("1".equals(mode.getCSex()))
							{
								// Sex "1" highlights the man view and every other value highlights
								// the woman view; the sex field itself is not set here.
								sex_man.setBackgroundResource(R.drawable.fillet_3);
								sex_man.setVisibility(View.VISIBLE);
								sex_woman.setVisibility(View.VISIBLE);
							}else{
								sex_woman.setBackgroundResource(R.drawable.fillet_3);
								sex_woman.setVisibility(View.VISIBLE);
								sex_man.setVisibility(View.VISIBLE);
							}
							
							//得到用户喜欢的运动
							String bent= mode.getCBent();
							// String.split drops trailing empty strings, so a saved value such as
							// "0,,2,,,,," yields three slots, not eight; the loop below is bounded
							// by both lengths for that reason.
							String slots[] = bent.split(",");
							Log.e("list",""+bent);
							Log.e("list22222222",""+slots.length);
							// A set slot is picked as a tap on its sport picks it.
							TextView[] sports = {Basketball_tv, football_tv, volleyball_tv, start_tv, Sandlakesball_tv, tabletennis_tv, badminton_tv, golf_tv};
							// Each slot index matches a sport's on-screen position. performClick
							// changes state only if the sport listeners below are already
							// attached, and since every flag starts at 0, each click selects that
							// sport.
							for (int i = 0; i < slots.length && i < sports.length; i++) {
								if (StringUtil.isValid(slots[i])) sports[i].performClick();
							}
					}
					}
				}
				@Override
				public void onFinalize(String exp) {
				}
			});
			
			   
			   //选择男
			   sex_man.setOnClickListener(new View.OnClickListener() {
				   @Override
				public void onClick(View arg0) {
					// Highlighting one view always resets the other to fillet_1, so at most one
					// sex shows as chosen.
					sex_man.setBackgroundResource(R.drawable.fillet_3);
					sex_woman.setBackgroundResource(R.drawable.fillet_1);
					
					sex_man.setVisibility(View.VISIBLE);
					sex_woman.setVisibility(View.VISIBLE);
					
					sex = "1";
					}
			   });
			   
			   
			   //选择女
			   sex_woman.setOnClickListener(new View.OnClickListener() {
				   @Override
					public void onClick(View arg0) {
					   sex_woman.setBackgroundResource(R.drawable.fillet_3);
					   sex_man.setBackgroundResource(R.drawable.fillet_1);
						
					   sex_woman.setVisibility(View.VISIBLE);
					   sex_man.setVisibility(View.VISIBLE);
						
						sex = "0";
						}
				   });   
			   
			   //喜欢的运动        //1
			   Basketball_tv.setOnClickListener(new View.OnClickListener() {
				// Each tap flips in_1 and swaps the background: black with code "0" when selected,
				// white with "" when cleared. The other seven listeners follow the same pattern
				// with codes "1" to "7".
				@Override
				public void onClick(View arg0) {
					if(in_1 == 0){
						Basketball_tv.setBackgroundColor(Color.BLACK);
						in_1 = 1;
						hobby_1 = "0";
					}else if (in_1 == 1) {
						Basketball_tv.setBackgroundColor(Color.WHITE);
						in_1 = 0;
						hobby_1 = "";
					}
				}
			});  
			   
			   //2            
			   football_tv.setOnClickListener(new View.OnClickListener() {
					// Same toggle as basketball; code "1" fills the second slot of the saved list.
					@Override
					public void onClick(View arg0) {
						if(in_2 == 0){
							football_tv.setBackgroundColor(Color.BLACK);
							in_2 = 1;
							hobby_2 = "1";
						}else if (in_2 == 1) {
							football_tv.setBackgroundColor(Color.WHITE);
							in_2 = 0;
							hobby_2 = "";
						}
					}
				});  
			   
			   //3
			   volleyball_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(in_3 == 0){
							volleyball_tv.setBackgroundColor(Color.BLACK);
							in_3 = 1;
							hobby_3 = "2";
						}else if (in_3 == 1) {
							volleyball_tv.setBackgroundColor(Color.WHITE);
							in_3 = 0;
							hobby_3 = "";
						}
					}
				});  
			  //4
			   start_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(in_4 == 0){
							start_tv.setBackgroundColor(Color.BLACK);
							in_4 = 1;
							hobby_4 = "3";
						}else if (in_4 == 1) {
							start_tv.setBackgroundColor(Color.WHITE);
							in_4 = 0;
							hobby_4 = "";
						}
					}
				});  
			   
			   //5
               Sandlakesball_tv.setOnClickListener(new View.OnClickListener() {
					// Same toggle; code "4" fills the fifth slot.
					@Override
					public void onClick(View arg0) {
						if(in_5 == 0){
							Sandlakesball_tv.setBackgroundColor(Color.BLACK);
							in_5 = 1;
							hobby_5="4";
						}else if (in_5 == 1) {
							Sandlakesball_tv.setBackgroundColor(Color.WHITE);
							in_5 = 0;
							hobby_5="";
						}
					}
				});  
			   
			   //6
			   tabletennis_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(in_6 == 0){
							tabletennis_tv.setBackgroundColor(Color.BLACK);
							in_6 = 1;
							hobby_6="5";
						}else if (in_6 == 1) {
							tabletennis_tv.setBackgroundColor(Color.WHITE);
							in_6 = 0;
							hobby_6="";
						}
					}
				});  
			   
			   //7
			   badminton_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(in_7 == 0){
							badminton_tv.setBackgroundColor(Color.BLACK);
							in_7 = 1;
							hobby_7="6";
						}else if (in_7 == 1) {
							badminton_tv.setBackgroundColor(Color.WHITE);
							in_7 = 0;
							hobby_7="";
						}
					}
				});  
			   
			   //8
			   golf_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(in_8 == 0){
							golf_tv.setBackgroundColor(Color.BLACK);
							
							in_8 = 1;
							hobby_8="7";
						}else if (in_8 == 1) {
							golf_tv.setBackgroundColor(Color.WHITE);
							in_8 = 0;
							hobby_8="";
						}
					}
				});  
			   
			   //日期选择器
			   birthday_ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The chosen date string goes both to the text view and to the birthday
						// field, which is what the save sends.
						new CallDatePickerBeforeNow(getActivity(), true,false, 0, 0, true,new mDateInterface() {@Override
							public void setDate(String newDate, int field) {
								birthday_tv.setText(newDate);
								birthday = newDate;
							}
						}).dpdShow();
					}
				});
		   
	
		return v;
	}
	
	
	@Override
	public ActionBar configActionBar(Context context, View v) {
		ActionBar mActionBar = (ActionBar) v.findViewById(R.id.gd_action_bar);
		// Adds the text item that triggers the save, registered under R.id.action_bar_finish so
		// the listener can match it by id.
		mActionBar.addItem(mActionBar
				.newActionBarItem(TextActionBarItem.class)
				.setDrawable(null)
				.setContentDescription("完成"), R.id.action_bar_finish);		
		mActionBar
				.setOnActionBarListener(new ActionBar.OnActionBarListener() {
					@Override
					public void onActionBarItemClicked(int position) {
						// The home item closes the activity without saving.
						if (position == ActionBar.HOME_ITEM) {
							getActivity().finish();
						} else {
							// mActionBar here is the local from the start of this method; it is
							// effectively final, which lets the listener capture it.
							ActionBarItem item = mActionBar.getItem(position);
							switch (item.getItemId()) {
							case R.id.action_bar_finish:							
								
								BaseModel model = new BaseModel();
								JSONObject data = new JSONObject();
								
								name = name_tv.getText().toString().trim();	//昵称
								signature = signature_tv.getText().toString().trim(); //签名
								// The result always has eight fields and seven commas, with empty
								// fields for unselected sports; with basketball and volleyball
								// selected it is "0,,2,,,,,", which the load code splits back into
								// slots by position.
								hobby = hobby_1.trim() +","+ hobby_2.trim() +","+ hobby_3.trim()+","+ hobby_4.trim() +","+
										hobby_5.trim() + "," + hobby_6.trim() +","+ hobby_7.trim() +","+ hobby_8.trim();	//爱好
								Log.e("#####################",hobby);
								
								// These keys mirror the PersonageData getters the load reply is
								// read through, so the server sees the same field names.
								data.put("CNickName", name);
								data.put("CSex", sex);
								data.put("TBirthday", birthday);
								data.put("CCnt", signature);
								data.put("CBent", hobby);
								
								model.setData(data);
								model.setMethod("kdongUserAction.updateUserMessage"); //执行方法
								
								// The reply comes once the screen is gone and getActivity() is null, so it uses context.
								DataHander.execute(getActivity(), model.toString(), null, new DataHander.Callback() {
									@Override
									public void onPostExecute(String result) {
										BaseModel model = new BaseModel(result, context);
										String statusCode = model.getStatusCode();
										if ("0".equals(statusCode)) {
											// On success the stored nickname becomes the entered
											// name, or the user id when the name is not valid,
											// such as blank.
											Config.setNickName(context, StringUtil.isValid(name) ? name : Config.getUserId());
										}
									}
									@Override
									public void onFinalize(String exp) {
									}
								});
								
								// The activity closes right after the request is started, so the
								// reply is handled with no screen shown and its outcome is never
								// reported to the user.
								getActivity().finish();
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
