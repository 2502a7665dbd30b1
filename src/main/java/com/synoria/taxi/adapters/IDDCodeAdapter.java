/*
 * Lists international dialing codes by country name through the alphabet-indexed base adapter,
 * mixing letter header rows with country rows. The base adapter is given the data and a count of
 * one leading non-letter entry. It then asks this subclass whether a bean is a header, how to
 * build one for a letter, and which view to draw for each kind. Header and country rows use
 * separate layouts but share one ViewHolder type.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.taxi.bean.IDDCodeBean;
import com.synoria.views.SortListView.LetterBaseListAdapter;
import com.synoria.worldlist.R;

import java.util.List;

public class IDDCodeAdapter extends LetterBaseListAdapter<IDDCodeBean> {

    private LayoutInflater inflat;
    private List<IDDCodeBean> data;
    private Context context;

    public IDDCodeAdapter(List<IDDCodeBean> data, Context context) {
        this.data = data;
        this.context = context;
        inflat = LayoutInflater.from(this.context);
        setTopCount(1);//设置前面有多少个非字母条目, 这里是1个
        setContainerList(data);
    }

    @Override
    public Object getItem(int position) {
        // Reads the base adapter's list field, not the data field kept here.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItemString(IDDCodeBean contact) {
        return contact.getCountryName();
    }

    @Override
    public IDDCodeBean create(char l) {
        IDDCodeBean contact = new IDDCodeBean();
        contact.setCountryName(String.valueOf(l));
        return contact;
    }

    @Override
    public boolean isLetter(IDDCodeBean contact) {
        // Any bean without a phone code counts as a letter header, whatever its name.
        return contact.getPhoneCode() == null;
    }

    @Override
    public View getLetterView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The header layout only fills countryNameTv, so codeTv stays null in these holders.
            convertView = inflat.inflate(R.layout.item_iddcode_letter, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.countryNameTv.setText(list.get(position).getCountryName());
        return convertView;
    }

    @Override
    public View getContainerView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflat.inflate(R.layout.item_iddcode, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            holder.codeTv = (TextView) convertView.findViewById(R.id.codeTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.countryNameTv.setText(list.get(position).getCountryName());
        // Country rows also show the phone code, which header rows lack.
        holder.codeTv.setText(list.get(position).getPhoneCode());
        return convertView;
    }

    class ViewHolder {
        TextView countryNameTv;
        TextView codeTv;
    }

}
