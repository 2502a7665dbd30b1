/*
 * A dialog with a wheel of ten people counts, 1 to 10, that reports the chosen count and its label
 * through the callback when confirm is pressed. onCreate fills the parallel countries and values
 * arrays, starts the wheel at peopleCount and tracks moves in selectPos. onClick then uses
 * selectPos as the index into both arrays.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.synoria.map.CustomWheelDialogCallbackInterface;
import com.synoria.map.OnWheelChangedListener;
import com.synoria.map.adapters.ArrayWheelAdapter;
import com.synoria.worldlist.R;

public class CustomWheelDialog extends Dialog implements View.OnClickListener {

    private Integer[] countries;
    /**
     * Labels for wheel positions 0 to 9, each being the count followed by the sPeople string;
     * filled in onCreate.
     */
    private String[] values = new String[10];
    private Context context;
    private CustomWheelDialogCallbackInterface callbackInterface;
    private int selectPos = 0;
    private int peopleCount;

    /**
     * This constructor sets no callback and leaves peopleCount at 0, so confirm only dismisses the
     * dialog.
     */
    public CustomWheelDialog(Context context) {
        super(context);
        this.context=context;
    }


    public CustomWheelDialog(Context context, int theme,CustomWheelDialogCallbackInterface callbackInterface,int peopleCount) {
        super(context, theme);
        this.context=context;
        this.callbackInterface=callbackInterface;
        this.peopleCount=peopleCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_dialog);
        WheelView wheel=(WheelView) findViewById(R.id.empty);

        findViewById(R.id.confirm).setOnClickListener(this);

        // Entry i holds the count i+1, matching values[i].
        countries=new Integer[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        for(int i=1;i<=10;i++){
            values[i-1]=i+context.getString(com.login.R.string.sPeople);
        }
        wheel.setAdapter(new ArrayWheelAdapter<String>(values));
        wheel.setVisibleItems(5);
        // For example, peopleCount 3 shows item 2, which is the label for 3.
        wheel.setCurrentItem(peopleCount-1);
        // keep the selection in step with the initially shown item
        if (peopleCount >= 1 && peopleCount <= values.length) {
            selectPos = peopleCount - 1;
        }
        // The listener keeps selectPos at the wheel's current index. If peopleCount is outside 1
        // to 10, selectPos stays 0 until the wheel moves, so confirm reports 1.
        wheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectPos=newValue;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
                if (callbackInterface != null) {
                    // The last two arguments are always -1 here.
                    callbackInterface.getSelectedItem(countries[selectPos],values[selectPos],-1,-1);
                }
                this.dismiss();
        }
    }
}
