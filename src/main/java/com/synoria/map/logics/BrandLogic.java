/*
 * Orders the brand list shown to the user. The input array is first sorted in place with a rule
 * chosen by the current app language: pinyin for code 4, an English collator for 8, a French
 * collator for 10, and no sort otherwise. Then the brands are split, keeping that order, into
 * sponsors, brands with an ordinary first character, and brands whose first character
 * LetterUtil.isSpecialLetter flags. The three groups are joined into one new list in that order.
 */
package com.synoria.map.logics;

import com.synoria.jnibean.BrandInfoBean;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SortListView.LetterUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BrandLogic {
	private static BrandLogic instance;
	private BrandLogic(){}
	public static BrandLogic getInstance(){
		if(instance==null){
			synchronized (BrandLogic.class) {
				if(instance==null){
					instance = new BrandLogic();
				}
			}
		}
		return instance;
	}
	
	/**
	 * A null array gives an empty list. Otherwise the caller's array is reordered too, and every
	 * m_sName must be non-empty because its first character is read.
	 */
	public List<BrandInfoBean> sortBrands(BrandInfoBean[] brands) {
		List<BrandInfoBean> brandInfoListtemp = new ArrayList<>();
		if (brands == null) {
			return brandInfoListtemp;
		}

		int nCurrentLang = SettingUtil.getInstance().getLanguage();
		// The stored language index is mapped through Constant.LANGUAGE_LIST, so the switch tests
		// list entries, not the raw setting.
		switch (Constant.LANGUAGE_LIST[nCurrentLang]) {
		case 4:
			// Chinese: sort by pinyin
			for (int i = 0; i < brands.length; i++) {
				BrandInfoBean brandInfo = brands[i];
				// Sets m_sSortName for every brand in this case: pinyin when the name starts with
				// a Chinese character, otherwise the raw name. The comparator then lowercases both
				// values before comparing.
				if (LetterUtil.isChinese(brandInfo.m_sName.charAt(0))) {
					if (Tools.getPinYin(brandInfo.m_sName) == null) {
						brandInfo.m_sSortName = "";
					} else {
						brandInfo.m_sSortName = Tools.getPinYin(brandInfo.m_sName);
					}
				} else {
					brandInfo.m_sSortName = brandInfo.m_sName;
				}
			}
			// Sorting the Arrays.asList view reorders brands itself, and the split loop below
			// reads that sorted array.
			Collections.sort(Arrays.asList(brands), new Comparator<BrandInfoBean>() {
				@Override
				public int compare(BrandInfoBean brandInfo1, BrandInfoBean brandInfo2) {
					String name1 = brandInfo1.m_sSortName.toLowerCase();
					String name2 = brandInfo2.m_sSortName.toLowerCase();
					return name1.compareTo(name2);
				}
			});
			break;
		case 8:
			final Collator cmp = Collator.getInstance(Locale.ENGLISH);
			Collections.sort(Arrays.asList(brands), new Comparator<BrandInfoBean>() {
				@Override
				public int compare(BrandInfoBean brandInfo1, BrandInfoBean brandInfo2) {
					return cmp.compare(brandInfo1.m_sName, brandInfo2.m_sName);
				}
			});
			break;

		case 10:
			final Collator cmpFranch = Collator.getInstance(Locale.FRANCE);
			Collections.sort(Arrays.asList(brands), new Comparator<BrandInfoBean>() {

				@Override
				public int compare(BrandInfoBean brandInfo1, BrandInfoBean brandInfo2) {
					return cmpFranch.compare(brandInfo1.m_sName, brandInfo2.m_sName);
				}
			});
			break;

		default:
			break;
		}
		List<BrandInfoBean> sponsorList = new ArrayList<>();
		List<BrandInfoBean> nomalList = new ArrayList<>();
		List<BrandInfoBean> specilList = new ArrayList<>();
		// Sponsors go first whatever their name. For example, sorted [Apex, #Deal, Bolt (sponsor)]
		// becomes [Bolt, Apex, #Deal] when '#' counts as special.
		for (int i = 0; i < brands.length; i++) {
			BrandInfoBean brandInfo = brands[i];
			if (brandInfo.m_bSponsor) {
				sponsorList.add(brandInfo);
			} else {
				if (!LetterUtil.isSpecialLetter(brandInfo.m_sName.charAt(0))) {
					nomalList.add(brandInfo);
				} else {
					specilList.add(brandInfo);
				}
			}
		}
		brandInfoListtemp.addAll(sponsorList);
		brandInfoListtemp.addAll(nomalList);
		brandInfoListtemp.addAll(specilList);

		return brandInfoListtemp;
	}

}
