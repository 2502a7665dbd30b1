/*
 * Three on/off switches for a contact, covering chat, position and experience. Each switch is an
 * image that flips its own private flag and swaps its drawable when tapped. The flags start false
 * each time the fragment is created and are kept only in these fields; nothing in this class reads
 * them back or sends them on.
 */
package com.synoria.chat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.worldlist.R;

public class ContactSettingFragment extends Fragment implements View.OnClickListener {
    private ImageView chatImg, positionImg, experienceImg;
    /**
     * All three begin false, so the first tap on a switch turns it on and shows the on drawable.
     * The image shown before any tap comes from the layout.
     */
    private boolean bAllowChat, bAllowPosition, bAllowExprience;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_setting, null);
        chatImg = (ImageView) view.findViewById(R.id.img_chat);
        positionImg = (ImageView) view.findViewById(R.id.img_position);
        experienceImg = (ImageView) view.findViewById(R.id.img_experience);
        chatImg.setOnClickListener(this);
        positionImg.setOnClickListener(this);
        experienceImg.setOnClickListener(this);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Each case flips the flag first and then chooses the drawable from the new value, so
        // image and flag stay in step as long as only this handler changes them.
        switch (v.getId()) {
            case R.id.img_chat:
                bAllowChat = !bAllowChat;
                if (!bAllowChat)
                    chatImg.setImageResource(R.drawable.assist_setting_switcher_off);
                else chatImg.setImageResource(R.drawable.assist_setting_switcher_on);
                break;
            case R.id.img_position:
                bAllowPosition = !bAllowPosition;
                if (!bAllowPosition)
                    positionImg.setImageResource(R.drawable.assist_setting_switcher_off);
                else positionImg.setImageResource(R.drawable.assist_setting_switcher_on);
                break;
            case R.id.img_experience:
                bAllowExprience = !bAllowExprience;
                if (!bAllowExprience)
                    experienceImg.setImageResource(R.drawable.assist_setting_switcher_off);
                else
                    experienceImg.setImageResource(R.drawable.assist_setting_switcher_on);
                break;
        }
    }


}
