/*
 * Shows one venue's detail page. The venue is looked up in the shared SiteLab by an id taken from
 * the fragment arguments, and its stored price and comment count are shown at once. A server
 * request then updates the comment count and fills in the list of services. A strip of day cells,
 * starting with today, opens the booking screen for the chosen day. The fragment must be created
 * through newInstance, because onCreate reads the id from the arguments and onCreateView reads
 * fields from the site found there.
 */
package com.calnoren.solos.fragment.site;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calnoren.solos.R;
import com.calnoren.solos.activity.site.SiteOrderActivity;
import com.calnoren.solos.model.BaseModel;
import com.calnoren.solos.model.SiteLab;
import com.calnoren.solos.util.DataHander;
import com.calnoren.solos.util.DateUtil;
import com.calnoren.solos.util.ImageUtil;
import com.calnoren.solos.util.StringUtil;

import java.util.Date;

public class SiteFragment extends Fragment  {
    /**
     * Argument key under which newInstance stores the venue id and from which onCreate reads it
     * back.
     */
    public static final String EXTRA_BSN_ID = 
            "com.calnoren.solos.fragment.CBsnId";
    private static final String TAG = SiteFragment.class.getSimpleName();
    private ImageView mSiteImage;
    private TextView mSiteLowPrice;
    private TextView mSiteCommentCount;
    private HorizontalScrollView mSiteWeek;
    private TextView mSiteService;  
    private LinearLayout mSitePhone;
    private LinearLayout mSiteMap;
    private SiteLab mSiteLab;
    private SiteLab.Site mSite;
    /**
     * Uses the same placeholder drawable while loading, for an empty URL and on failure, caches
     * images in memory and on disk, and follows EXIF orientation.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()    
    .showImageOnLoading(R.drawable.ic_empty_site)
    .showImageForEmptyUri(R.drawable.ic_empty_site)
    .showImageOnFail(R.drawable.ic_empty_site) 
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .build();
    
    @Override    
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance, where the id was stored as a Serializable String;
        // hence the cast.
        String CBsnId=(String)getArguments().getSerializable(EXTRA_BSN_ID);
        mSiteLab = SiteLab.getInstance(getActivity());
        mSite = mSiteLab.getSite(CBsnId); 
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        View v = inflater.inflate(R.layout.fragment_site_detail, container, false);
        mSiteImage = (ImageView) v.findViewById(R.id.site_detail_image);
        mSiteLowPrice = (TextView) v.findViewById(R.id.site_detail_lowprice);
        mSiteCommentCount = (TextView) v.findViewById(R.id.site_detail_commentcount);
        mSiteWeek = (HorizontalScrollView) v.findViewById(R.id.site_detail_week);
        mSiteService = (TextView) v.findViewById(R.id.site_detail_service);
        mSitePhone = (LinearLayout) v.findViewById(R.id.site_detail_phone);
        mSiteMap = (LinearLayout) v.findViewById(R.id.site_detail_map); 
        /*数据*/
        mSiteLowPrice.setText(StringUtil.isValid(mSite.getNLowPrice()) ? mSite.getNLowPrice()
                : "0");
        // A missing or invalid price or comment count is shown as "0" until getData replaces the
        // count with the server's value.
        mSiteCommentCount.setText(StringUtil.isValid(mSite.getCommentCount()) ? mSite
                .getCommentCount() : "0");
        /* 电话*/
        mSitePhone.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                String CTel = mSite.getCTel();
                if (StringUtil.isValid(CTel)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + CTel);
                    intent.setData(data);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "场馆暂时没有提供客服电话", Toast.LENGTH_SHORT).show();
                }                
            }
        });
        /*地图*/
        mSiteMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {               
            }
        });
        /*评价数*/
        ((LinearLayout)mSiteCommentCount.getParent()).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        /*一周*/
        LinearLayout weekContain = (LinearLayout) mSiteWeek.getChildAt(0);
        // The number of day cells comes from the layout, not from the seven weekday names; cell i
        // shows the date i days after today.
        final int count = weekContain.getChildCount();
        String[] arrWeek = new String[] {"日 ", "一", "二",
                "三", "四 ", "五 ", "六 "};
        Date begin = new Date();
        for (int i=0; i<count; i++) {
            Date date = DateUtil.dateAdd(DateUtil.DATE_TYPE_DAY, begin,i);
            // getMonth is zero-based, hence the +1; getDay returns 0 for Sunday through 6 for
            // Saturday, which is the order of arrWeek.
            int month = date.getMonth() + 1;
            int day = date.getDate();
            int week = date.getDay();
            // Each cell holds the weekday label as child 0 and the date as child 1, and the date
            // is zero-padded, so March 5 becomes 03月05日.
            LinearLayout dayCell = (LinearLayout) weekContain.getChildAt(i);
            TextView wk = (TextView) dayCell.getChildAt(0);
            // The first cell is labelled as today rather than with a weekday name; if today is
            // Wednesday, cell 1 takes index 4 from arrWeek, Thursday.
            if (i == 0) {
                wk.setText("今天");
            } else {
                wk.setText("周"+arrWeek[week]);
            }
            // Copied into a final local so that each cell's click listener keeps its own day
            // offset.
            final int weekIndex = i;
            ((TextView) dayCell.getChildAt(1)).setText(
                    (month<10? "0" + month :month) +"月"+(day<10? "0" + day :day ) + "日");
            dayCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                 
                    // Opens the booking screen with the venue id and the cell's day offset from
                    // today, which is 0 for the first cell.
                    Intent intent = new Intent(getActivity(), SiteOrderActivity.class);
                    intent.putExtra("com.calnoren.solos.fragment.CBsnId", mSite.getCBsnId());
                    intent.putExtra("com.calnoren.solos.fragment.weekIndex", weekIndex);
                    startActivity(intent);
                }
            });
        }
        // Loads the venue image with the options above, then requests the full venue details from
        // the server.
        ImageUtil.getInstance(getActivity()).show(mSite.getCUrl(), mSiteImage, options);
        getData();
        return v;
    }
    
    /**
     * Sends a getBsnAllMessage request for this venue. Status 0 with non-blank data updates the
     * comment count and the services line, and 2010 is ignored. Any other status shows the server
     * message when both the code and the message are valid, or a generic error otherwise.
     */
    private void getData() {
        final BaseModel model = new BaseModel();
        JSONObject data = new JSONObject();
        data.put("CBsnId", mSite.getCBsnId());
        model.setData(data);
        model.setMethod("kdongBsnBizAction.getBsnAllMessage");
        DataHander.execute(getActivity(), model.toString(), new DataHander.Callback() {
            public void onPostExecute(String result) {
                BaseModel model = new BaseModel(result, getActivity());
                String statusCode = model.getStatusCode();
                if ("0".equals(statusCode)) {                    
                    JSONObject data = model.getData(JSONObject.class);
                    if (!StringUtil.isBlank(data)) {
                        // Updates the model's comment count and the TextView.
                        String CommentCount = data.getString("CommentCount");
                        if (StringUtil.isValid(CommentCount)) {
                            mSite.setCommentCount(CommentCount);
                            mSiteCommentCount.setText(CommentCount);
                        }
                        // CService is a comma-separated list of codes from 0 to 7, and each known
                        // code adds a service name followed by a space; unknown codes are skipped,
                        // so "0,3,9" yields only WIFI and 洗浴.
                        String CService = data.getString("CService");
                        StringBuffer service = new StringBuffer();
                        if (StringUtil.isValid(CService)) {
                            String[] serviceCodes = CService.split(",");
                            for (String code : serviceCodes) {
                                if ("0".equals(code)) {
                                    service.append("WIFI").append(" ");
                                } else if ("1".equals(code)) {
                                    service.append("会员卡").append(" ");
                                } else if ("2".equals(code)) {
                                    service.append("刷卡").append(" ");
                                } else if ("3".equals(code)) {
                                    service.append("洗浴").append(" ");
                                } else if ("4".equals(code)) {
                                    service.append("储物柜").append(" ");
                                } else if ("5".equals(code)) {
                                    service.append("洗手间").append(" ");
                                } else if ("6".equals(code)) {
                                    service.append("卖品").append(" ");
                                } else if ("7".equals(code)) {
                                    service.append("免费停车").append(" ");
                                }
                            }
                        }
                        // Set even when CService is missing or empty, which leaves only the label
                        // prefix.
                        mSiteService.setText("场馆服务： " + service);
                    }                    
                } else if ("2010".equals(statusCode)) {
                    
                } else if (StringUtil.isValid(statusCode) && StringUtil.isValid(model.getMessage())){
                    Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();                   
                } else {
                    Toast.makeText(getActivity(), "异常错误", Toast.LENGTH_SHORT).show();                    
                }                
            }
            // The request's end needs no handling here, whether it succeeded or failed.
            public void onFinalize(String exp) {

            }
        });
    }
    
    /**
     * Stores the venue id in the fragment arguments, which survive the fragment being recreated
     * and are read back in onCreate.
     */
    public static SiteFragment newInstance(String CBsnId) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_BSN_ID, CBsnId);
        SiteFragment fragment = new SiteFragment();
        fragment.setArguments(args);
        return fragment;
    } 
}
