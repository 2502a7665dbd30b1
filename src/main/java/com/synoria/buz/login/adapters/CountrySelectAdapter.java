/*
 * Feeds a letter-indexed country list to the LetterBaseListAdapter base. The constructor hands the
 * countries to setContainerList, and the base then calls back into create, isLetter and
 * getItemString and asks for a letter view or a container view for each position. Header rows are
 * built by create from a single character and recognised again by isLetter, so the two must agree
 * on the id marker. Both view methods read from the inherited list, not from the dataList field.
 */
package com.synoria.buz.login.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.taxi.bean.CountryBean;
import com.synoria.views.SortListView.LetterBaseListAdapter;
import com.synoria.worldlist.R;

import java.util.List;

public class CountrySelectAdapter extends LetterBaseListAdapter<CountryBean> {
    private List<CountryBean> dataList;
    private Context mContext;
    private LayoutInflater mInflater;

    public CountrySelectAdapter(Context context, List<CountryBean> countries){
        this.mContext = context;
        this.dataList = countries;
        mInflater = LayoutInflater.from(context);
        setTopCount(1);
        setContainerList(countries);
    }

    @Override
    public String getItemString(CountryBean bean) {
        return bean.getCountryName();
    }

    // Letter header entries are marked with id 0
    @Override
    public CountryBean create(char ch) {
        CountryBean bean = new CountryBean();
        bean.setCountryName(String.valueOf(ch));
        bean.setId(0);
        return bean;
    }

    @Override
    public boolean isLetter(CountryBean bean) {
        // Any bean with id 0 is drawn as a header, so a real country needs a nonzero id to appear
        // as an ordinary row.
        return bean.getId() == 0;
    }

    @Override
    public View getLetterView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Letter rows use the header layout and fill only the name view, which holds the
            // single character that create stored as the name.
            convertView = mInflater.inflate(R.layout.item_iddcode_letter, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads from the inherited list, so positions count header rows as well as countries.
        holder.countryNameTv.setText(list.get(position).getCountryName());
        return convertView;
    }

    @Override
    public View getContainerView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_iddcode, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            holder.codeTv = (TextView) convertView.findViewById(R.id.codeTv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.countryNameTv.setText(list.get(position).getCountryName());
        // The item_iddcode layout is shared with the dial-code list, and the code view is hidden
        // on every bind so these rows show only the country name.
        holder.codeTv.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever rows before it are added or
        // removed.
        return position;
    }

    class ViewHolder{
        TextView countryNameTv;
        TextView codeTv;
    }
}
