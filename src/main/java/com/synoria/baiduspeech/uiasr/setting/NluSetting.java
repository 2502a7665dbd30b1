/*
 * Settings screen whose constructor sets the preference XML and title before onCreate.
 */
package com.synoria.baiduspeech.uiasr.setting;

import com.synoria.worldlist.R;

public class NluSetting extends CommonSetting {
    public NluSetting(){
        setting= R.xml.file_paths;
        title="语义理解设置";
    }
}
