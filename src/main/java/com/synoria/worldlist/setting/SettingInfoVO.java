/*
 * Immutable holder for one button label string, set once in the constructor and read back through
 * its getter.
 */
package com.synoria.worldlist.setting;

public class SettingInfoVO {
	
	private static final String TAG = SettingInfoVO.class.getSimpleName() ;	

	
	private final String mTextButton;  
	
	public SettingInfoVO(String TextButton) {
		this.mTextButton = TextButton;
	}

	public String getmTextButton() {
		return mTextButton;
	}
	
	
}
