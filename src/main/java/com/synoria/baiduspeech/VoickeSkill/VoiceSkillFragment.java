/*
 * Inflates one layout holding three ScrollViews and makes exactly one of them visible, chosen by
 * the int "type" in the fragment's arguments. A type of 1 shows the first view, 2 shows the
 * second, and any other value shows the third. The arguments Bundle must be supplied before the
 * view is created, because onCreateView reads it first.
 */
package com.synoria.baiduspeech.VoickeSkill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.synoria.worldlist.R;

public class VoiceSkillFragment extends Fragment {
    private ScrollView scrollView_changyong;
    private ScrollView scrollView_soudidian;
    private ScrollView scrollView_guihuadaohang;
    /**
     * The default of 1 only lasts until onCreateView, since getArgumentsData overwrites it every
     * time.
     */
    private int type = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArgumentsData();
        View view = inflater.inflate(R.layout.fragment_voice_skill, container, false);
        scrollView_changyong = view.findViewById(R.id.scrollView_changyong);
        scrollView_soudidian = view.findViewById(R.id.scrollView_soudidian);
        scrollView_guihuadaohang = view.findViewById(R.id.scrollView_guihuadaohang);
        // If the Bundle lacks "type", getInt returns 0, which falls to the final branch and shows
        // the third view.
        if(type == 1) {
            scrollView_changyong.setVisibility(View.VISIBLE);
            scrollView_soudidian.setVisibility(View.GONE);
            scrollView_guihuadaohang.setVisibility(View.GONE);
        }else if(type == 2){
            scrollView_changyong.setVisibility(View.GONE);
            scrollView_soudidian.setVisibility(View.VISIBLE);
            scrollView_guihuadaohang.setVisibility(View.GONE);
        }else {
            scrollView_changyong.setVisibility(View.GONE);
            scrollView_soudidian.setVisibility(View.GONE);
            scrollView_guihuadaohang.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getArgumentsData() {
        Bundle bundle = getArguments();
        // Needs a non-null arguments Bundle, otherwise this call on bundle fails.
        type = bundle.getInt("type");
    }
}
