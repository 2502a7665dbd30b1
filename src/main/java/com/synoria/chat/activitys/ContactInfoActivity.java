/*
 * Shows a contact's profile in a two-tab screen, with an information tab and a settings tab, on
 * top of the slide-tab base activity. onCreate reads the intent before building the tabs, because
 * initData hands the extracted beans to the information tab. The position extra picks the tab
 * shown first.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.fragments.ContactSettingFragment;
import com.synoria.chat.fragments.InformationFragment;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoActivity extends BaseSlideTabFragmentActivity implements View.OnClickListener {

    private List<Fragment> listFragment;
    private InformationFragment infoFragment;
    private ContactSettingFragment settingFragment;
    private ContactBean contactBean;
    /*0:information;1:setting*/
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initData();
    }

    private SearchUserResultBean searchUserResultBean;
    private void getIntentData() {
        Intent intent = getIntent();
        // A search result takes priority, and the contact extra is read only when there is none,
        // so at most one of the two beans is set.
        searchUserResultBean = (SearchUserResultBean) intent.getSerializableExtra("searchresult");
        if (searchUserResultBean==null){
            contactBean = (ContactBean) intent.getSerializableExtra("contact");
        }
        position = intent.getIntExtra("position", 0);
    }

    private void initData() {
        findViewById(R.id.common_top_title_layout).setVisibility(View.GONE);
        findViewById(R.id.common_top_title).setVisibility(View.VISIBLE);
        TextView chatTitle = (TextView) findViewById(R.id.top_bar_title);
        llNearbyTitle.setVisibility(View.GONE);
        findViewById(R.id.search_icon).setVisibility(View.INVISIBLE);
        findViewById(R.id.btnBack).setOnClickListener(this);
        // Only a contact's nickname reaches the title; a profile opened from a search result
        // leaves the title as it was.
        if (contactBean!=null&&!TextUtils.isEmpty(contactBean.getNickName())){
            chatTitle.setText(contactBean.getNickName());
        }


        listFragment = new ArrayList<Fragment>();
        infoFragment = new InformationFragment();
        Bundle dataBundle = new Bundle();
        // Both keys are always written, one of them possibly null, and the information tab picks
        // its mode from which one is present. The settings tab gets no arguments.
        dataBundle.putSerializable("contact", contactBean);
        dataBundle.putSerializable("searchresult", searchUserResultBean);
        dataBundle.putBoolean("bChat", true);
        infoFragment.setArguments(dataBundle);
        listFragment.add(infoFragment);
        settingFragment = new ContactSettingFragment();
        listFragment.add(settingFragment);

        // The labels are listed in the same order as the fragments they title.
        String[] items = new String[]{getString(R.string.sInformation), "Setting"};

        setFragmentTabs(listFragment, items);
        setCurrItem(position);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }
}
