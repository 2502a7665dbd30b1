/*
 * Shows the progress of a storage-location copy and, once the copy reports success, lets the user
 * restart the app from the same dialog. The owner pushes status strings through setProgress. On
 * success it sets isCopySuccess and clears the shared SynoriaApplication.isChangeStoragePosition
 * flag, and both the restart view and the back key read that state. While the flag is still set,
 * back calls the supplied callback's cancel. The context passed in must be an Activity, because
 * the window width is taken from its display.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.login.R;

public class ChangeStorageDialog extends Dialog implements View.OnClickListener {

    private TextView progressText;
    private TextView restartMap;
    private Context mContext;
    /**
     * Set only by setProgress("Success"), and it gates both the restart click and the back-key
     * handling.
     */
    private boolean isCopySuccess = false;
    private ChangeStorageCallBack callBack;

    /**
     * initView runs before callBack is assigned, which works because nothing in initView reads the
     * callback.
     */
    public ChangeStorageDialog(Context context,ChangeStorageCallBack callBack) {
        super(context, R.style.customDialog);
        mContext = context;
        initView();
        this.callBack = callBack;
    }

    private void initView(){
        View dialog = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.change_storage_dialog_layout, null);
        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
        // Centres the window with 50 px side padding and makes it as wide as the default display;
        // setWindow can later reapply this with 100 px padding.
        w.getDecorView().setPadding(50, 0, 50, 0);
        w.setWindowAnimations(R.style.dialogAnim);
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        progressText = (TextView) dialog.findViewById(com.synoria.worldlist.R.id.progress_text);
        progressText.setText(mContext.getString(R.string.sCompleted)+" 0%");
        restartMap= (TextView) dialog.findViewById(com.synoria.worldlist.R.id.restart_map);
        restartMap.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setContentView(dialog);
    }

    /**
     * content is "Success", "Failed" or a percentage string, so "42" shows the completed text
     * followed by " 42%". "100" is skipped, so the 100% text appears only with "Success". A null
     * content throws on equals.
     */
    public void setProgress(String content){
        if (content.equals("Success")){
            isCopySuccess = true;
            SynoriaApplication.isChangeStoragePosition = false;
            progressText.setText(mContext.getString(R.string.sCompleted)+" 100%");
            // Gives the restart view the theme's page background to mark it usable, then recycles
            // the typed array after reading.
            TypedArray typedArray= ThemeChangeLogic.getViewTyped((Activity) mContext);
            restartMap.setBackgroundDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_page_bg));
            typedArray.recycle();
        }else if (content.equals("Failed")){
            progressText.setText(mContext.getString(R.string.sFailed));
        }else if (!content.equals("100")){
            progressText.setText(mContext.getString(R.string.sCompleted)+" "+content+"%");
        }

    }

    public void setWindow(Context mContext){
        // Exceptions are caught and ignored, so a context that is not an Activity fails the cast
        // after the padding and animation have already changed.
        try {
        Window w = getWindow();
        w.getDecorView().setPadding(100, 0, 100, 0);
        w.setWindowAnimations(R.style.dialogAnim);
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        }catch (Exception e){

        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.restart_map){
            // Taps before a successful copy do nothing.
            if (isCopySuccess){
                restartApplication();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the copy is still marked in progress, back cancels through the callback,
            // clears the flag and returns false instead of running the default Dialog handling.
            // After success it also returns false. Only other keys, or back in neither state,
            // reach the superclass.
            if (SynoriaApplication.isChangeStoragePosition){
                if (callBack!=null){
                    callBack.cancel();
                }
                SynoriaApplication.isChangeStoragePosition = false;
                return false;
            }else if (isCopySuccess){
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Quits the current top window through the shared reference and clears that reference, then
     * relaunches the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void restartApplication(){
        if (SynoriaApplication.m_topWnd!=null){
            SynoriaApplication.m_topWnd.QuitApplication();
            SynoriaApplication.m_topWnd = null;
        }
        PackageManager pm = mContext.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(mContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Implemented by the owner of the copy and invoked only from the back key while the change
     * flag is set.
     */
    public interface ChangeStorageCallBack{
        void cancel();
    }

}
