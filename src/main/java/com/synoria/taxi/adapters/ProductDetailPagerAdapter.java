/*
 * Pages through POIDetailBookInfoBean entries, building one ProductDetailFragment per position.
 * Each fragment's arguments carry its own entry, the whole list, the extra array and the shared
 * settings kept in this adapter's fields. Because getItem copies those fields when a page is
 * created, the setters must be called before pages are built; fragments that already exist keep
 * the values they were given. sparseArray maps positions to the fragments this adapter created and
 * has not yet destroyed, which getItemFragment looks up.
 */
package com.synoria.taxi.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.map.fragments.ProductDetailFragment;

import java.io.Serializable;
import java.util.List;

public class ProductDetailPagerAdapter extends FragmentStatePagerAdapter{
	private List<POIDetailBookInfoBean> productList;
	private int currentPostion;
	private int smallPicId;
	private String iconName;
	private int poiType;
	private int packageId;
	private boolean bBoobuz;
	private long userId;
	/**
	 * An entry is added in getItem and removed in destroyItem.
	 */
	private SparseArray<Fragment> sparseArray = new SparseArray<Fragment>();
	private POIDetailBookInfoBean[] otherBookInfoBean;
	public ProductDetailPagerAdapter(FragmentManager fm,List<POIDetailBookInfoBean> productList) {
		super(fm);
		this.productList=productList;
	}
	
	
	public boolean isbBoobuz() {
		return bBoobuz;
	}


	public int getPackageId() {
        return packageId;
    }


    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }


    public int getPoiType() {
        return poiType;
    }


    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }


    public int getCurrentPostion() {
        return currentPostion;
    }


    public void setCurrentPostion(int currentPostion) {
        this.currentPostion = currentPostion;
    }


    public int getSmallPicId() {
        return smallPicId;
    }


    public void setSmallPicId(int smallPicId) {
        this.smallPicId = smallPicId;
    }


    public String getIconName() {
        return iconName;
    }


    public void setIconName(String iconName) {
        this.iconName = iconName;
    }


    public void setbBoobuz(boolean bBoobuz) {
		this.bBoobuz = bBoobuz;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public POIDetailBookInfoBean[] getOtherBookInfoBean() {
		return otherBookInfoBean;
	}
	public void setOtherBookInfoBean(POIDetailBookInfoBean[] otherBookInfoBean) {
		this.otherBookInfoBean = otherBookInfoBean;
	}
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// Removed before the superclass drops the page, so getItemFragment stops returning a
    	// fragment that is being torn down.
    	sparseArray.remove(position);
        super.destroyItem(container, position, object);
    }
	@Override
	public Fragment getItem(int pos) {
	    ProductDetailFragment fragment=new ProductDetailFragment();
	    Bundle bundle=new Bundle();
	    bundle.putInt("position", pos);
	    // pos is below getCount(), so productList is non-null here.
	    bundle.putSerializable("bookInfoBean",productList.get(pos));
	    bundle.putBoolean("bBoobuz",bBoobuz);
	    // The list is passed whole through the cast, so its actual implementation must be
	    // Serializable, as ArrayList is.
	    bundle.putSerializable("bookInfoBeans", (Serializable)productList);
        bundle.putSerializable("otherBookInfoBeans", otherBookInfoBean);
	    bundle.putLong("userId", userId);
	    bundle.putInt("currPos", currentPostion);
	    bundle.putInt("pictureId", smallPicId);
	    bundle.putString("iconName", iconName);
	    bundle.putInt("poiType", poiType);
	    bundle.putInt("packageId", packageId);
	    fragment.setArguments(bundle);
		sparseArray.put(pos, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return productList==null?0:productList.size();
	}
	
	/**
	 * Returns null for any position whose fragment this adapter has not created or has already
	 * destroyed.
	 */
	public Fragment getItemFragment(int postion){
		return  sparseArray.get(postion);
	}
}
