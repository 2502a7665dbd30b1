/*
 * Collects Android helpers for screen size, reading asset text, dp and px conversion, showing and
 * hiding the soft keyboard, chat-style time labels and Base64 login info. getChatShowTimeStr
 * chains DateUtils calls. It formats the message time and now as strings, counts the day gap with
 * getTwoDay, then picks a label format by that gap. The screen size helpers require an Activity
 * context.
 */
package com.synoria.shopplatform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.login.R;
import com.synoria.utils.SettingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Tools {
    /**
     * The context is cast to Activity, so an application or service context throws
     * ClassCastException.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Lines are joined without their line breaks. On an IOException, the text read so far,
     * possibly empty, is returned.
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    public static int dp2Px(Context context, float dip){
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int)(dip * density + 0.5F);
    }

    public static int px2Dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5F);
    }
    public static void showSoftInput(final Context context, EditText mEtSearch){
        // The cursor moves to the end and focus is requested first, so the keyboard has a focused
        // target when it appears.
        mEtSearch.setSelection(mEtSearch.getText().length());
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
        final Timer timer = new Timer();
        // The toggle runs 500 ms later on the Timer's background thread. Cancelling the timer
        // inside the task ends that thread after the single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current state, so if the keyboard is already shown
                // this call hides it.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS );//弹出
                timer.cancel();
            }
        }, 500);
    }
    public static void showKeyboard(EditText inputView, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(inputView, 0);
    }
    public static void hideKeyBoard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken() ,0);
    }

    public static String getChatShowTimeStr(Context context, long timesum) {
        try {
            String sj1 = DateUtils.second2Str(timesum, "yyyy-MM-dd HH:mm");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");
            String sj2 = simpleDateFormat.format(new Date());
            // time is the message day minus today in days, for example "-1" for yesterday. sj2
            // keeps HH:mm, but getTwoDay reads only the date part.
            String time = DateUtils.getTwoDay(sj1, sj2);

            String format = DateUtils.ZH_TIME_FORMAT_TWO;
            // Branches by gap: 0 shows HH:mm, and a positive gap shows the date and time. -1 shows
            // the yesterday label, -2 to -6 the weekday, and -7 or less the date. Any exception
            // yields an empty string.
            if (Integer.parseInt(time) == 0) {
                return DateUtils.showTime(timesum, DateUtils.TIME_FORMAT_TREE);
            } else if (Integer.parseInt(time) > 0) {
                String timeChat = DateUtils.showDate(timesum, format) + " "
                        + DateUtils.showTime(timesum, DateUtils.TIME_FORMAT_TREE);//其它日期 显示原来日期
                return timeChat;
            } else if (Integer.parseInt(time) == -1) {
                String timeChat = context.getString(R.string.sYesterday)
                        + " "
                        + DateUtils.showTime(timesum,
                        DateUtils.TIME_FORMAT_TREE);//昨天

                return timeChat;

            } else if (Integer.parseInt(time) < 0 && Integer.parseInt(time) > -7) {
                String timeChat = DateUtils.getWeek(sj1, context)
                        + " "
                        + DateUtils.showTime(timesum,
                        DateUtils.TIME_FORMAT_TREE);

                return timeChat;//7天内显示星期几

            } else if (Integer.parseInt(time) <= -7) {
                String timeChat = DateUtils.showDate(timesum, format) + " "
                        + DateUtils.showTime(timesum, DateUtils.TIME_FORMAT_TREE);//7天外显示当前日期
                return timeChat;
            }
            return "";
        }catch (Exception ex){
            return "";
        }

    }

    public static String longTotimeStr(long time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                format);
        // Unlike DateUtils.second2Str, time here is in milliseconds.
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * The page's native info for the shop web pages' setNativeInfo(): the given fields (may be
     * null) plus the logged-in user's id and xAuthToken, as JSON in Base64 (no line breaks).
     */
    public static String getBase64LoginInfo(JSONObject info) {
        JSONObject json = new JSONObject();
        try {
            if (info != null) {
                // Copying through toString leaves the caller's object unchanged. userId and
                // xAuthToken then overwrite any keys of the same name.
                json = new JSONObject(info.toString());
            }
            json.put("userId", SettingUtil.getInstance().getUserId());
            json.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        } catch (JSONException e) {
            // After a JSONException, the fields added so far are still encoded below.
            e.printStackTrace();
        }
        try {
            return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }


}
