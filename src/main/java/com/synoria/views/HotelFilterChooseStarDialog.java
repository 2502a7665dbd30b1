/*
 * Lets the user pick any set of hotel star levels from five check boxes and reports the choice
 * when the done row is tapped. The boxes are looked up in onCreate, so they exist only once the
 * dialog has been created, and the selection is rebuilt from them on each tap before it goes to
 * the callback.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.synoria.map.CustomWheelDialogCallbackInterface;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class HotelFilterChooseStarDialog extends Dialog implements View.OnClickListener{

    private CheckBox first, second, third, fourth, fifth;

    private CustomWheelDialogCallbackInterface callbackInterface;
    private List<Integer> selectList = new ArrayList<>();

    public HotelFilterChooseStarDialog(Context context, int themeResId, CustomWheelDialogCallbackInterface callbackInterface) {
        super(context, themeResId);
        this.callbackInterface = callbackInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hotel_filter_star_choose);
        initView();
    }

    private void initView(){
        first = findViewById(R.id.first_check);
        second = findViewById(R.id.second_check);
        third = findViewById(R.id.third_check);
        fourth = findViewById(R.id.fourth_check);
        fifth = findViewById(R.id.fifth_check);
        findViewById(R.id.done_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Dismissing first does not clear the boxes, so they can still be read below.
        this.dismiss();

        // A fresh list is built each time, with levels in ascending order from 1 to 5. Ticking the
        // third and fifth boxes yields [3, 5], and ticking none yields an empty list.
        selectList = new ArrayList<>();
        if (first.isChecked()) {
            selectList.add(1);
        }
        if (second.isChecked()) {
            selectList.add(2);
        }
        if (third.isChecked()) {
            selectList.add(3);
        }
        if (fourth.isChecked()) {
            selectList.add(4);
        }
        if (fifth.isChecked()) {
            selectList.add(5);
        }

        if (callbackInterface != null) {
            callbackInterface.getSelectedIndex(selectList);
        }

    }
}
