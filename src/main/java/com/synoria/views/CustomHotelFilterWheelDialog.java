/*
 * A dialog with two wheels for choosing 1 to 10 adults and 0 to 9 children. The constructor takes
 * starting wheel indexes, with -1 meaning none. onCreate builds the labels and adapters and
 * applies the indexes, and the change listeners record the latest label and index. The confirm
 * button dismisses the dialog and hands both labels and both indexes to the callback.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.synoria.map.CustomWheelDialogCallbackInterface;
import com.synoria.map.OnWheelChangedListener;
import com.synoria.map.adapters.ArrayWheelAdapter;
import com.login.R;

public class CustomHotelFilterWheelDialog extends Dialog implements android.view.View.OnClickListener {
    public CustomHotelFilterWheelDialog(Context context) {
        super(context);
    }

    public CustomHotelFilterWheelDialog(Context context, int theme,CustomWheelDialogCallbackInterface callbackInterface,int adultsNewValue ,int childsNewValue) {
        super(context, theme);
        this.callbackInterface = callbackInterface;
        this.adultsNewValue = adultsNewValue;
        this.childsNewValue = childsNewValue;
    }

    private WheelView adultsView;
    private WheelView childsView;
    private View confirmBtn;
    /**
     * These initialisers run after the Dialog constructor returns, so getContext is already usable
     * here.
     */
    String adult = getContext().getResources().getString(R.string.sAdult);
    String sadults = getContext().getResources().getString(R.string.sAdults);
    String child = getContext().getResources().getString(R.string.sChild);
    String children = getContext().getResources().getString(R.string.sChildren);
    /**
     * Labels reported if a wheel is never moved or preset.
     */
    private String selectAdults = 1+" "+adult;
    private String selectChilds = 0+" "+child;
    private CustomWheelDialogCallbackInterface callbackInterface;
    private String[] adults;
    private String[] childs;
    /**
     * Static, so every instance's onCreate rebuilds the same shared index-to-count tables: adult
     * index i maps to i+1, child index i maps to i.
     */
    public static int[] adultsCount;
    public static int[] childsCount;
    /**
     * -1 means no starting selection; otherwise a wheel index from 0 to 9, which also indexes the
     * label arrays.
     */
    private int adultsNewValue = -1;
    private   int childsNewValue = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.hotel_filter_choose_people_dialog);
        initView();
        adults = new String[10];
        childs = new String[10];
        adultsCount = new int[10];
        childsCount = new int[10];
        // Index i-1 holds count i, with the singular string only for one adult; e.g. index 2 holds
        // 3 followed by the plural string.
        for (int i=1;i<=10 ;i++){
            if(i==1){
                adults[i-1] = i+adult;
            }else{
                adults[i-1] = i+sadults;
            }
            adultsCount[i-1] = i;
        }
        for (int i=0;i<=9;i++)
        {
            // Counts 0 and 1 use the singular string; 2 and above use the plural.
            if(i<2){
                childs[i]= i+child;
            }else {
                childs[i] = i + children;
            }
            childsCount[i] =i;
        }

        adultsView.setAdapter(new ArrayWheelAdapter<String>(adults));
        childsView.setAdapter(new ArrayWheelAdapter<String>(childs));
        adultsView.setVisibleItems(5);
        childsView.setVisibleItems(5);
        // The preset must be 0 to 9 because it indexes adults directly; e.g. 3 shows and reports
        // the label for 4 adults.
        if(adultsNewValue!=-1){
            adultsView.setCurrentItem(adultsNewValue);
            selectAdults = adults[adultsNewValue];
        }else {
            adultsView.setCurrentItem(0);
        }
        if(childsNewValue!=-1){
            selectChilds = childs[childsNewValue];
            childsView.setCurrentItem(childsNewValue);
        }else {
            childsView.setCurrentItem(0);
        }
        adultsView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        selectAdults = adults[newValue];
                        adultsNewValue  = newValue;
            }
        });
        childsView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        selectChilds = childs[newValue];
                        childsNewValue  = newValue;
            }
        });
    }
    private void initView(){
        adultsView = (WheelView) findViewById(com.synoria.worldlist.R.id.adutls);
        childsView = (WheelView) findViewById(com.synoria.worldlist.R.id.childs);
        confirmBtn = findViewById(com.synoria.worldlist.R.id.confirm);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
         dismiss();
        // The indexes are still -1 when a wheel was neither preset nor moved, even though its
        // label then holds the default.
        if (callbackInterface != null)
            callbackInterface.getSelectedItem(selectAdults,selectChilds,adultsNewValue,childsNewValue);
    }
}
