/*
 * Shows a full-width dialog listing AdminInfo entries with the selected one marked. The
 * constructor sizes the window and inflates the layout. setSelectAdmin then builds the list
 * adapter, so the list stays empty unless it runs before showDialog, which attaches the item-click
 * listener and shows the dialog. Releasing a touch above the list dismisses the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.jnibean.AdminInfo;
import com.synoria.map.adapters.AdminAdapter;
import com.login.R;

public class SelectAdminDialog extends Dialog implements View.OnTouchListener {
    private Context mContext;
    private ListView mListView;
    private View view;
    private AdminInfo[] adminInfos;
    private AdminInfo selectAdmin;

    /**
     * The context must be an Activity, since setWindow casts it to read the display width.
     */
    public SelectAdminDialog(Context context, AdminInfo[] adminInfos) {
        super(context, R.style.customDialog);
        this.mContext = context;
        this.adminInfos = adminInfos;
        setWindow(context);
        initView();
    }

    public void showDialog(AdapterView.OnItemClickListener lister) {
        mListView.setOnItemClickListener(lister);
        this.show();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(com.synoria.worldlist.R.layout.dialog_select_admin, null);
        view.setOnTouchListener(this);
        mListView = view.findViewById(com.synoria.worldlist.R.id.listview);
        setContentView(view);
    }

    public void setWindow(Context context) {
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
    }


    public void setSelectAdmin(AdminInfo selectAdmin) {
        this.selectAdmin = selectAdmin;
        AdminAdapter adapter = new AdminAdapter(mContext, adminInfos, selectAdmin);
        mListView.setAdapter(adapter);
    }

    @Override
    public boolean onTouch(View view1, MotionEvent motionEvent) {
        // The list's top edge is in the root view's coordinates, the same frame as the event's y.
        // With the list at 200, for example, a release at y 150 dismisses the dialog and one at
        // 250 does not.
        int top = view.findViewById(com.synoria.worldlist.R.id.listview).getTop();
        int dialogTop = (int) motionEvent.getY();
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (dialogTop < top) {
                dismiss();
            }
        }
        // Returning true consumes each touch the root view receives, including the down event, so
        // the matching up event also arrives here.
        return true;
    }
}
