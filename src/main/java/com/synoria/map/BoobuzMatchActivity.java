/*
 * Shows a match screen for the signed-in user and another user named in the launching intent.
 * onCreate inflates the layout and reads userId and nickName from the intent. initView then puts
 * the nickname into both text views, passes both avatar views to Tools.fillUserInfo and wires
 * three buttons. The confirm, cancel and close buttons and the back key all finish the activity
 * through dismiss; confirm first opens the other user's contact page.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.chat.logic.ContactLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;

public class BoobuzMatchActivity extends BaseActivity{
    private Activity mActivity;
    private Context mContext;
    private long userId;
    private CircleImageView mineAvtar,userAvatr;
    private TextView matchText,matchBtnText;
    private View viewMatchUser, boobuzMatchView;
    private Bitmap bitmap;
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boobuz_match);
        mActivity = this;
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra leaves userId at 0, and initView then makes no avatar lookup for the
            // other user.
            userId = intent.getLongExtra("userId",0);
            nickName = intent.getStringExtra("nickName");
        }
    }

    private void initView() {
        mineAvtar = (CircleImageView) findViewById(R.id.mine_avtar);
        userAvatr = (CircleImageView) findViewById(R.id.user_avtar);
        matchText = (TextView) findViewById(R.id.match_text);
        matchBtnText = (TextView) findViewById(R.id.matchBtn);
        boobuzMatchView = findViewById(R.id.fl_boobuz_match_view);
        // The same nickname fills two format strings taken from the login module's resources.
        matchText.setText(String.format(getString(com.login.R.string.sNewMatchContent),nickName));
        matchBtnText.setText(String.format(getString(com.login.R.string.sNewMatchButton),nickName));


        // open the matched user's contact page
        findViewById(R.id.ll_match_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact page is started before finish, so this activity is gone once the new
                // page shows.
                ContactLogic.getInstance().jump2contactInfoPage(mContext, userId, "", "", 0);
                dismiss();
            }
        });


        findViewById(R.id.ll_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if(userId > 0){
            Tools.fillUserInfo(this,userId,null,userAvatr,null);
        }
        // The signed-in user's id comes from SettingUtil; a non-positive id leaves this avatar as
        // the layout sets it.
        long myUserId = SettingUtil.getInstance().getUserId();
        if(myUserId > 0){
            Tools.fillUserInfo(this,myUserId,null,mineAvtar,null);
        }

        //close btn
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Single exit path shared by the three buttons and the back key.
     */
    public void dismiss(){
        finish();
    }

    @Override
    public void onBackPressed(){
        dismiss();
    }

}
