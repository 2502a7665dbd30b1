/*
 * Builds a non-cancelable permission prompt from an inflated layout with a title, a tip, an icon,
 * an action button and a close icon. The setters take resource ids and return the dialog, so calls
 * can be chained before it is shown. The close icon dismisses the dialog and then notifies the
 * optional close listener.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.login.R;

public class PermissionDialog extends Dialog {
    TextView permissionNameTv;
    TextView permissionTipTv;
    Button setPermissionBtn;
    ImageView typeImg;
    ImageView delImg;

    /**
     * Set only by the two-argument constructor; when it is null, closing just dismisses.
     */
    iPermissionDialogListener dialogListener;

    public PermissionDialog(Context context) {
        super(context, R.style.customDialog);
        initView(context);
    }

    public PermissionDialog(Context context, iPermissionDialogListener dialogListener) {
        super(context, R.style.customDialog);
        this.dialogListener=dialogListener;
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated without a parent and then set as the content view below.
        View layout = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.permission_dialog_layout, null);
        permissionNameTv=(TextView) layout.findViewById(com.synoria.worldlist.R.id.permission_name_tv);
        permissionTipTv=(TextView) layout.findViewById(com.synoria.worldlist.R.id.permission_tip_tv);
        setPermissionBtn=(Button) layout.findViewById(com.synoria.worldlist.R.id.set_permission_btn);
        typeImg=(ImageView) layout.findViewById(com.synoria.worldlist.R.id.type_img);
        delImg=(ImageView) layout.findViewById(com.synoria.worldlist.R.id.del_img);

        delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs.
                dismiss();
                if(dialogListener!=null)
                    dialogListener.onCloseDialog();
            }
        });
        this.setContentView(layout);
        // The back key does not cancel the dialog, so it closes through the close icon or the
        // caller.
        this.setCancelable(false);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public PermissionDialog setTitleName(int permission){
        permissionNameTv.setText(permission);
        return this;
    }

    public PermissionDialog setTip(int staffTip){
        permissionTipTv.setText(staffTip);
        return this;
    }

    public PermissionDialog setTypeImg(int imgRsId){
        typeImg.setImageResource(imgRsId);
        return this;
    }

    /**
     * The button does not dismiss the dialog. The listener gets this dialog and the button's view
     * id as its which argument.
     */
    public PermissionDialog setPositiveBtn(int btnText,final DialogInterface.OnClickListener positiveClickListener){
        setPermissionBtn.setText(btnText);
        setPermissionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positiveClickListener != null) {
                    positiveClickListener.onClick(PermissionDialog.this, com.synoria.worldlist.R.id.set_permission_btn);
                }
            }
        });
        return this;
    }

    public PermissionDialog setDelIsVisible(boolean selected){
        // GONE also removes the icon's space from the layout.
        delImg.setVisibility(selected?View.VISIBLE:View.GONE);
        return this;
    }

    public interface iPermissionDialogListener{
        void onCloseDialog();
    }
}
