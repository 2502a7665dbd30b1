/*
 * Supplies one image preview fragment per page, each built from that page's image id and the
 * shared zip path. FragmentPagerAdapter keeps the fragments it has created in the manager, so
 * getItem runs only for a page that has none yet.
 */
package com.synoria.map.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.synoria.map.fragments.ImgPreviewFragment;

import java.util.List;

public class ShowImageViewpagerAdapter extends FragmentPagerAdapter {
    private List<Integer> bigPicIdList;
    private String zipFullPath;
    private int packageId;

    public ShowImageViewpagerAdapter(FragmentManager fm, List<Integer> bigPicIdList, String zipFullPath) {
        super(fm);
        this.bigPicIdList = bigPicIdList;
        this.zipFullPath = zipFullPath;
    }

    /**
     * Leaves the id list null, so getCount returns 0 and getItem is never reached.
     */
    public ShowImageViewpagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ImgPreviewFragment.create(bigPicIdList.get(position), zipFullPath);
    }

    @Override
    public int getCount() {
        return bigPicIdList == null ? 0 : bigPicIdList.size();
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }
}
