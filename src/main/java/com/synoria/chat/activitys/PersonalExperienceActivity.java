/*
 * Hosts an ExperienceFragment in fragment_container, sets the title bar, and, when the intent
 * carries a ContactBean under "contactBean", tells the fragment to show the moments of that
 * contact's user id; with no such extra the fragment keeps its default content.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.synoria.chat.fragments.ExperienceFragment;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.views.SwipeBaseFragmentActivity;
import com.synoria.worldlist.R;

public class PersonalExperienceActivity  extends SwipeBaseFragmentActivity {
    private ExperienceFragment experienceFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persional_experience);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // An existing fragment, for example one restored after recreation, is reused so that a
        // second copy is not added; the transaction is committed either way.
        experienceFragment = (ExperienceFragment) fragmentManager.findFragmentById(com.login.R.id.fragment_container);
        if (experienceFragment == null) {
            experienceFragment = new ExperienceFragment();
            ft.add(com.login.R.id.fragment_container, experienceFragment);
        }
        ft.commit();
        initView();
        getIntentData();
    }

    private void initView() {
        TextView top_bar_title = (TextView) findViewById(com.login.R.id.top_bar_title);
        top_bar_title.setText(com.login.R.string.sMoments);
    }

    /**
     * Runs after the fragment has been added, so experienceFragment is never null here.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            ContactBean contactBean= (ContactBean) intent.getSerializableExtra("contactBean");
            if(contactBean !=null){
                experienceFragment.showPersonalExp(contactBean.getUserId());
            }
        }
    }
}
