/*
 * Settings screen; the constructor chooses the XML resource and title that onCreate uses.
 */
package com.synoria.baiduspeech.uiasr.setting;

import com.synoria.worldlist.R;

public class OfflineSetting extends CommonSetting {
    public OfflineSetting(){
        setting= R.xml.file_paths;
        title="离线命令词设置";
    }
}
