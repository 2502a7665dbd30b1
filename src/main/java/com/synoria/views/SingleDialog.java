/*
 * Shows a bottom-anchored, full-width single-choice list whose height is one third of the display.
 * The constructor sets up the window and content once. Each show call then sets the title, picks
 * an adapter by the checked position and shows the dialog; item selection is handled by the
 * adapter through the given callback.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.SingleChoiceAdapter;
import com.synoria.map.adapters.SingleChoiceNoCheckboxAdapter;
import com.login.R;

public class SingleDialog extends Dialog {

    private ClickCallBack mCallback;
    private ListView dialogListView;
    private Integer currCheckedPos;
    private TextView titleView;

    /**
     * The context must be an Activity, since init casts it to reach the window manager.
     */
    public SingleDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);

    }

    private void init(Context context){
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setWindowAnimations(R.style.dialogAnim);
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(com.synoria.worldlist.R.layout.single_dialog_view, null);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Integer division sets the content height, so a 1080 by 1920 display gives content of
        // 1080 by 640.
        int mheight = height/3;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, mheight);
        view.setLayoutParams(params);
        // Passing the same params to setContentView applies that size to the dialog's content.
        this.setContentView(view, params);

        dialogListView = view.findViewById(com.synoria.worldlist.R.id.dialog_list_view);
        titleView = view.findViewById(R.id.title);
    }

    /**
     * currCheckedPos is unboxed for the comparison, so null throws NullPointerException. A value
     * of -1 selects the adapter without checkboxes; any other value goes to the checkbox adapter
     * as the preselected row.
     */
    public void show(String title,Integer currCheckedPos,int[] content,ClickCallBack callback){
        this.mCallback = callback;
        this.currCheckedPos = currCheckedPos;
        titleView.setText(title);
        if ( this.currCheckedPos == -1){
            SingleChoiceNoCheckboxAdapter singleAdapter = new SingleChoiceNoCheckboxAdapter(this.getContext(),
                    content, mCallback);
            dialogListView.setAdapter(singleAdapter);
        } else {
            SingleChoiceAdapter singleAdapter = new SingleChoiceAdapter(this.getContext(),
                    content, this.currCheckedPos,mCallback);
            dialogListView.setAdapter(singleAdapter);
        }
        // Dialog.show runs after the adapter is set, so each call rebuilds the list before
        // display.
        show();
    }
    /**
     * Same as the String overload, except that title is a string resource id resolved by the text
     * view.
     */
    public void show(int title,Integer currCheckedPos,int[] content,ClickCallBack callback){
        this.mCallback = callback;
        this.currCheckedPos = currCheckedPos;
        titleView.setText(title);
        if ( this.currCheckedPos == -1){
            SingleChoiceNoCheckboxAdapter singleAdapter = new SingleChoiceNoCheckboxAdapter(this.getContext(),
                    content, mCallback);
            dialogListView.setAdapter(singleAdapter);
        } else {
            SingleChoiceAdapter singleAdapter = new SingleChoiceAdapter(this.getContext(),
                    content, this.currCheckedPos,mCallback);
            dialogListView.setAdapter(singleAdapter);
        }
        show();
    }
}
