/*
 * Settings screen whose constructor fixes the preference XML and title onCreate reads.
 */
package com.synoria.baiduspeech.uiasr.setting;

import com.synoria.worldlist.R;

public class OnlineSetting extends CommonSetting {
    public OnlineSetting() {
        setting = R.xml.file_paths;
        title = "在线识别设置";
    }
}
