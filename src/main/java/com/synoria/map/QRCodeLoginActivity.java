/*
 * Confirms a login that was started from a scanned QR code. The url passed in the intent is sent
 * with the stored auth token through HttpServicesImp when the user taps login. On success a toast
 * is shown and the screen closes; on failure only a toast is shown, so the user can retry. The
 * back icon and the decline text both just close the screen.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

public class QRCodeLoginActivity extends BaseActivity implements View.OnClickListener {
    private String url;
    private Button btn_login;
    private TextView tv_unlogin;
    private ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_login);
        // The url from the starting intent is kept as-is and sent with the login request; it is
        // null if the extra was not set.
        url = this.getIntent().getStringExtra("url");
        initView();
    }

    private void initView(){
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_unlogin = (TextView) findViewById(R.id.tv_unlogin);
        btn_login.setOnClickListener(this);
        tv_unlogin.setOnClickListener(this);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.btn_login) {
            // The token is read at tap time, so a login made after this screen opened is still
            // used.
            String xAuthToken = SettingUtil.getInstance().getxAuthoToken();
            HttpServicesImp.getInstance().twoQrcodeLoginI(xAuthToken, url, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String jsonResult, boolean isSuccessed) {
                    Toast.makeText(QRCodeLoginActivity.this,getString(com.login.R.string.sAlertLoginSuccess),Toast.LENGTH_SHORT).show();
                    finish();
                }
                @Override
                public void onFailure(HttpException exception, String msg) {
                    Toast.makeText(QRCodeLoginActivity.this,getString(com.login.R.string.sAlertLoginFail),Toast.LENGTH_SHORT).show();
                }
            });
        } else if (id == R.id.tv_unlogin) {
            finish();
        }
    }
}
