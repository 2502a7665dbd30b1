/*
 * Collects an owner's registration details (last and first name, birth city, ID number, birth date
 * and birth country) and sends them to the server as a CommercialTenantBean. The birth date comes
 * from a BirthDateDialog, and the country comes from CountrySelectActivity, whose result fills
 * countryTv and countryId. Submitting needs every field to be non-empty. A loading dialog stays up
 * until the request callback dismisses it, and on success the screen stores a new user type and
 * closes.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.login.activitys.CountrySelectActivity;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BirthDateDialog;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import java.util.Calendar;
import java.util.Date;

public class OwnerRegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText lastNameEt;
    private EditText firstNameEt;
    private EditText cityEt;
    private EditText idEt;
    /**
     * Kept as a field so onConfigurationChanged can re-apply its window after a configuration
     * change; it is null until the date row is first tapped.
     */
    private BirthDateDialog dialog;
    private TextView dateTv;
    private TextView countryTv;
    /**
     * Request code that ties the CountrySelectActivity result back to onActivityResult.
     */
    private final int BIRTHCOUNTYR_CODE = 201;
    /**
     * Server id of the chosen birth country; only onActivityResult assigns it, so it stays 0 until
     * a country is picked.
     */
    private int countryId;

    private ScrollView mScrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_register);
        initView();
    }

    private void initView() {
        lastNameEt = (EditText) findViewById(R.id.edittext_lastname);
        firstNameEt = (EditText) findViewById(R.id.edittext_firstname);
        cityEt = (EditText) findViewById(R.id.edittext_birthcity);
        idEt = (EditText) findViewById(R.id.edittext_id);
        findViewById(R.id.layout_birth_date).setOnClickListener(this);
        findViewById(R.id.layout_birth_country).setOnClickListener(this);
        findViewById(R.id.textview_submit).setOnClickListener(this);
        dateTv = (TextView) findViewById(R.id.textview_date_value);
        countryTv = (TextView) findViewById(R.id.textview_country_value);
        findViewById(R.id.layout_gray).setOnClickListener(this);
        mScrollView=(ScrollView)findViewById(R.id.mScrollView);
        // The title view and its string come from the com.login resources, not from this module's
        // R.
        TextView title =(TextView)findViewById(com.login.R.id.top_bar_title);
        title.setText(com.login.R.string.sOwner);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_birth_date) {
            // A new dialog is built on each tap and preloaded with the date already shown or, if
            // there is none, with today.
            dialog = new BirthDateDialog(this, false);
            Calendar calendar = Calendar.getInstance();
            if (!TextUtils.isEmpty(dateTv.getText())) {
                calendar.setTime(DateUtils.getTime(dateTv.getText().toString(), "dd.MM.yyyy"));
            }else {
                calendar.setTime(new Date());
            }
            // Calendar.MONTH is zero-based while the dialog takes a 1-based month, so March (2) is
            // passed as 3.
            dialog.setDisplayDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show(new BirthDateDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int resId) {
                    if (resId == R.id.btn_cancel) {
                        dialog.dismiss();
                    } else if (resId == R.id.btn_ok) {
                        // This is the same dd.MM.yyyy pattern that the preload and the submit
                        // parse, e.g. 05.03.1990, so the text must round-trip through
                        // DateUtils.getTime.
                        dateTv.setText(dialog.getDisplayTime("dd.MM.yyyy"));
                        dialog.dismiss();
                    }
                }
            });
        } else if (id == R.id.layout_birth_country) {
            Intent countryIntent = new Intent(this, CountrySelectActivity.class);
            startActivityForResult(countryIntent, BIRTHCOUNTYR_CODE);
        } else if (id == R.id.textview_submit) {
            // Any blank field, including the date or country labels, stops the submit with a toast
            // and sends no request.
            if (TextUtils.isEmpty(lastNameEt.getText()) || TextUtils.isEmpty(firstNameEt.getText()) || TextUtils.isEmpty(cityEt.getText()) || TextUtils.isEmpty(idEt.getText())
                    || TextUtils.isEmpty(dateTv.getText()) || TextUtils.isEmpty(countryTv.getText())) {
                Toast.makeText(this, getString(com.login.R.string.sAlertContentNotNull), Toast.LENGTH_SHORT).show();
                return;
            }
            CommercialTenantBean tenantBean=new CommercialTenantBean();
            tenantBean.setFirstName(firstNameEt.getText().toString());
            tenantBean.setLastName(lastNameEt.getText().toString());
            tenantBean.setBirthCity(cityEt.getText().toString());
            tenantBean.setBirthCountry(countryId);
            // The shown date is parsed back and sent as epoch milliseconds.
            tenantBean.setBirthDate(DateUtils.getTime(dateTv.getText().toString(),"dd.MM.yyyy").getTime());
            tenantBean.setIDNum(idEt.getText().toString());
            // Shown before the request; both callback paths dismiss it.
            DialogShowLogic.showDialog(this, getString(com.login.R.string.sLoading), true);
            HttpServicesImp.getInstance().sendCommercialTenantInfo(tenantBean, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    // A reply flagged unsuccessful is routed to onFailure with a null exception,
                    // so the failure toast and the dialog dismissal live in one place.
                    if (!isSuccess) {
                        onFailure(null, result);
                        return;
                    }
                    Toast.makeText(OwnerRegisterActivity.this,getString(com.login.R.string.sSendSuccess),Toast.LENGTH_SHORT).show();
                    // Records user type 8 in settings before the screen finishes.
                    SettingUtil.getInstance().saveUserType(8);
                    DialogShowLogic.dimissDialog();
                    finish();
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                    Toast.makeText(OwnerRegisterActivity.this,getString(com.login.R.string.sSendFail),Toast.LENGTH_SHORT).show();
                    DialogShowLogic.dimissDialog();
                }
            });

        }else if(id==R.id.layout_gray){
            Tools.hideKeyBoard(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results for other request codes, leave the current country
        // untouched.
        if (requestCode == BIRTHCOUNTYR_CODE && resultCode == RESULT_OK) {
            CountryBean country = (CountryBean) data.getSerializableExtra("country");
            countryId = country.getId();
            countryTv.setText(country.getCountryName());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the window width is reset to the display's current width,
        // and an open date dialog is told to refit to this activity.
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = display.getWidth();
        getWindow().setAttributes(p);
        if (dialog!=null){
            dialog.setWindow(this);
        }
    }

}
