/*
 * Presents a fixed catalogue of cuisine types as a checkable list and returns the user's picks to
 * the caller. onCreate builds the views first so the adapter wraps mList. It then has initData
 * fill mList with one bean per cuisine id, and getIntentData re-mark the entries chosen earlier
 * using positions the caller passed back. Item clicks and the select-all row flip each bean's
 * selected flag in place and refresh the adapter. The finish button collects the selected beans
 * and their positions into the result intent. mList is the shared state: the adapter renders it
 * and the click handlers change it.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.map.adapters.CuisineAdapter;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.StarCheckBox;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewCuisineListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView cuisineListView;
    private View selectAllView;
    private StarCheckBox allCheckbox;//全选
    private List<CuisineFilterBean> mList = new ArrayList<CuisineFilterBean>();
    private CuisineAdapter adapter;
    /**
     * Indexes into mList of the selected beans, filled by getSelectedList and returned as
     * "selectedPos" so a later launch can restore the same checks.
     */
    private List<Integer> selecedListPos = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuisine_list);
        // Order matters: initView creates the adapter over mList before initData fills it, and
        // getIntentData needs the filled list because it indexes mList by saved position.
        initView();
        initData();
        getIntentData();
    }

    private void getIntentData() {
        List<CuisineFilterBean> selectedBeans = new LinkedList<>();
        selectedBeans = (List<CuisineFilterBean>) getIntent().getSerializableExtra("selectedCuisines");
        List<Integer> selectedPosList = (List<Integer>) getIntent().getSerializableExtra("selectedPos");
        // Saved positions are used directly as mList indexes, which relies on initData building
        // the list in the same order on every launch. The loop counts over selectedBeans but reads
        // selectedPosList, so the two extras are expected to be lists of equal length, as onClick
        // writes them together.
        if (selectedPosList.size() > 0){
            for (int i = 0; i < selectedBeans.size(); i++){
                mList.get(selectedPosList.get(i)).setIsSelected(true);
            }
        }
    }

    private void initView() {
        cuisineListView = (ListView) findViewById(R.id.cuisine_listview);
        selectAllView = findViewById(R.id.rl_select_all);
        allCheckbox = (StarCheckBox) findViewById(R.id.all_check_box);
        adapter = new CuisineAdapter(this, mList);
        cuisineListView.setAdapter(adapter);
        selectAllView.setOnClickListener(this);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);
        cuisineListView.setOnItemClickListener(this);
    }

    private void initData() {
        // Ids run from 10001 to 10104. With three ids skipped this yields 101 beans, and each
        // display name is looked up as a string resource through Tools.getPoiTypeTextId.
        for (int i = 0; i < 104; i++){
            int id = 10001+i;
            //exclude these three items
            if (id != 10017 && id != 10090 && id != 10094){
                CuisineFilterBean bean = new CuisineFilterBean();
                String cuisineName = getString(Tools.getPoiTypeTextId(getResources(),id,getPackageName()));
                bean.setName(cuisineName);
                bean.setId(id);
                // idStr is the id with an "s" prefix, for example 10005 becomes "s10005".
                bean.setIdStr("s"+id);
                mList.add(bean);
            }


        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == com.login.R.id.btnBack) {
            finish();
        } else if (viewId == R.id.finish_btn) {
            Intent intent = new Intent();
            intent.putExtra("selectedCuisines", (Serializable) getSelectedList());
            intent.putExtra("selectedPos",(Serializable) selecedListPos);
            // Returns the selected beans and their positions under the same keys getIntentData
            // reads, with result code 201 for the caller to match.
            setResult(201,intent);
            finish();
        } else if (viewId == R.id.rl_select_all) {
            Debuglog.d("!!","click the list-->");
            // The checkbox state decides the direction. If the box is already checked, every bean
            // is cleared and the box is unchecked; otherwise every bean is selected and the box is
            // checked.
            boolean isSelectAll = allCheckbox.isChecked();
            if(isSelectAll){//cancel
                for(int i = 0; i < mList.size(); i++ ){
                    mList.get(i).setIsSelected(false);
                }
                allCheckbox.setChecked(false);
            }else{
                for(int i = 0; i < mList.size(); i++ ){
                    mList.get(i).setIsSelected(true);
                }
                allCheckbox.setChecked(true);
            }
            Debuglog.d("!!","mList-->" + mList.size());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Deselecting a single item also unchecks select-all because the list is no longer fully
        // selected. Selecting one never checks it, even when that completes the list.
        if(mList.get(position).isSelected()){
            allCheckbox.setChecked(false);
            mList.get(position).setIsSelected(false);
        }else{
            mList.get(position).setIsSelected(true);
        }
        adapter.notifyDataSetChanged();


    }

    /**
     * Walks mList in order so the returned beans and the recorded positions line up one to one.
     * Positions are appended to selecedListPos, which is not cleared here.
     */
    public List<CuisineFilterBean> getSelectedList(){
        List<CuisineFilterBean> selectedCuisines = new LinkedList<>();
        for (int i = 0;i < mList.size();i++){
            if (mList.get(i).isSelected()){
                selectedCuisines.add(mList.get(i));
                selecedListPos.add(i);
            }
        }
        return selectedCuisines;
    }
}
