/*
 * Shows a full-width dialog listing eight rows: the seven weekdays plus an all-day option. A tap
 * on a row toggles its StarCheckBox and adds or removes the row position, as a string, in
 * recordList. The Next button is shown only when the selection holds something other than the
 * all-day row alone. Cancel and Next both pass their view id and recordList to the callback given
 * to show(SelectDialogCallback). A touch released above the popup area dismisses the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.login.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDaysDialog extends Dialog implements View.OnTouchListener,View.OnClickListener
{

    public interface SelectDialogCallback {
        void onClickCallback(int id, List<String> dayList);
    }

    /**
     * Assigned only by show(SelectDialogCallback), and onClick uses it.
     */
    private SelectDialogCallback sdCallback;

    private View view;
    private CustomListView listView;
    private DayAdapter mAdapter;
    private Context context;
    private TextView cancelTv,nextTv;
    /**
     * Holds the selected positions "0" to "7" in tap order. The same list object goes to the
     * callback.
     */
    private List<String> recordList = new ArrayList<String>();
    /**
     * The context must be an Activity, because initWindown casts it to read the display width.
     */
    public SelectDaysDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
        initWindown();
        initView();

    }

    private void initView(){
        view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.dialog_selelct_days, null);
        listView = (CustomListView) view.findViewById(com.synoria.worldlist.R.id.listview);
        mAdapter = new DayAdapter();
        listView.setAdapter(mAdapter);
        view.setOnTouchListener(this);

        cancelTv = (TextView)view.findViewById(com.synoria.worldlist.R.id.textview_cancel);
        nextTv = (TextView)view.findViewById(com.synoria.worldlist.R.id.textview_next);

        cancelTv.setOnClickListener(this);
        nextTv.setOnClickListener(this);

        setContentView(view);
    }

    private void initWindown(){
        Window dialogWindow = getWindow();
        // Removing the decor padding, together with a width equal to the display width, makes the
        // dialog span the whole screen.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = d.getWidth();
        getWindow().setAttributes(lp);

    }

    public class DayAdapter extends BaseAdapter{
        @Override
        public int getCount(){
            // Positions 0 to 6 are Monday to Sunday, and 7 is the all-day option.
            return 8;
        }
        @Override
        public Object getItem(int position){
            return position;
        }
        @Override
        public long getItemId(int position){
            return 0;
        }
        @Override
        public View getView(final int position,View convertView,ViewGroup parent){
            // A new row is inflated on every call, and convertView is not reused.
            convertView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.item_select_day, null);

            TextView optionTv = (TextView)convertView.findViewById(com.synoria.worldlist.R.id.textview_option);
            String title="";
            switch (position) {
                case 0:
                    title = context.getString(R.string.sMonday);
                    break;
                case 1:
                    title = context.getString(R.string.sTuesday);
                    break;
                case 2:
                    title = context.getString(R.string.sWednesday);
                    break;
                case 3:
                    title = context.getString(R.string.sThursday);
                    break;
                case 4:
                    title = context.getString(R.string.sFriday);
                    break;
                case 5:
                    title = context.getString(R.string.sSaturday);
                    break;
                case 6:
                    title = context.getString(R.string.sSunday);
                    break;
                case 7:
                    title = context.getString(R.string.sOpenAllDay);
                    break;
            }
            optionTv.setText(title);

            final StarCheckBox checkBox = (StarCheckBox)convertView.findViewById(R.id.checkbox);


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Positions are stored as strings, and contains and remove match them with
                    // equals.
                    if (recordList.contains("" + position)) {
                        checkBox.setChecked(false);
                        recordList.remove(""+position);
                    }else{
                        checkBox.setChecked(true);
                        recordList.add(""+position);
                    }
                    // Next is hidden when the selection is empty or holds only "7". For example,
                    // Monday plus all-day gives a size of 2, so Next is shown.
                    if (recordList.size()==0 || (recordList.size()==1 && recordList.contains("7"))){
                        nextTv.setVisibility(View.GONE);
                    }else{
                        nextTv.setVisibility(View.VISIBLE);
                    }


                }
            });

            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        // Cancel and Next both end up here, and the callback tells them apart by id.
        sdCallback.onClickCallback(v.getId(), recordList);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // dismiss when the touch is released above the popup content
        int top = view.findViewById(com.synoria.worldlist.R.id.poplll).getTop();
        // The y value and the top of poplll are both relative to the root view that owns this
        // listener. Returning true consumes every touch on the root.
        int y=(int) event.getY();
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            if(y<top)
            {
                dismiss();
            }
        }
        return true;
    }
    public void show(SelectDialogCallback sdCallback){
        this.sdCallback = sdCallback;
        show();
    }
}
