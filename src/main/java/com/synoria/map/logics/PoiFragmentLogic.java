/*
 * Opens the screen that lists places for a chosen place type or brand. Both entry points post work
 * to CommonApplication.zorroHandler, ask CTopWnd for category or brand data there, then start the
 * map activity with a MapNearFragment bundle, NewNearbyFragmentActivity or SearchChildActivity.
 * SynoriaApplication.currState decides which screen opens, or for brands only the "canScroll"
 * flag. Type 183 skips the handler and opens SearchChildActivity on the calling thread.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.map.MapActivity;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.SearchChildActivity;
import com.synoria.map.fragments.MapNearFragment;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

public class PoiFragmentLogic {

	private static PoiFragmentLogic instance;

	private PoiFragmentLogic() {
	}

	public static PoiFragmentLogic getInstance() {
		if (instance == null) {
			synchronized (PoiFragmentLogic.class) {
				if (instance == null) {
					instance = new PoiFragmentLogic();
				}
			}
		}

		return instance;
	}

	// 跳转到POI列表页
	public void JumpToPoiListPage(final Context context, final int nPoiType, final int fcategory, final int fsubType) {
		if (nPoiType == 183)// 查找本地周边
		{
			Intent intent = new Intent(context, SearchChildActivity.class);
			intent.setAction("search_child");
			intent.putExtra("poitype", nPoiType);

			int nStringId = Tools.getPoiTypeTextId(context.getResources(), nPoiType, context.getPackageName());
			String sPoiName = context.getString(nStringId);
			intent.putExtra("poiname", sPoiName);
			context.startActivity(intent);
		} else {
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					int category = fcategory;
					int subType = fsubType;
					// A category of 0 means none was given, so both ids are derived from the place
					// type. A derived category of 0 still ends in the SearchChildActivity
					// fallback.
					if (category == 0) {
						subType = CTopWnd.GetCategoryInfoPoiTypes(nPoiType, true);// 获取子类id
						category = CTopWnd.GetCategoryInfoPoiTypes(nPoiType, false);// 获取分类id
					}

					boolean isHaveCategory = false;
					int[] poitypes = CTopWnd.GetPoiTypesByCategory(category); // EnumPoiSearchCategory

					// This loop variable shadows the nPoiType parameter only inside the loop; the
					// extras below use the parameter. Scanning continues after a match without
					// changing the result.
					for (int nPoiType : poitypes) {
						if (nPoiType == subType) {
							isHaveCategory = true;
						}
					}

					// The nearby screen opens only when the subtype is among the category's place
					// types; otherwise a plain type search opens.
					if (category != 0 && isHaveCategory) {
						// In the default state the map activity hosts the nearby fragment; in any
						// other state a separate activity receives the same ids as extras.
						if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
							Bundle bundle = new Bundle();

							bundle.putInt("category", category);
							bundle.putInt("subType", subType);
							bundle.putString("fragmentName", MapNearFragment.class.getName());

							MapActivity.startMapActivityWithNearSearchFragment(context, bundle);
						} else {
							Intent intent = new Intent(context, NewNearbyFragmentActivity.class);
							intent.putExtra("poitype", nPoiType);
							intent.putExtra("category", category);
							intent.putExtra("subType", subType);
							context.startActivity(intent);
						}
					} else {
						String sPoiName = "";
						int nStringId = Tools.getPoiTypeTextId(context.getResources(), nPoiType, context.getPackageName());
						// A type with no text resource (id 0) is sent with an empty name.
						if (nStringId != 0) {
							sPoiName = context.getString(nStringId);
						}
						Intent intent = new Intent(context, SearchChildActivity.class);
						intent.setAction("search_child");
						intent.putExtra("poitype", nPoiType);
						intent.putExtra("poiname", sPoiName);
						context.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Opens the nearby list preloaded with every brand of nOrigPoiType when nBrandId is among
	 * them, and a brand search otherwise.
	 */
	public void ClickBrandJump(final Context context, final int nOrigPoiType, final int nPoiType, final int nBrandId, final String sBrandName) {
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				BrandInfoBean BrandArray[] = CTopWnd.GetBrandTypeByPoiType(nOrigPoiType);
				boolean bContain = false;
				int brandnum = BrandArray.length;
				int sponsornum = 0;
				// A single pass counts the sponsors and checks whether the brand is present.
				for (BrandInfoBean brand : BrandArray) {
					if (brand.m_bSponsor == true) {
						sponsornum++;
					}
					if (brand.m_nBrandId == nBrandId) {
						bContain = true;
					}
				}
				// 判断主菜单下是否是那个品牌
				if (bContain) {

					// Splits the brands into sponsors and others, sorts each group with
					// BrandLogic, then fills parallel arrays with sponsors first. Example: A
					// (sponsor), B, C (sponsor) give sponsornum 2 and poitypenum 1, so the arrays
					// hold sorted A and C at 0 and 1, and B at 2.
					int poitypenum = brandnum - sponsornum;
					BrandInfoBean brandSponsorArray[] = new BrandInfoBean[sponsornum];
					BrandInfoBean brandPoitypeArray[] = new BrandInfoBean[poitypenum];
					int j = 0;
					int k = 0;
					for (BrandInfoBean BrandInfo : BrandArray) {
						// The j and k bounds equal the counts taken above, so every copy stays
						// inside its array.
						if (BrandInfo.m_bSponsor == true && j < sponsornum) {
							brandSponsorArray[j] = BrandInfo;
							j++;
						} else if (BrandInfo.m_bSponsor == false && k < poitypenum) {
							brandPoitypeArray[k] = BrandInfo;
							k++;
						}
					}

					BrandLogic.getInstance().sortBrands(brandSponsorArray);
					BrandLogic.getInstance().sortBrands(brandPoitypeArray);

					int poitype[] = new int[brandnum];
					int bradid[] = new int[brandnum];
					String brandname[] = new String[brandnum];
					int nSponsorPicList[] = new int[brandnum];
					for (int i = 0; i < brandnum; i++) {
						if (i < sponsornum) {
							// poitype holds each brand's m_nSponsorId, not a place type.
							poitype[i] = brandSponsorArray[i].m_nSponsorId;
							bradid[i] = brandSponsorArray[i].m_nBrandId;
							brandname[i] = brandSponsorArray[i].m_sName;
							nSponsorPicList[i] = brandSponsorArray[i].m_nPoiTypePicId;
						} else {
							poitype[i] = brandPoitypeArray[i - sponsornum].m_nSponsorId;
							bradid[i] = brandPoitypeArray[i - sponsornum].m_nBrandId;
							brandname[i] = brandPoitypeArray[i - sponsornum].m_sName;
							nSponsorPicList[i] = brandPoitypeArray[i - sponsornum].m_nPoiTypePicId;
						}
					}

					Bundle bundle = new Bundle();
					bundle.putInt("category", nOrigPoiType);
					bundle.putInt("subType", nPoiType);
					bundle.putInt("brandId", nBrandId);
					bundle.putIntArray("poitypes", poitype);
					bundle.putIntArray("brandIds", bradid);
					bundle.putStringArray("brandNames", brandname);
					bundle.putString("fragmentName", MapNearFragment.class.getName());

					// Both states open the same fragment; only "canScroll" differs, and it is true
					// in the default state.
					if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
						bundle.putBoolean("canScroll", true);
						MapActivity.startMapActivityWithNearSearchFragment(context, bundle);

					} else {
						bundle.putBoolean("canScroll", false);

						MapActivity.startMapActivityWithNearSearchFragment(context, bundle);
					}
				} else {
					Intent intent = new Intent(context, SearchChildActivity.class);
					intent.setAction("search_child");
					intent.putExtra("poitype", nPoiType);
					intent.putExtra("brandtype", nBrandId);
					intent.putExtra("isBrand", true);
					intent.putExtra("poiname", sBrandName);
					context.startActivity(intent);
				}
			}
		});
	}
}
