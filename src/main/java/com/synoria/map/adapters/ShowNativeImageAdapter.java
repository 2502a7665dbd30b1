/*
 * Supplies one preview fragment per image path, created by ImgPreviewFragment.createShowNative
 * with the image-type flag set. The one-argument constructor leaves the path array null, giving
 * zero pages so getItem is never reached.
 */
package com.synoria.map.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.synoria.map.fragments.ImgPreviewFragment;

public class ShowNativeImageAdapter extends FragmentPagerAdapter {
	private String[] bigPicDirList;
	public ShowNativeImageAdapter(FragmentManager fm,String[] bigPicDirList) {
		super(fm);
		this.bigPicDirList=bigPicDirList;
	}
	public ShowNativeImageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		ImgPreviewFragment ipf = ImgPreviewFragment
		.createShowNative(bigPicDirList[position], null);
		ipf.setImageType(true);
		return ipf;
	}

	@Override
	public int getCount() {
		return bigPicDirList==null?0:bigPicDirList.length;
	}

}
