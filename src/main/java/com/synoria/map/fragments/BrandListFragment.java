/*
 * Loads the brands for one POI type and shows them in a list with a letter index bar beside it.
 * Brands come from local data (the runnable, posted to the shared zorroHandler) when
 * Tools.isBrandDataExist() is true, and otherwise from an online search callback. Both paths fill
 * sort names, sort the brands, split them into sponsor, normal and special groups, build letterMap
 * and the adapter, then send INIT_DATA. mHandler handles INIT_DATA by hiding the loading view and
 * showing either the list or the no-result view. Letter touches and row clicks read the same
 * lists, so their indexes depend on the group order.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.CommonApplication;
import com.common.utils.tools.CommonTools;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.map.adapters.BrandListAdapter;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.LetterListView;
import com.synoria.views.SortListView.LetterUtil;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.BrandBean;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandListFragment extends Fragment
{
	/**
	 * Rows in display order: sponsors, then normal brands, then brands whose name starts with a
	 * special letter. The click listener and the '#' jump index into this order.
	 */
	private List<BrandInfoBean> allList;
	private int poiType;
	private Activity mActivity;
	private BrandListAdapter adapter;
	private LetterListView mLetterListView;
	private ListView mListView;
	private List<BrandInfoBean> sponsorList;
	private List<BrandInfoBean> unSponsorList;
	private List<BrandInfoBean> specialList;
	/**
	 * Maps a header letter to the allList row of the first normal brand with that letter. The row
	 * is offset by the sponsor count because sponsors come first.
	 */
	private HashMap<Character, Integer> letterMap;

	private BrandInfoBean[] brands;

	private View listLayout;
	private View loadingView;
	private View noResultView;
	private int countryId;
	private Collator cmp;
	/**
	 * Offline loading path, also rerun by resetData. It sends INIT_DATA on every exit so the
	 * loading view is always dismissed.
	 */
	private Runnable runnable = new Runnable()
		{

			@Override
			public void run()
			{
				brands = CTopWnd.GetBrandTypeByPoiType(poiType);
				allList = new ArrayList<BrandInfoBean>();
				// With no local brands, allList stays empty and the handler shows the no-result
				// view.
				if (brands == null)
				{
					mHandler.sendEmptyMessage(INIT_DATA);
					return;
				}
				for (int i = 0; i < brands.length; i++)
				{
					BrandInfoBean element = brands[i];
					// Chinese names sort by their pinyin. If conversion yields null, the empty
					// sort name orders the brand before every non-empty name.
					if (LetterUtil.isChinese(element.m_sName.charAt(0)))
					{
						if (Tools.getPinYin(element.m_sName) == null)
						{
							element.m_sSortName = "";
						} else
						{
							element.m_sSortName = Tools.getPinYin(element.m_sName);
						}
					} else
					{
						element.m_sSortName = element.m_sName;
					}
				}
				// Arrays.asList is backed by the array, so this sorts brands in place, ignoring
				// case: "apple" and "Banana" compare as "apple" < "banana".
				Collections.sort(Arrays.asList(brands), new Comparator<BrandInfoBean>()
					{
						@Override
						public int compare(BrandInfoBean obj1, BrandInfoBean obj2)
						{
							// 按升序排列
							return (obj1.m_sSortName.toLowerCase().compareTo(obj2.m_sSortName.toLowerCase()));
						}
					});
				allList = new ArrayList<BrandInfoBean>();
				sponsorList = new ArrayList<BrandInfoBean>();
				unSponsorList = new ArrayList<BrandInfoBean>();
				specialList = new ArrayList<BrandInfoBean>();
				// The loop walks the sorted array, so each group keeps alphabetical order.
				for (int i = 0; i < brands.length; i++)
				{
					BrandInfoBean element = brands[i];
					if (element.m_bSponsor)
					{
						sponsorList.add(element);
					} else
					{
						if (!LetterUtil.isSpecialLetter(element.m_sName.charAt(0)))
						{
							unSponsorList.add(element);
						} else
						{
							specialList.add(element);
						}

					}
				}
				// Must run after the partition, since it reads both sponsorList and unSponsorList.
				creatLetterMap();
				allList.addAll(sponsorList);
				allList.addAll(unSponsorList);
				allList.addAll(specialList);
				adapter = new BrandListAdapter(mActivity, allList);

				mHandler.sendEmptyMessage(INIT_DATA);
			}
		};
	private final int INIT_DATA = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Runs where the views are touched. Setting the adapter only for a non-empty list
				// leaves the list hidden otherwise.
				if (msg.what == INIT_DATA)
				{
					loadingView.setVisibility(View.GONE);
					if (allList != null && allList.size() != 0)
					{
						listLayout.setVisibility(View.VISIBLE);
						mListView.setAdapter(adapter);
					} else
					{
						noResultView.setVisibility(View.VISIBLE);
					}

				}
			};
		};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Bundle arg = getArguments();
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle holding poiType and countryId.
		poiType = arg.getInt("poiType");
		countryId = arg.getInt("countryId");
		if (Tools.isBrandDataExist())
		{// 离线品牌
			CommonApplication.zorroHandler.post(runnable);
		} else
		{
			int nPoiType = poiType;
			int type=0;
			// The online request sends poiType 3999 as 51 with type 1. Every other type is sent
			// unchanged with type 0. poiType itself stays 3999 for the click jump.
			if(nPoiType == 3999)
			{
				nPoiType = 51;
				type = 1;
			}
			OnlineMapLogic.getInstance().asyncSearchBrandByCidPtype(countryId,nPoiType, type, new OnlineMapLogic.OnlineMapCallback()
			{
				
				@Override
				public void onSuccess(Object object,boolean caCheData)
				{
					Debuglog.i("asyncSearchBrandByCidPtype","="+object);
					BasePoiSearcBean poiSearchReceiver = (BasePoiSearcBean)object;
					// Expects the result object to be a map whose "lbrand" entry holds the brand
					// list.
					Map<String,List<BrandBean>> map = (Map<String,List<BrandBean>>)poiSearchReceiver.getObj();
					List<BrandBean> lbrand = map.get("lbrand");
					List<BrandInfoBean> brandList = new ArrayList<BrandInfoBean>();
					for(int i=0;i<lbrand.size();i++)
					{
						BrandInfoBean temp = new BrandInfoBean();
						HashMap<String,String> hm = new HashMap<String, String>();
						hm.put("nameCN",""+Tools.GetWithoutPy(lbrand.get(i).getNameCN()));
						hm.put("nameEN",""+Tools.GetWithoutPy(lbrand.get(i).getNameEN()));
						hm.put("namePY",""+Tools.GetWithoutPy(lbrand.get(i).getNameFR()));
						// The display name is chosen from the three name variants for the current
						// request language.
						temp.m_sName = CommonTools.getOnlineBrandResult(hm, CommonTools.getRequestLanguage());					
						temp.m_sName = Tools.GetWithoutPy(temp.m_sName);
						temp.m_nBrandId = lbrand.get(i).getBrandId();
						temp.m_nPoiTypePicId = lbrand.get(i).getPoiType();
						temp.m_nSponsorId = lbrand.get(i).getSponsorID();
						// The sponsor flag is derived from the sponsor id, which decides which
						// group the brand joins below.
						temp.m_bSponsor = Constant.isSponsorType(temp.m_nSponsorId);
						brandList.add(temp);
					}
					
					
					brands = brandList.toArray(new BrandInfoBean[brandList.size()]);
						allList = new ArrayList<BrandInfoBean>();
						if (brands == null)
						{
							return;
						}
						SettingUtil settingUtil = SettingUtil.getInstance();
						int language = settingUtil.getLanguage();
						int languageId = Constant.LANGUAGE_LIST[language];
						for (int i = 0; i < brands.length; i++)
						{
							BrandInfoBean element = brands[i];
								
								// Same sort-name rule as the offline path, so both sources produce
								// the same ordering.
								if(LetterUtil.isChinese(element.m_sName.charAt(0)))
								{
									if (Tools.getPinYin(element.m_sName) == null)
									{
										element.m_sSortName = "";
									} else
									{
										element.m_sSortName = Tools.getPinYin(element.m_sName);
									}
								}
								else
								{
									element.m_sSortName = element.m_sName;
								}
								
						}
						Collections.sort(Arrays.asList(brands), new Comparator<BrandInfoBean>()
							{
								@Override
								public int compare(BrandInfoBean obj1, BrandInfoBean obj2)
								{
									// 按升序排列
									return (obj1.m_sSortName.toLowerCase().compareTo(obj2.m_sSortName.toLowerCase()));
								}
							});
						allList = new ArrayList<BrandInfoBean>();
						sponsorList = new ArrayList<BrandInfoBean>();
						unSponsorList = new ArrayList<BrandInfoBean>();
						specialList = new ArrayList<BrandInfoBean>();
						for (int i = 0; i < brands.length; i++)
						{
							BrandInfoBean element = brands[i];
								if (element.m_bSponsor)
								{
									sponsorList.add(element);
								} else
								{
									if (!LetterUtil.isSpecialLetter(element.m_sName.charAt(0)))
									{
										unSponsorList.add(element);
									} else
									{
										specialList.add(element);
									}

								}
							
						}
						creatLetterMap();
						allList.addAll(sponsorList);
						allList.addAll(unSponsorList);
						allList.addAll(specialList);

						adapter = new BrandListAdapter(mActivity, allList);

						// Shares the offline path's ending: letterMap, adapter and then INIT_DATA.
						mHandler.sendEmptyMessage(INIT_DATA);

				}
				
				@Override
				public void onFailure(Exception e,String url)
				{
					// On failure the handler still hides the loading view. allList is null or
					// empty here unless an earlier load filled it, so the no-result view normally
					// shows.
					mHandler.sendEmptyMessage(INIT_DATA);
					
				}
			});
			
			
		}
	}

	/**
	 * Clears all groups, shows the loading view and reloads from local data through the runnable,
	 * whatever the first source was. It needs the views from onCreateView, and any exception is
	 * swallowed.
	 */
	public void resetData()
	{
		try
		{
			if (sponsorList != null)
			{
				sponsorList.clear();
			}

			if (unSponsorList != null)
			{
				unSponsorList.clear();
			}

			if (specialList != null)
			{
				specialList.clear();
			}

			if (allList != null)
			{
				allList.clear();
			}
			noResultView.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			if (mListView.isStackFromBottom())
			{
				mListView.setStackFromBottom(true);
			}
			// Whatever the earlier setting, the list ends up laid out from the top before the
			// reload.
			mListView.setStackFromBottom(false);

			CommonApplication.zorroHandler.post(runnable);// 离线品牌

		} catch (Exception e)
		{
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mActivity = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_brand_list, null);
		mLetterListView = (LetterListView) rootView.findViewById(R.id.listview_let);
		noResultView = rootView.findViewById(com.login.R.id.no_result_view);
		loadingView = rootView.findViewById(com.login.R.id.progress_img);
		listLayout = rootView.findViewById(R.id.layout_list);
		// The letter bar is sized for the current orientation. onConfigurationChanged repeats this
		// call after a rotation.
		mLetterListView.setHeight(mLetterListView.getHeight(), mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, true);
		mListView = (ListView) rootView.findViewById(R.id.listview_brand);
		mLetterListView.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener()
			{
				public void onTouchingLetterChanged(Character letter)
				{
					if (null == letterMap)
					{
						return;
					}

					// '↑' jumps to the top, where the sponsors are. '#' jumps to the first special
					// brand: with 3 sponsors and 10 normal brands, that is row 13.
					if (letter.equals('↑'))
					{
						mListView.setSelection(0);
					} else if (letter.equals('#'))
					{
						mListView.setSelection(sponsorList.size() + unSponsorList.size());
					} else
					{
						// Letters with no normal brand are ignored, so the list does not move.
						if (letterMap.containsKey(letter))
						{

							mListView.setSelection(letterMap.get(letter));
						}
					}
				}
			});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The position maps straight into allList because the adapter was built from
					// that same list.
					BrandInfoBean brand = allList.get(position);
					PoiFragmentLogic.getInstance().ClickBrandJump(mActivity, poiType, brand.m_nSponsorId, brand.m_nBrandId, brand.m_sName);
				}
			});
		return rootView;
	}

	/**
	 * Indexes only normal brands. Sponsor and special brands have no letter entries.
	 */
	public void creatLetterMap()
	{
		if (null == unSponsorList)
		{
			return;
		}
		if (letterMap == null)
		{
			letterMap = new HashMap<Character, Integer>();
		}
		letterMap.clear();
		for (int i = 0; i < unSponsorList.size(); i++)
		{
			char key = LetterUtil.getHeaderLetter(unSponsorList.get(i).m_sName);
			// The first brand per letter wins. With 2 sponsors and normal brands "Ace", "Apex",
			// "Bolt", A maps to row 2 and B to row 4.
			if (!letterMap.containsKey(key))
			{
				letterMap.put(key, i + sponsorList.size());
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(mLetterListView!=null)
		{
			mLetterListView.setHeight(mLetterListView.getHeight(), mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, true);
		}
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops a pending reload and an undelivered INIT_DATA, so neither runs after the fragment
		// is destroyed.
		CommonApplication.zorroHandler.removeCallbacks(runnable);
		mHandler.removeMessages(INIT_DATA);
	}
}
