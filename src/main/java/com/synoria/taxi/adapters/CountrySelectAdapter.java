/*
 * Shows countries in a list split into letter sections. The base adapter gets the country list and
 * uses create, isLetter and getItemString to build letter header rows, tell them apart from
 * country rows and read each row's text. Header rows and country rows use separate layouts, drawn
 * by getLetterView and getContainerView. Each of these reuses a row view through a ViewHolder kept
 * in the view's tag.
 */
package com.synoria.taxi.adapters;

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
    private Context mContext;
    private LayoutInflater mInflater;
    private List<CountryBean> dataList;
    public CountrySelectAdapter(Context context,List<CountryBean> beanList){
        this.mContext = context;
        dataList = beanList;
        mInflater = LayoutInflater.from(mContext);
        setTopCount(1);
        setContainerList(beanList);
    }

    @Override
    public Object getItem(int position) {
        // Positions index the base adapter's list field, not dataList, so they count header rows
        // as well as countries.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItemString(CountryBean countryBean) {
        return countryBean.getCountryName();
    }

    @Override
    public CountryBean create(char Letter) {
        // A header row stands for one letter: its name is that letter as a one-character string
        // ('C' gives "C"), and its id of 0 is what marks it as a header.
        CountryBean bean=new CountryBean();
        bean.setCountryName(Letter+"");
        bean.setId(0);
        return  bean;
    }

    @Override
    public boolean isLetter(CountryBean item) {
        // Any bean with id 0 is treated as a header, so a real country carrying id 0 would be
        // drawn with the letter layout.
        return item.getId()==0;
    }

    @Override
    public View getLetterView(int position, View convertView, ViewGroup parent) {
        ViewHolder view;
        if (convertView==null){
            view = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_iddcode_letter,null);
            view.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            convertView.setTag(view);
        }else{
            view = (ViewHolder) convertView.getTag();
        }
        view.countryNameTv.setText(list.get(position).getCountryName());
        return convertView;
    }

    @Override
    public View getContainerView(int position, View convertView, ViewGroup parent) {
        ViewHolder view;
        if (convertView == null){
            view = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_iddcode,null);
            view.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            view.codeTv = (TextView)convertView.findViewById(R.id.codeTv);
            convertView.setTag(view);
        }else{
            view = (ViewHolder) convertView.getTag();
        }
        view.countryNameTv.setText(list.get(position).getCountryName());
        // The code field is hidden on every country row, so only the name shows even though the
        // layout has room for a code.
        view.codeTv.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView countryNameTv;
        TextView codeTv;
    }
}
