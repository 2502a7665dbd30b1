/*
 * Single-method callback that receives a selected position together with its string.
 */
package com.synoria.utils.pinyin;

public interface ISideBarSelectCallBack
{
	public void onSelectStr(int position, String selectStr);
}
