/*
 * Shows and edits an owner's personal details: first and last name, birth date, birth country,
 * birth city and ID number. onCreate loads the current record with getCommercialTenantInfo and
 * fills the text views. Each row opens ChangeSingleInfoActivity, CountrySelectActivity or a date
 * dialog, and onActivityResult or the dialog callback writes the new value back into its view. On
 * submit, all six views must be filled; they are packed into a CommercialTenantBean and sent
 * unless they equal the loaded record. The birth country is held as a numeric id in countryId,
 * apart from the name shown.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.buz.login.activitys.CountrySelectActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.views.BirthDateDialog;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.Calendar;
import java.util.Date;

public class OwnerInfoActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView submitTv;
    private TextView topTitle;
    private TextView firstNameTv,lastNameTv,birthDateTv,birthCountryTv,birthCityTv,idTv;
    private BirthDateDialog dialog;
    /**
     * Starts as the sFrance string resource id and is replaced by the server's birth country or by
     * a selection. This value, not the displayed name, is what submit sends.
     */
    private int countryId;
    /**
     * Request codes, one per row. They must all be distinct because onActivityResult routes on
     * them alone.
     */
    private int LASTNAME_CODE=101;
    private  int  FIRSTNAME_CODE=102;
    private  int  BIRTHCOUNTYR_CODE=105;
    private  int  BIRTHCITY_CODE=104;
    private  int  ID_CODE=103;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_info);
        countryId= com.login.R.string.sFrance;
        initView();
        getData();
    }

    private void initView() {
        lastNameTv= (TextView) findViewById(R.id.textview_last_name);
        firstNameTv= (TextView) findViewById(R.id.textview_first_name);
        birthDateTv= (TextView) findViewById(R.id.textview_birth_date);
        birthCountryTv= (TextView) findViewById(R.id.textview_birth_country);
        birthCityTv= (TextView) findViewById(R.id.textview_birth_city);
        idTv= (TextView) findViewById(R.id.textview_id);
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sOwner);
        findViewById(R.id.layout_last_name).setOnClickListener(this);
        findViewById(R.id.layout_first_name).setOnClickListener(this);
        findViewById(R.id.layout_birth_date).setOnClickListener(this);
        findViewById(R.id.layout_birth_country).setOnClickListener(this);
        findViewById(R.id.layout_birth_city).setOnClickListener(this);
        findViewById(R.id.layout_id).setOnClickListener(this);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        submitTv= (TextView) findViewById(com.login.R.id.send_btn);
        submitTv.setVisibility(View.VISIBLE);
        submitTv.setText(com.login.R.string.sSubmit);
        submitTv.setOnClickListener(this);
    }
    /**
     * The record as loaded from the server. It stays null if loading failed or returned nothing,
     * in which case submit always sends.
     */
    CommercialTenantBean getBean;
    private void getData() {
        DialogShowLogic.showDialog(this,getString(com.login.R.string.sLoading),true);
        HttpServicesImp.getInstance().getCommercialTenantInfo(new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean flag) {
                Debuglog.i("result","su"+result);
                if (result!=null){
                     // Gson returns null for empty input, which the next check handles.
                     getBean = new Gson().fromJson(result, CommercialTenantBean.class);
                    // Gson returns null for empty input. The loading dialog is dismissed
                    // before returning here.
                    if (getBean==null) {
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    if (getBean.getBirthCity()!=null){
                        birthCityTv.setText(getBean.getBirthCity());
                    }if (getBean.getLastName()!=null){
                        lastNameTv.setText(getBean.getLastName());
                    }if (getBean.getFirstName()!=null){
                        firstNameTv.setText(getBean.getFirstName());
                    }
                    // If the country lookup throws, the view and countryId keep their earlier
                    // values. If only getString fails, the view is set to an empty name but
                    // countryId still takes the server value.
                    try {
                        int countryStrId = Tools.getCountryNameTextId(getResources(),getBean.getBirthCountry(), getPackageName());
                        String  countryName="";
                        try {
                            countryName=getString(countryStrId);
                        }catch (Exception e){}
                        birthCountryTv.setText(countryName);
                        countryId=getBean.getBirthCountry();
                    }catch (Exception e){ }
                    if (getBean.getBirthCity()!=null){
                        birthCityTv.setText(getBean.getBirthCity());
                    }
                    // The dd.MM.yyyy pattern here must match the one used to parse the view when
                    // the dialog opens and on submit. For example, 5 March 1990 shows as
                    // 05.03.1990.
                    birthDateTv.setText(DateUtils.getTimeStr(getBean.getBirthDate(), "dd.MM.yyyy"));
                    if (getBean.getIDNum()!=null){
                        idTv.setText(getBean.getIDNum());
                    }
                }
                // Reached also when result is null, so the dialog never stays open after a success
                // callback.
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed load closes the screen, so the user never edits without the current
                // record.
                OwnerInfoActivity.this.finish();
                DialogShowLogic.dimissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_last_name) {
            Intent mIntent=new Intent(this,ChangeSingleInfoActivity.class);
            mIntent.putExtra("title",getString(com.login.R.string.sLastName));
            mIntent.putExtra("hint",getString(com.login.R.string.sLastName));
            mIntent.putExtra("content",lastNameTv.getText().toString());
            mIntent.putExtra("inputType", 0);
            startActivityForResult(mIntent, LASTNAME_CODE);
        } else if (id == R.id.layout_first_name) {
            Intent mIntent2=new Intent(this,ChangeSingleInfoActivity.class);
            mIntent2.putExtra("title",getString(com.login.R.string.sFirstName));
            mIntent2.putExtra("hint",getString(com.login.R.string.sFirstName));
            mIntent2.putExtra("content",firstNameTv.getText().toString());
            mIntent2.putExtra("inputType", 0);
            startActivityForResult(mIntent2, FIRSTNAME_CODE);
        } else if (id == R.id.layout_birth_date) {
            // The dialog opens on the date parsed from the view, or on today when the view is
            // empty. Calendar.MONTH is zero-based, hence the +1: March gives 2, and 3 is passed.
            // OK only updates the view, and nothing is saved until submit.
            dialog=new BirthDateDialog(this,false);
            Calendar c=Calendar.getInstance();
            if (!TextUtils.isEmpty(birthDateTv.getText())){
                c.setTime(DateUtils.getTime(birthDateTv.getText().toString(),"dd.MM.yyyy"));
            }else{
                c.setTime(new Date());
            }
            dialog.setDisplayDate(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH));
            dialog.show(new BirthDateDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int id) {
                    if (id == R.id.btn_cancel) {
                        dialog.dismiss();

                    } else if (id == R.id.btn_ok) {
                        birthDateTv.setText(dialog.getDisplayTime("dd.MM.yyyy"));
                        dialog.dismiss();
                    }
                }
            });
        } else if (id == R.id.layout_birth_country) {
            // The chosen country comes back as a CountryBean under the country extra.
            startActivityForResult(new Intent(this, CountrySelectActivity.class), BIRTHCOUNTYR_CODE);
        } else if (id == R.id.layout_birth_city) {
            Intent mIntent3=new Intent(this,ChangeSingleInfoActivity.class);
            mIntent3.putExtra("title",getString(com.login.R.string.sBirthCity));
            mIntent3.putExtra("hint",getString(com.login.R.string.sBirthCity));
            mIntent3.putExtra("content",birthCityTv.getText().toString());
            mIntent3.putExtra("inputType", 0);
            startActivityForResult(mIntent3, BIRTHCITY_CODE);
        } else if (id == R.id.layout_id) {
            Intent mIntent4=new Intent(this,ChangeSingleInfoActivity.class);
            mIntent4.putExtra("title",getString(com.login.R.string.sID));
            mIntent4.putExtra("hint",getString(com.login.R.string.sID));
            mIntent4.putExtra("content",idTv.getText().toString());
            mIntent4.putExtra("inputType", 32);
            startActivityForResult(mIntent4, ID_CODE);
        } else if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == com.login.R.id.send_btn) {
            // All six views must be non-empty. Birth country counts as empty if its name failed to
            // load, even when countryId holds a value.
            if (TextUtils.isEmpty(firstNameTv.getText())||TextUtils.isEmpty(lastNameTv.getText())||
                    TextUtils.isEmpty(birthCityTv.getText())||TextUtils.isEmpty(idTv.getText())||
                    TextUtils.isEmpty(birthCountryTv.getText()) || TextUtils.isEmpty(birthDateTv.getText())){
                Toast.makeText(this,getString(com.login.R.string.sAlertContentNotNull),Toast.LENGTH_SHORT).show();
                return;
            }
            CommercialTenantBean bean = new CommercialTenantBean();
            bean.setFirstName(firstNameTv.getText().toString());
            bean.setLastName(lastNameTv.getText().toString());
            bean.setBirthCity(birthCityTv.getText().toString());
            bean.setBirthCountry(countryId);
            // Parsed back from the displayed text with the same dd.MM.yyyy pattern into
            // milliseconds.
            bean.setBirthDate(DateUtils.getTime(birthDateTv.getText().toString(), "dd.MM.yyyy").getTime());
            bean.setIDNum(idTv.getText().toString());
            if (getBean!=null&&getBean.equals(bean)){//如果数据相同，直接finish，不再次发送请求
                finish();
                return;
            }
            DialogShowLogic.showDialog(this,getString(com.login.R.string.sLoading),true);
            HttpServicesImp.getInstance().updateCommercialTenantInfo(bean, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean flag) {
                    // A false flag is routed to onFailure with a null error, so it shows the
                    // failure toast and closes the dialog. The screen stays open for another try.
                    if (!flag) {
                        onFailure(null, result);
                        return;
                    }
                    Toast.makeText(OwnerInfoActivity.this,getString(com.login.R.string.sSendSuccess),Toast.LENGTH_SHORT).show();
                    DialogShowLogic.dimissDialog();
                    OwnerInfoActivity.this.finish();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(OwnerInfoActivity.this,getString(com.login.R.string.sSendFail),Toast.LENGTH_SHORT).show();
                    DialogShowLogic.dimissDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK, so a cancelled edit leaves the view unchanged. The editors
        // return the new text under the content extra.
        if (requestCode==LASTNAME_CODE&&resultCode==RESULT_OK){
            lastNameTv.setText(data.getStringExtra("content"));
        }else if (requestCode==FIRSTNAME_CODE&&resultCode==RESULT_OK){
            firstNameTv.setText(data.getStringExtra("content"));
        }else if (requestCode==ID_CODE&&resultCode==RESULT_OK){
            idTv.setText(data.getStringExtra("content"));
        }else if (requestCode==BIRTHCITY_CODE&&resultCode==RESULT_OK){
            birthCityTv.setText(data.getStringExtra("content"));
        }else if (requestCode==BIRTHCOUNTYR_CODE&&resultCode==RESULT_OK){
            CountryBean bean=(CountryBean)data.getSerializableExtra("country");
            countryId = bean.getId();
            birthCountryTv.setText(bean.getCountryName());
        }
    }
    /**
     * When the configuration changes, the window width is reset to the current display width. If
     * the date dialog was ever created, it is given the window again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display=getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p=getWindow().getAttributes();
        p.width= display.getWidth();
        getWindow().setAttributes(p);
        if (dialog!=null){
            dialog.setWindow(this);
        }

    }
}
