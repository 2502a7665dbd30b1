/*
 * Shows the account-safety screen: sets the title and status bar style, then adds a
 * PersonalInfoFragment into the content container.
 */
package com.synoria.buz.login.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.synoria.buz.login.fragments.PersonalInfoFragment;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class AccountSettingActivity extends BaseFragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        // initView must run after setContentView, because it looks up the title view and the
        // fragment container inside that layout.
        initView();


    }


    private void initView() {
        // Title ids and strings come from com.login.R, but the layout and container come from
        // com.synoria.worldlist.R. Each resource class must define its part.
        TextView title = (TextView) findViewById(com.login.R.id.top_bar_title);
        title.setText(com.login.R.string.sAccountSafety);
        Tools.setStatusBarStyle(this, 0,true);
        FragmentManager fm = getSupportFragmentManager();
        PersonalInfoFragment personalInfo = new PersonalInfoFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is added under the tag "tag", which is the name findFragmentByTag would
        // need to find it again.
        transaction.add(R.id.content_container, personalInfo, "tag");
        transaction.commit();
    }


}
