/*
 * Shows a full-width dialog with wheel pickers for choosing either a weekday or a time of day, and
 * passes the choice to a caller-supplied callback. The constructor builds the view and the wheel
 * listeners once, and each showDialog call then sets the mode, the adapters and the starting items
 * before showing the dialog. In time mode, OK reports minutes computed from the two wheel
 * positions. In week mode, it reports the weekday wheel's index. Cancel, or a tap above the picker
 * panel, dismisses the dialog. Scroll and change listeners keep the centred item drawn larger and
 * in the highlight colour.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.login.R;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class HoraireSetDialog extends Dialog implements View.OnClickListener,View.OnTouchListener {
    private Context mContext;
    private kankan.wheel.widget.WheelView minWl,hourWl;
    private TimeAdapter minAdapter,hourAdapter;
    private int currentValue;
    private boolean bWeek;
    private boolean bOpen;
    private OnWheelChangedListener closeHourListener;
    private View view;
    private TextView titleTv,doneTv;
    /**
     * Minute step, shared by every minute adapter and by getCurrentMin, which multiplies the
     * minute item index by it; changing it in one place only would make the reported minutes
     * disagree with the shown text.
     */
    private int minIntervalValue = 10;
    private int currentColor;
    private int defaultColor;
    /**
     * Assigned only in showDialog and called in onClick without a null check, so showDialog must
     * run before OK can be pressed.
     */
    private OnButtonClickListener onButtonClickListener;

    public interface OnButtonClickListener{
        /**
         * Receives the weekday wheel index in week mode, or the minute count from getCurrentMin in
         * time mode.
         */
        public void click(long value);
    }

    public HoraireSetDialog(Context context) {
        super(context, R.style.customDialog);
        mContext = context;
        // Runs once per dialog, so the wheels and their recolouring listeners already exist when
        // showDialog swaps in adapters.
        initView();
    }

    private void initView(){
        // Window width and animation are configured before setContentView.
        setWindow(mContext);
        currentColor=mContext.getResources().getColor(R.color.blue_day);
        defaultColor = mContext.getResources().getColor(R.color.gray4);
        view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.dialog_birth_select, null);
        titleTv=(TextView)view.findViewById(R.id.textview_title);
        doneTv=(TextView)view.findViewById(com.synoria.worldlist.R.id.btn_ok);
        doneTv.setOnClickListener(this);
        titleTv.setText(R.string.sSelectTime);
        view.findViewById(com.synoria.worldlist.R.id.btn_cancel).setOnClickListener(this);
        // The layout's year wheel is hidden, and its month and day wheels are reused as the hour
        // and minute wheels.
        view.findViewById(com.synoria.worldlist.R.id.wheelview_year).setVisibility(View.GONE);
        view.setOnTouchListener(this);
        hourWl = (kankan.wheel.widget.WheelView)view.findViewById(com.synoria.worldlist.R.id.wheelview_month);
        minWl = (kankan.wheel.widget.WheelView)view.findViewById(com.synoria.worldlist.R.id.wheelview_day);
        setWheelView(minWl);
        setWheelView(hourWl);
        setContentView(view);

        hourWl.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
                // hourAdapter stays null until showDialog runs in time mode, so early change
                // events are ignored.
                if (hourAdapter == null){
                    return;
                }
                String currentText = hourAdapter.getItemText(wheel.getCurrentItem()).toString();
                setTextViewColor(currentText, hourAdapter);

            }
        });
        hourWl.addScrollingListener(new OnWheelScrollListener() {

            public void onScrollingStarted(kankan.wheel.widget.WheelView wheel) {
            }

            // Repaints once a fling settles, because the item that ends up centred may differ from
            // the one seen in the last change event.
            public void onScrollingFinished(kankan.wheel.widget.WheelView wheel) {
                if (hourAdapter == null){
                    return;
                }
                String currentText = hourAdapter.getItemText(wheel.getCurrentItem()).toString();
                setTextViewColor(currentText, hourAdapter);
            }
        });
        minWl.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
                String currentText = minAdapter.getItemText(wheel.getCurrentItem()).toString();
                setTextViewColor(currentText, minAdapter);
            }
        });
        minWl.addScrollingListener(new OnWheelScrollListener() {

            public void onScrollingStarted(kankan.wheel.widget.WheelView wheel) {
            }

            public void onScrollingFinished(kankan.wheel.widget.WheelView wheel) {
                String currentText = minAdapter.getItemText(wheel.getCurrentItem()).toString();
                setTextViewColor(currentText, minAdapter);
            }
        });
    }

    public void setWindow(Context mContext){
        final Window window = getWindow();
        // 设置显示动画
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        // 设置显示宽度
        final WindowManager manager = ((Activity) mContext).getWindowManager();
        final Display d = manager.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Stretches the dialog to the full display width.
        p.width=d.getWidth();
        getWindow().setAttributes(p);
    }

    private void setWheelView(kankan.wheel.widget.WheelView wv) {
        // 设置滚轮背景
        wv.setWheelBackground(R.drawable.wheel_bg);
        // 设置上方和下方Item的阴影
        wv.setShadowColor(Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
        wv.setWheelForeground(R.drawable.wheel_val);
        // 设置是否为循环模式
        wv.setCyclic(false);
        // 设置显示几个条目,奇数个
        wv.setVisibleItems(3);
    }

    public void showDialog(boolean bWeek,final boolean bOpen,OnButtonClickListener onButtonClickListener){
        this.bWeek=bWeek;
        this.bOpen=bOpen;
        // Removes the close-mode listener from an earlier call, so repeated showDialog calls do
        // not stack listeners on the hour wheel.
        if (closeHourListener != null){
            hourWl.removeChangingListener(closeHourListener);
            closeHourListener = null;
        }
        // Week mode uses only the hour wheel, and OK returns its item index.
        if (bWeek){
            minWl.setVisibility(View.GONE);
            WeekAdapter weekAdapter = new WeekAdapter(mContext,currentColor,defaultColor);
            hourWl.setViewAdapter(weekAdapter);
            hourWl.setCurrentItem(0);
        }else {
            minWl.setVisibility(View.VISIBLE);
            if (bOpen){
                titleTv.setText(R.string.sOpenTime);
                minAdapter = new TimeAdapter(mContext,0,59,minIntervalValue,false,currentColor,defaultColor,0);
                hourAdapter = new TimeAdapter(mContext,0,23,1,true,currentColor,defaultColor,8);
                doneTv.setText(R.string.sNext);
            }else {
                titleTv.setText(R.string.sCloseTime);
                hourAdapter = new TimeAdapter(mContext,0,30,1,true,currentColor,defaultColor,9);
                minAdapter = new TimeAdapter(mContext,0,59,minIntervalValue,false,currentColor,defaultColor,0);
                // In close mode, each hour change rebuilds the minute adapter. Item 0 gets a
                // 30..59 adapter, and item 30 gets a 0..30 adapter. Any other item gets 0..59.
                closeHourListener = new OnWheelChangedListener() {
                    @Override
                    public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
                        if(wheel.getCurrentItem() == 0){
                            if (!bOpen){
                                minAdapter = new TimeAdapter(mContext,30,59,minIntervalValue,false,currentColor,defaultColor,0);
                            }
                        }else if(wheel.getCurrentItem() == 30){
                            minAdapter = new TimeAdapter(mContext,0,30,minIntervalValue,false,currentColor,defaultColor,0);
                        }else {
                            minAdapter = new TimeAdapter(mContext,0,59,minIntervalValue,false,currentColor,defaultColor,0);
                        }
                        // Resets the minute wheel to item 0 so its index stays valid for the new
                        // adapter.
                        minWl.setViewAdapter(minAdapter);
                        minWl.setCurrentItem(0);
                    }
                };
                hourWl.addChangingListener(closeHourListener);
            }
            hourWl.setViewAdapter(hourAdapter);
            minWl.setViewAdapter(minAdapter);
            // The starting hour items, 8 and 9, are the same values as the last constructor
            // argument given to the matching hour adapters above.
            if (bOpen){
                hourWl.setCurrentItem(8);
            }else {
                hourWl.setCurrentItem(9);
            }
        }
        this.onButtonClickListener=onButtonClickListener;
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.btn_cancel) {
            dismiss();
        } else if (id == com.synoria.worldlist.R.id.btn_ok) {
            // OK does not dismiss the dialog; only cancel or an outside tap does.
            if (bWeek){
                onButtonClickListener.click(hourWl.getCurrentItem());
            }else {
                onButtonClickListener.click(getCurrentMin());
            }
        }
    }

    /**
     * Built from wheel positions, not the shown text, assuming item i on the hour wheel is hour i
     * and each minute item is minIntervalValue minutes, counted from 30 when close mode's hour item
     * 0 is selected. For example, hour item 9 and minute item 3 give 9*60 + 3*10 = 570.
     */
    public int getCurrentMin(){
        // Example in close mode: hour item 0 with minute item 2 gives 0 + 30 + 2*10 = 50.
        int minStart = (!bWeek && !bOpen && hourWl.getCurrentItem() == 0) ? 30 : 0;
        return 60*hourWl.getCurrentItem()+minStart+minWl.getCurrentItem()*minIntervalValue;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The top edge of the picker panel inside the root view. Touches above it count as taps
        // outside the picker.
        int height = view.findViewById(com.synoria.worldlist.R.id.poplll).getTop();
        int y=(int) event.getY();
        if(event.getAction()==MotionEvent.ACTION_UP){
            if(y<height){
                dismiss();
            }
        }
        // Returning true consumes every touch on the root view, including those on the panel area
        // that do not dismiss.
        return true;
    }

    /**
     * Highlights every view from the adapter whose text equals currentText and resets all the
     * others. When two items share the same text, both are highlighted.
     */
    public void setTextViewColor(String currentText, AbstractWheelTextAdapter adapter) {
        ArrayList<View> arrayList = new ArrayList<View>();
        arrayList.addAll(adapter.getTestViews());
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            String currentText2 = textView.getText().toString();
            if (currentText.equals(currentText2)) {
                textView.setTextColor(currentColor);
                // The float overload of setTextSize uses sp units, so the selected item is drawn
                // at 25sp and the others at 20sp.
                textView.setTextSize(25);
            } else {
                textView.setTextColor(defaultColor);
                textView.setTextSize(20);
            }

        }
    }
}
