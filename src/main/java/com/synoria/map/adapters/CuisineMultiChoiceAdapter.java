/*
 * Adapter for a cuisine filter list in which a row is checked when its bean is in chosedList, a
 * list the adapter owns. Tapping a row toggles that membership; in radio mode it first clears
 * every other choice. ClickCallBack then receives the position. The static
 * CuisineListActivity.isAllSelected sets the starting selection: when it is true, the constructors
 * select nothing, while setDatas selects every item. getChosedList returns the live list.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.map.CuisineListActivity;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class CuisineMultiChoiceAdapter extends BaseAdapter {
    private List<CuisineFilterBean> mList;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Kept apart from the caller's lists; contains and remove depend on CuisineFilterBean's
     * equals.
     */
    private List<CuisineFilterBean> chosedList = new ArrayList<CuisineFilterBean>();
    private ClickCallBack clickCallback;

    /**
     * When isAllSelected is false, chosedList must be non-null or addAll throws; when it is true,
     * the argument is ignored.
     */
    public CuisineMultiChoiceAdapter(Context context, List<CuisineFilterBean> mList, List<CuisineFilterBean> chosedList, ClickCallBack clickCallback) {
        this.clickCallback = clickCallback;
        if (!CuisineListActivity.isAllSelected) this.chosedList.addAll(chosedList);
        this.context = context;
        this.mList = mList;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Defaults to false; only the five-argument constructor sets it.
     */
    boolean isRadio;
    public CuisineMultiChoiceAdapter(Context context, List<CuisineFilterBean> mList, List<CuisineFilterBean> chosedList, ClickCallBack clickCallback, boolean  isRadio ) {
        this.clickCallback = clickCallback;
        if (!CuisineListActivity.isAllSelected) this.chosedList.addAll(chosedList);
        this.context = context;
        this.mList = mList;
        mInflater = LayoutInflater.from(context);
        this.isRadio = isRadio;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView=mInflater.from(context).inflate(R.layout.cuisine_list_view_item, null);
            holderView.itemView = convertView.findViewById(R.id.item_layout);
            holderView.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            holderView.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.setTag(holderView);
        }else{
            holderView=(HolderView) convertView.getTag();
        }
        final CuisineFilterBean bean = mList.get(position);
        holderView.nameTv.setText(bean.getName());
        // The box is set from the list on every bind, so a reused row never keeps the previous
        // row's check.
        if (chosedList.contains(mList.get(position))) {
            holderView.checkBox.setChecked(true);
        } else {
            holderView.checkBox.setChecked(false);
        }
        holderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In radio mode, if A is chosen and B is tapped, removeAll then add leaves only B.
                // Tapping the chosen row unchecks it and leaves nothing chosen.
                if (holderView.checkBox.isChecked()) {
                    holderView.checkBox.setChecked(false);
                    remove(bean);
                } else {
                    if(isRadio){
                        removeAll();
                        holderView.checkBox.setChecked(true);
                        add(bean);
                    }else{
                        holderView.checkBox.setChecked(true);
                        add(bean);
                    }
                }
                // Runs after the selection has changed, so getChoseCount inside the callback
                // already reflects the tap.
                if (clickCallback != null) {
                    clickCallback.onCallBack(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Unlike the constructors, this selects all of the new list when isAllSelected is true.
     */
    public void setDatas(List<CuisineFilterBean> mList, List<CuisineFilterBean> chosedList) {
        this.mList = mList;
        this.chosedList.clear();
        if (!CuisineListActivity.isAllSelected) {
            this.chosedList.addAll(chosedList);
        } else {
            this.chosedList.addAll(mList);
        }

        notifyDataSetChanged();
    }

    /**
     * Each selection method redraws the list, so a radio-mode tap redraws twice.
     */
    public void remove(CuisineFilterBean bean) {
        chosedList.remove(bean);
        notifyDataSetChanged();
    }

    /**
     * Does not check for duplicates; getView calls it only for an unchecked row.
     */
    public void add(CuisineFilterBean bean) {
        chosedList.add(bean);
        notifyDataSetChanged();
    }

    public void removeAll() {
        chosedList.clear();
        notifyDataSetChanged();
    }

    /**
     * Selects every item in the current list; a null list leaves the selection empty.
     */
    public void addAll() {
        chosedList.clear();
        if (mList != null) {
            chosedList.addAll(mList);
        }
        notifyDataSetChanged();
    }

    /**
     * The live list, not a copy, so changes made through it show on the next bind.
     */
    public List<CuisineFilterBean> getChosedList() {
        return chosedList;
    }

    public int getChoseCount() {
        return chosedList.size();
    }

    class HolderView {
        public View itemView;
        public CheckBox checkBox;
        public TextView nameTv;
    }
}
