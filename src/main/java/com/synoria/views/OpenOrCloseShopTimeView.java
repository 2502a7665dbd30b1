/*
 * Shows a shop's weekly opening hours. setOpenCloseTime parses a JSON string into recordMap, with
 * one key for each position in its "shop" array, and then calls showShopTime. showShopTime picks
 * openLayout or closeLayout from isOpen, fills the status texts for today and seven day rows that
 * start at today, and passes today's hours to an optional callback. Taps on the view, on either
 * layout or on their icons change isOpen and swap which layout is visible.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.worldlist.R;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenOrCloseShopTimeView extends LinearLayout implements View.OnClickListener {
    /**
     * Maps a day index (0 is the first "shop" entry) to that day's open/close ranges. A day with
     * no "time" entries is stored as null. Any index with no entry returns null from get, and that
     * reads as closed.
     */
    private Map<Integer,List<OpenOrCloseBean>> recordMap = new LinkedTreeMap<Integer,List<OpenOrCloseBean>>();
    /**上班时间*/
    private TextView week1Tv;
    private TextView week2Tv;
    private TextView week3Tv;
    private TextView week4Tv;
    private TextView week5Tv;
    private TextView week6Tv;
    private TextView week7Tv;

    private TextView openTime1Tv;
    private TextView openTime2Tv;
    private TextView openTime3Tv;
    private TextView openTime4Tv;
    private TextView openTime5Tv;
    private TextView openTime6Tv;
    private TextView openTime7Tv;

    /**
     * In showShopTime both status labels get the same open-today or closed-today text, and
     * closeStatuTv also adds a colon when the shop is open.
     */
    private TextView openStatuTv;

    private TextView closeStatuTv;
    private TextView closeValue;

    /**
     * True while openLayout is the visible one. It starts false, so the first showShopTime shows
     * closeLayout.
     */
    private boolean isOpen;

    private Context mContext;
    private View openLayout;
    private View closeLayout;
    public OpenOrCloseShopTimeView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.open_close_shop_time_view, null);
        week1Tv = (TextView) contentView.findViewById(R.id.textview_week1);
        week2Tv = (TextView) contentView.findViewById(R.id.textview_week2);
        week3Tv = (TextView) contentView.findViewById(R.id.textview_week3);
        week4Tv = (TextView) contentView.findViewById(R.id.textview_week4);
        week5Tv = (TextView) contentView.findViewById(R.id.textview_week5);
        week6Tv = (TextView) contentView.findViewById(R.id.textview_week6);
        week7Tv = (TextView) contentView.findViewById(R.id.textview_week7);

        openTime1Tv = (TextView) contentView.findViewById(R.id.textview_week1_value);
        openTime2Tv = (TextView) contentView.findViewById(R.id.textview_week2_value);
        openTime3Tv = (TextView) contentView.findViewById(R.id.textview_week3_value);
        openTime4Tv = (TextView) contentView.findViewById(R.id.textview_week4_value);
        openTime5Tv = (TextView) contentView.findViewById(R.id.textview_week5_value);
        openTime6Tv = (TextView) contentView.findViewById(R.id.textview_week6_value);
        openTime7Tv = (TextView) contentView.findViewById(R.id.textview_week7_value);

        openStatuTv = (TextView) contentView.findViewById(R.id.textview_open_stuta);

        closeStatuTv = (TextView) contentView.findViewById(R.id.textview_close_stuta);

        closeValue = (TextView) contentView.findViewById(R.id.textview_close_value);

        openLayout = contentView.findViewById(R.id.layout_open);
        openLayout.setOnClickListener(this);
        closeLayout = contentView.findViewById(R.id.layout_close);
        closeLayout.setOnClickListener(this);

        View colseIv = contentView.findViewById(R.id.imageview_close);
        colseIv.setOnClickListener(this);
        View openIv = contentView.findViewById(R.id.imageview_show);
        openIv.setOnClickListener(this);

        // Explicit MATCH_PARENT parameters are needed here because the content was inflated with
        // no parent and so carries none of its own.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(contentView,params);

        // A tap on the view itself flips isOpen and swaps the two layouts. A tap on the layouts or
        // the icons goes to onClick below instead, which sets a fixed state rather than toggling.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOpen){
                    openLayout.setVisibility(View.GONE);
                    closeLayout.setVisibility(View.VISIBLE);
                }else{
                    openLayout.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.GONE);
                }
                isOpen = !isOpen;
            }
        });
    }

    public OpenOrCloseShopTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Expects JSON such as {"shop":[{"time":[{"open":..,"close":..}]}]}, and entry i of "shop"
     * becomes key i. recordMap is cleared first, so days from an earlier call never carry over. A
     * missing "open" or "close" becomes 0 through optInt. If parsing throws JSONException,
     * showShopTime is skipped and the views keep their previous text.
     */
    public void setOpenCloseTime(String shopTime){

        try {
            recordMap.clear();
            JSONObject root = new JSONObject(shopTime);
            JSONArray shopArray = root.optJSONArray("shop");
            if(shopArray!=null && shopArray.length()>0){
                int size = shopArray.length();
                for (int i=0;i<size;i++){
                    JSONObject itemObject = shopArray.optJSONObject(i);
                    JSONArray  timeArray = itemObject.optJSONArray("time");
                    if(timeArray!=null && timeArray.length()>0){
                        List<OpenOrCloseBean> openCloseBeanList = new ArrayList<OpenOrCloseBean>();
                        int timeSize = timeArray.length();
                        for(int j=0;j<timeSize;j++){
                            JSONObject orCloseObj = timeArray.optJSONObject(j);
                            OpenOrCloseBean openAndCloseBean = new OpenOrCloseBean();
                            openAndCloseBean.close = orCloseObj.optInt("close");
                            openAndCloseBean.open = orCloseObj.optInt("open");
                            openCloseBeanList.add(openAndCloseBean);
                        }
                        recordMap.put(i,openCloseBeanList);
                    }else {
                        // A null entry marks a closed day, and showShopTime treats it the same as
                        // an empty list.
                        recordMap.put(i,null);
                    }

                }
            }
            showShopTime();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The callback receives today's hours text, and only when today has at least one range.
     */
    private InformationView.InformationViewCallback informationCallback;
    public void setInformationCallback(InformationView.InformationViewCallback informationCallback) {
        this.informationCallback = informationCallback;
    }

    private void showShopTime(){
        // This sets visibility from the current isOpen, so new data does not change which layout
        // the user chose.
        if(isOpen){
            openLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.GONE);
        }else{
            openLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. realDay shifts that to the 0-6,
        // Sunday-first numbering that getWeekValue expects. todayKey shifts it again so Monday is
        // 0. For example, a Wednesday gives 4, realDay 3 and todayKey 2, which is the third "shop"
        // entry.
        int weekDay = instance.get(Calendar.DAY_OF_WEEK);
        int realDay = weekDay-1;
        int todayKey = realDay -1;
        // the "shop" entries start on Monday, so Sunday (-1) wraps to the last entry
        List<OpenOrCloseBean> todayOpenOrCloseBeans = recordMap.get((todayKey + 7) % 7);
        if(todayOpenOrCloseBeans!=null && todayOpenOrCloseBeans.size()!=0){
            // closeValue is cleared first because the loop below only appends to it.
            closeStatuTv.setText(mContext.getString(com.login.R.string.sOpenToday)+":");
            closeValue.setText("");
            openStatuTv.setText(com.login.R.string.sOpenToday);
            // Each range adds one line, with no newline after the last one, so two ranges give two
            // lines.
            for (int i=0;i<todayOpenOrCloseBeans.size();i++){
                String s = showCloseOrOpenTime(todayOpenOrCloseBeans.get(i));
                closeValue.append(s);
                if(i!=todayOpenOrCloseBeans.size()-1){
                    closeValue.append("\n");
                }
            }
            if(informationCallback!=null)
                informationCallback.informationCallback(closeValue.getText().toString());
        }else{
            closeValue.setText("");
            closeStatuTv.setText(com.login.R.string.sCloseToday);
            openStatuTv.setText(com.login.R.string.sCloseToday);
        }
        // Row i shows the day i days after today. key walks from today's entry and wraps mod 7,
        // while realDay % 7 picks the label. For example, on Sunday todayKey starts at -1 and
        // realDay at 0, so row 0 reads key 6 with the Sunday label and row 1 reads key 0 with the
        // Monday label.
        for (int i=0;i<7;i++){
            int key = (todayKey + 7)%7;
            List<OpenOrCloseBean> openOrCloseBeans = recordMap.get(key);
            TextView weekTv = getWeekTv(i);
            int daykey = realDay%7;
            weekTv.setText(getWeekValue(daykey));
            if(openOrCloseBeans!=null && openOrCloseBeans.size()>0){
                TextView timeTv = getOpenTimeTv(i);
                // The time view is cleared before the appends, so text from an earlier call is not
                // kept.
                timeTv.setText("");
                for (int j=0;j<openOrCloseBeans.size();j++){
                    OpenOrCloseBean openOrCloseBean  =  openOrCloseBeans.get(j);
                    timeTv.append(showCloseOrOpenTime(openOrCloseBeans.get(j)));
                    if(j!=openOrCloseBeans.size()-1){
                        timeTv.append("\n");
                    }
                }
            }else{
                TextView timeTv = getOpenTimeTv(i);
                timeTv.setText(com.login.R.string.sClosed);
            }
            // Both counters move together, so the entry and the label stay on the same day as they
            // wrap past the end of the week.
            todayKey++;
            realDay++;
        }
    }

    /**
     * Formats a range as start-end by passing the raw open and close ints through
     * DateUtils.getHourStr. A null bean gives the closed text, although every bean that
     * setOpenCloseTime stores is non-null.
     */
    private String showCloseOrOpenTime(OpenOrCloseBean bean){
       if(bean!=null){
           int open = bean.open;
           int close = bean.close;
           return DateUtils.getHourStr(open)+"-"+DateUtils.getHourStr(close);
       }else{
           return mContext.getString(com.login.R.string.sClosed);
       }
    }

    private String   getDisplayWeeks(List<Integer> weeks){
        String  weeksResult = "";
        for (int i=0;i<weeks.size();i++){
           int week= weeks.get(i);
           if(i==0) {
               weeksResult+=getWeekValue(week);
           } else {
               if((weeks.get(i-1)==week-1)) {
                   if(i==weeks.size()-1){
                       weeksResult += ("-" + getWeekValue(week));
                   }else if(weeks.get(i+1)!=week+1){
                       weeksResult +="-"+getWeekValue(week);
                   }
               } else {
                   weeksResult += ", " + getWeekValue(week);
               }
           }
       }
       return weeksResult;
    }
    /**
     *
     * @param day
     * - 星期的整型表示：SUNDAY:0, MONDAY:1, TUESDAY:2,
     * WEDNESDAY:3, THURSDAY:4, FRIDAY: 5, SATURDAY:6
     */
    private String getWeekValue(int day){
        String weekValue ="";
        switch (day){
            case 0:
                weekValue =  mContext.getString(com.login.R.string.sSunday);
                break;
            case 1:
                weekValue =  mContext.getString(com.login.R.string.sMonday);
                break;
            case 2:
                weekValue =   mContext.getString(com.login.R.string.sTuesday);
                break;
            case 3:
                weekValue =    mContext.getString(com.login.R.string.sWednesday);
                break;
            case 4:
                weekValue =    mContext.getString(com.login.R.string.sThursday);
                break;
            case 5:
                weekValue =     mContext.getString(com.login.R.string.sFriday);
                break;
            case 6:
                weekValue =    mContext.getString(com.login.R.string.sSaturday);
                break;
            default:
                // A day outside 0-6 returns an empty string and also skips the shortening below.
                return "";
        }
        // some languages show the abbreviated day name
        int iCurLanguageNo = SettingUtil.getInstance().getLanguage();
        int iCurLanguageID = Constant.LANGUAGE_LIST[iCurLanguageNo];
        if(iCurLanguageID == 10 || iCurLanguageID == 8){
            try {
                // Shortening keeps the first three characters and adds a dot, so a name like
                // "Wednesday" becomes "Wed.". A name shorter than three characters throws inside
                // substring, and the full name is kept.
                weekValue = weekValue.substring(0, 3) + ".";
            }catch (Exception ex){

            }
       }
        return weekValue;
    }

    /**
     * Maps rows 0-6 to the seven day-label views. Any other position falls back to the first row.
     */
    public TextView getWeekTv(int position){
        switch (position){
            case 0:
                return   week1Tv;
            case 1:
                return  week2Tv;
            case 2:
                return  week3Tv;
            case 3:
                return  week4Tv;
            case 4:
                return week5Tv;
            case 5:
                return  week6Tv;
            case 6:
                return week7Tv;
        }
        return  week1Tv;
    }

    /**
     * Maps rows 0-6 to the seven hours views, in the same order as getWeekTv. Any other position
     * falls back to the first row.
     */
    public TextView getOpenTimeTv(int position){
        switch (position){
            case 0:
                return   openTime1Tv;
            case 1:
                return   openTime2Tv;
            case 2:
                return   openTime3Tv;
            case 3:
                return   openTime4Tv;
            case 4:
                return   openTime5Tv;
            case 5:
                return   openTime6Tv;
            case 6:
                return   openTime7Tv;
        }
        return  openTime1Tv;
    }

    /**
     * A tap on closeLayout or imageview_close shows openLayout and sets isOpen true. A tap on
     * openLayout or imageview_show does the reverse. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_close || id == R.id.imageview_close) {
            isOpen = true;
            openLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.GONE);
        } else if (id == R.id.layout_open || id == R.id.imageview_show) {
            isOpen = false;
            openLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
        }
    }
}
