/*
 * Settings screen whose constructor picks the preference XML and title that onCreate loads.
 */
package com.synoria.baiduspeech.uiasr.setting;

import com.synoria.worldlist.R;

public class AllSetting extends CommonSetting {
    public AllSetting(){
        setting= R.xml.file_paths;
        title="全部识别设置";
    }
}
