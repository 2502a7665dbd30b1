/*
 * Backs a dial-code picker with the same letter-indexed base as the country list: the entries go
 * to setContainerList, and the base calls create, isLetter and getItemString to build and tell
 * apart header and item rows. Here headers are told apart by a missing phone code rather than by
 * an id. Container rows show both the country name and its phone code, and both view methods read
 * from the inherited list.
 */
package com.synoria.buz.login.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.taxi.bean.IDDCodeBean;
import com.synoria.views.SortListView.LetterBaseListAdapter;
import com.synoria.worldlist.R;

import java.util.List;

public class IDDCodeAdapter extends LetterBaseListAdapter<IDDCodeBean>{

    private List<IDDCodeBean> data;
    private LayoutInflater inflat;
    private Context context;

    public IDDCodeAdapter(List<IDDCodeBean> data, Context context){
        this.data = data;
        this.context = context;
        inflat = LayoutInflater.from(context);
        setTopCount(1);
        setContainerList(data);
    }

    @Override
    public String getItemString(IDDCodeBean bean) {
        return bean.getCountryName();
    }

    @Override
    public IDDCodeBean create(char ch) {
        IDDCodeBean bean = new IDDCodeBean();
        bean.setCountryName(String.valueOf(ch));
        // Only the name is set on a header bean. isLetter then depends on getPhoneCode returning
        // null for it, so giving headers a code here would turn them into ordinary rows.
        return bean;
    }

    // Letter header entries carry no phone code
    @Override
    public boolean isLetter(IDDCodeBean bean) {
        // Any entry whose phone code is null is drawn as a header, so every real country must
        // carry a non-null code.
        return bean.getPhoneCode() == null;
    }

    @Override
    public View getLetterView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflat.inflate(R.layout.item_iddcode_letter, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The header layout has only the name view, which shows the letter that create stored.
        holder.countryNameTv.setText(list.get(position).getCountryName());
        return convertView;
    }

    @Override
    public View getContainerView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflat.inflate(R.layout.item_iddcode, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            holder.codeTv = (TextView) convertView.findViewById(R.id.codeTv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.countryNameTv.setText(list.get(position).getCountryName());
        // Unlike the country list, the code view stays visible and is overwritten on each bind, so
        // a recycled row never keeps an earlier code.
        holder.codeTv.setText(list.get(position).getPhoneCode());
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and shift when the list changes.
        return position;
    }

    class ViewHolder{
        TextView countryNameTv;
        TextView codeTv;
    }
}
