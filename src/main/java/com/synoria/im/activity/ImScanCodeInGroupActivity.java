/*
 * Shows a group's name and picture taken from the launching Intent and lets the user send a
 * request to join that group. onCreate sets the layout, reads the extras (groupName, rid, ctype,
 * image) and then binds the views. The join button checks connectivity, shows a processing dialog
 * and calls ChatHttpImp.inGroup with rid and ctype. Both callback paths close the dialog, then
 * either finish the screen or show a failure toast.
 */
package com.synoria.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.NetUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class ImScanCodeInGroupActivity extends BaseActivity implements View.OnClickListener{

    private TextView groupNameTv;
    private ImageView imgView;
    private Button add;

    private String groupName;
    private long rid;
    private int ctype;
    private String image;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        // getIntentData must run before initView, because initView reads groupName and image to
        // fill the views.
        getIntentData();
        initView();
    }

    private void getIntentData(){
        intent = getIntent();
        groupName = intent.getStringExtra("groupName");
        // A missing rid or ctype extra becomes 0, and the join request is still sent with that
        // value.
        rid = intent.getLongExtra("rid",0);
        ctype = intent.getIntExtra("ctype",0);
        image = intent.getStringExtra("image");
    }

    private void initView(){
        TextView titleTv = (TextView) findViewById(com.login.R.id.top_bar_title);
        titleTv.setText(com.login.R.string.sJoinGroupTitle);
        groupNameTv = (TextView) findViewById(R.id.groupName);
        imgView = (ImageView) findViewById(R.id.img_view);
        // If Glide fails to load the picture, it shows login_nophoto instead.
        Glide.with(this).load(image).apply(new RequestOptions().error(com.login.R.drawable.login_nophoto)).into(imgView);
        groupNameTv.setText(groupName);
        add = (Button) findViewById(com.login.R.id.add);
        clicklistener();
    }

    private void clicklistener(){
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == com.login.R.id.add) {//加入群聊请求
            // A state of -1 is treated as no network, so no request is sent and the dialog is
            // never shown.
            if (NetUtil.getNetWorkState(this) == -1) {
                Tools.showToast(com.login.R.string.sAlertNetError);
                return;
            }
            // The dialog opens before the request starts, and each callback branch dismisses it
            // first, so it cannot stay on screen after a reply.
            DialogShowLogic.showDialog(ImScanCodeInGroupActivity.this, getString(com.login.R.string.sProcessing), true);
            ChatHttpImp.inGroup(rid, ctype, new ChatHttpImp.ChatCallback() {
                @Override
                public void onSuccess(Object response, boolean success) {
                    DialogShowLogic.dimissDialog();
                    if (success){
                        // Only a successful join closes the screen. On failure the user stays here
                        // and can tap the button again.
                        finish();
                    }else {
                        ToastUtils.showToast(SynoriaApplication.getInstance(), getString(com.login.R.string.sFailed));
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    DialogShowLogic.dimissDialog();
                    // A transport failure shows the same generic sFailed toast as a refused join;
                    // error and msg are not shown.
                    ToastUtils.showToast(SynoriaApplication.getInstance(), getString(com.login.R.string.sFailed));
                }
            });
        }
    }
}
