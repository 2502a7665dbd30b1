/*
 * Shows a cuisine picker that builds entries from a fixed range of poi type codes, sorts them by
 * the app language and returns the user's choice to the caller. onCreate must run getIntentData
 * before initView, because the mode it sets picks the adapter, and initView before initData, which
 * fills mList, indexes the side letter bar and sets the "all" checkbox. The static isAllSelected
 * flag is shared by the header row, the adapter callback and the send button, which returns every
 * entry when all or none are chosen.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.CuisineMultiChoiceAdapter;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.LetterListView;
import com.synoria.views.SortListView.LetterUtil;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Cuisine list screen
 *
 */
public class CuisineListActivity extends BaseActivity implements View.OnClickListener{
	/**cuisine entity list*/
	private List<CuisineFilterBean> mList = new ArrayList<CuisineFilterBean>();
	private LetterListView mLetterListView;
	private CuisineMultiChoiceAdapter multiAdapter;
	/**
	 * Selection used in multi-choice mode; selectedCuisinesRadio plays the same role in radio
	 * mode.
	 */
	private List<CuisineFilterBean> selectedList = new ArrayList<CuisineFilterBean>();//list of selected cuisine
	private List<CuisineFilterBean> selectedCuisinesRadio = new ArrayList<CuisineFilterBean>();
	private TextView topTitle, send_btn;
	private View selectAllView;
	private CheckBox allCheckbox;
	private ListView cuisineListView;
	private LinearLayout topLayout;
	/**
	 * Static, so the value persists across instances; the send button reads it to decide whether
	 * to return the whole list.
	 */
	public static boolean isAllSelected;//does all choose
	/**
	 * Maps each header letter to the index in mList of the first entry starting with it.
	 */
	private HashMap<Character, Integer> letterMap = new HashMap<Character, Integer>();
	private boolean isRadio;
	private LetterListView.OnTouchingLetterChangedListener letterChangedListener = new LetterListView.OnTouchingLetterChangedListener(){
		@Override
		public void onTouchingLetterChanged(Character s) {
			Tools.hideKeyBoard(CuisineListActivity.this);
			// The up arrow jumps to position 0, which is the "all" header row.
			if(s == '↑')
			{
				cuisineListView.setSelection(0);
			}
			else if(letterMap.containsKey(s))
			{
				// The header view takes list position 0, so mList index 5 is list position 6.
				cuisineListView.setSelection(letterMap.get(s)+1);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cuisine_list);
		getIntentData();
		initView();
		initData();
	}
	
	/**
	 * get data from intent
	 */
	private void getIntentData()
	{
		this.selectedList = (List<CuisineFilterBean>)this.getIntent().getSerializableExtra("selectedCuisines");
		selectedCuisinesRadio = (List<CuisineFilterBean>)this.getIntent().getSerializableExtra("selectedCuisinesRadio");
		// Radio mode is chosen whenever no non-empty multi-choice selection was passed in,
		// including when the extra is absent.
		if(selectedList != null && selectedList.size()>0)
		{
			isRadio = false;
		}
		else
			isRadio = true;
	}
	/**
	 * initialization view
	 */
	private void initView()
	{
		View allView = getLayoutInflater().inflate(R.layout.all_view, null);
		topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sCuisines);
		allCheckbox = (CheckBox)allView.findViewById(R.id.all_check_box);
		selectAllView = allView.findViewById(R.id.rl_select_all);
		cuisineListView = (ListView) findViewById(R.id.cuisine_listview);
		// The header shifts every adapter row down by one list position, which the letter jump
		// above accounts for.
		cuisineListView.addHeaderView(allView);
		if (isRadio)
		{
			// mList is still empty here; initData fills it and pushes it to the adapter through
			// setDatas.
			multiAdapter = new CuisineMultiChoiceAdapter(this, mList, selectedCuisinesRadio, clickCallback, true);
		} 
		else
			multiAdapter = new CuisineMultiChoiceAdapter(this, mList, selectedList, clickCallback);
		cuisineListView.setAdapter(multiAdapter);
		selectAllView.setOnClickListener(this);
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		send_btn = (TextView)this.findViewById(com.login.R.id.send_btn);		
		send_btn.setOnClickListener(this);
		send_btn.setVisibility(View.VISIBLE);
		mLetterListView = (LetterListView) findViewById(R.id.view_contacts_fitting_lettersview);
		// Letter bar sizing depends on orientation, so onConfigurationChanged repeats this call.
		mLetterListView.setHeight(mLetterListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, false);
		mLetterListView.setOnTouchingLetterChangedListener(letterChangedListener);
	}
	/**
	 * initialization data source
	 */
	private void initData()
	{
		int currentLanguage = SettingUtil.getInstance().getLanguage();
		// The setting index is mapped to a language code that selects the sort below.
		int languageCode = Constant.LANGUAGE_LIST[currentLanguage];
		// cuisine poi types are 10001..10104
		for (int i = 0; i < 104; i++)
		{
			int poiType = 10000+i+1;
			// these types are left out of the list
			if(poiType == 10017 || poiType == 10090 || poiType == 10094)
				continue;
			CuisineFilterBean bean = new CuisineFilterBean();
			// The prefix "Cuisine " is stripped from the resource text, so "Cuisine Thai" becomes
			// "Thai".
			bean.setName(getString(Tools.getPoiTypeTextId(getResources(), poiType,getPackageName())).replace("Cuisine ", ""));
			bean.setId(poiType);
			bean.setIdStr("s"+poiType);
			mList.add(bean);
		}
		// Only codes 8, 10 and 4 sort; any other language keeps poi type order.
		switch (languageCode)
		{
			case 8:
				Collections.sort(mList,new Comparator<CuisineFilterBean>(){
					public int compare(CuisineFilterBean z1, CuisineFilterBean z2) {
						// Plain String order by code unit; if either name is null the comparator
						// returns 1.
						if(z1 != null && z2 != null && z1.getName() != null && z2.getName() != null){
							return z1.getName().compareTo(z2.getName());
						}else{
							return 1;
						}
					};
				});
				break;
			case 10:
				// A French collator orders accented names among their base letters; the comparator
				// reduces its result to -1, 0 or 1.
				final Collator cmp1 = Collator.getInstance(Locale.FRANCE);
				Collections.sort(mList,new Comparator<CuisineFilterBean>(){
					public int compare(CuisineFilterBean z1, CuisineFilterBean z2) {
						if ((cmp1.compare(z1.getName(),z2.getName()))>0)
							return 1;
						else if((cmp1.compare(z1.getName(),z2.getName()))<0)
							return -1;
						else
							return 0;
					}
				});
				break;
			case 4:
				// Same reduction as above, using a Chinese locale collator.
				final Collator cmp = Collator.getInstance(Locale.CHINA);
				Collections.sort(mList,new Comparator<CuisineFilterBean>(){
					public int compare(CuisineFilterBean z1, CuisineFilterBean z2) {
						if ((cmp.compare(z1.getName(),z2.getName()))>0)
							return 1;
						else if((cmp.compare(z1.getName(),z2.getName()))<0)
							return -1;
						else
							return 0;
					}
				});
				break;
		}
		// Runs after sorting, so the first index kept for each letter is where that letter's block
		// begins.
		for(int i=0;i<mList.size();i++){
			Character s = LetterUtil.getHeaderLetter(mList.get(i).getName());
			if(!letterMap.containsKey(s))
				letterMap.put(s, i);
		}
		if(!isRadio)
		{
			// With 101 entries, both 101 chosen and 0 chosen check the box, since an empty
			// selection is treated as all.
			if(selectedList.size() != mList.size() && selectedList.size() != 0){
				isAllSelected = false;
				allCheckbox.setChecked(false);
			}
			else{
				isAllSelected = true;
				allCheckbox.setChecked(true);
			}
			multiAdapter.setDatas(mList, selectedList);
		}
		else
		{
			topLayout = (LinearLayout)findViewById(R.id.lin_top);
			topLayout.setVisibility(View.GONE);
			// Both branches leave the box unchecked, so radio mode never starts with "all" set.
			if(selectedCuisinesRadio.size() != mList.size() && selectedCuisinesRadio.size() != 0){
				isAllSelected = false;
				allCheckbox.setChecked(false);
			}
			else{
				isAllSelected = false;
				allCheckbox.setChecked(false);
			}
			multiAdapter.setDatas(mList, selectedCuisinesRadio);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		if(id == com.login.R.id.btnBack)
		{
			finish();
		}
		else if(id == com.login.R.id.send_btn)
		{
			intent = new Intent();
			// Choosing every entry or none is reported as all, with the full mList as the
			// selection.
			if(isAllSelected || multiAdapter.getChoseCount() == mList.size() || multiAdapter.getChoseCount() == 0)
			{
				intent.putExtra("selectedCuisines", (Serializable)mList);
				intent.putExtra("isSelectedAllCuisine", true);
			}
			else
			{
				intent.putExtra("selectedCuisines", (Serializable)multiAdapter.getChosedList());
				intent.putExtra("isSelectedAllCuisine", false);
			}
			// Result code 201 carries "selectedCuisines" and "isSelectedAllCuisine" back to the
			// caller.
			setResult(201, intent);
			finish();
		}
		else if(id == R.id.rl_select_all)
		{
			// Tapping the header flips the checkbox and clears or fills the adapter's chosen set
			// to match.
			if(allCheckbox.isChecked())
			{
				allCheckbox.toggle();
				multiAdapter.removeAll();
				isAllSelected = false;
			}
			else
			{
				allCheckbox.toggle();
				multiAdapter.addAll();
				isAllSelected = true;
			}
		}
	}
	/**
	 * callback in adapter
	 */
	private ClickCallBack clickCallback = new ClickCallBack(){
		@Override
		public void onCallBack(int position) {
			// Any item click while "all" is on turns "all" off; if the click leaves nothing
			// chosen, "all" is switched back on.
			if(isAllSelected)
			{
				allCheckbox.setChecked(false);
				isAllSelected = false;
				return;
			}
			if(multiAdapter.getChoseCount() == 0)
			{
				isAllSelected = true;
				allCheckbox.setChecked(true);
			}
		}
	};
	
	/**
	 * set allCheckBox selected or not
	 * @param flag
	 */
	public void setCheckbox(boolean flag)
	{
		// Lets code outside this class set the header checkbox without changing isAllSelected.
		allCheckbox.setChecked(flag);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Guarded because configuration changes can arrive before initView has set the letter bar.
		if(mLetterListView != null)
			mLetterListView.setHeight(mLetterListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, false);
	}

}
