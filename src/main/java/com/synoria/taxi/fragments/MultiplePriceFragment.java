/*
 * Edits a product's price options: a price, a discount and a size description for each option. The
 * options are either loaded from the "productDetails" argument or begin as one blank option.
 * Loaded discounts are replaced by 100 minus their stored value before they are shown. The inner
 * adapter binds one row per option and writes every edit straight back into the shared
 * ProductDetail objects, and the add button appends blank options to the same list the adapter
 * reads.
 */
package com.synoria.taxi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.taxi.bean.ProductDetail;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiplePriceFragment extends Fragment {

    private CustomListView lv_option;
    private OptionAdapter adapter;
    /**
     * isDefault becomes true when the fragment has no arguments bundle, and initView then seeds
     * one empty option.
     */
    private boolean isDefault ;
    private List<ProductDetail> productDetails=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_multiple_price,container,false);
        Bundle bundle=getArguments();
        if (bundle!=null){
            // This is a reference comparison, so the list is replaced and converted only when the
            // argument is a different object from the list already held.
            if (productDetails!=bundle.getSerializable("productDetails")){
            productDetails= (List<ProductDetail>) bundle.getSerializable("productDetails");
            //这里要将折扣变成百分制，直接取反即可
            for(int i=0;i<productDetails.size();i++){
                // For example, a stored discount of 20 becomes 80.
                productDetails.get(i).setDiscount(100-productDetails.get(i).getDiscount());
                productDetails.set(i,productDetails.get(i));
            }
            }
        }else {
            isDefault = true;
        }
        initView(view);
        return view;
    }

    private void initView(View view){
        lv_option=(CustomListView)view.findViewById(R.id.lv_option);
        // The blank starter option is added only when the list is empty.
        if (isDefault && productDetails.isEmpty()){
            productDetails.add(new ProductDetail());
        }
        adapter =new OptionAdapter(getActivity(),productDetails);
        lv_option.setAdapter(adapter);
        clickListener(view);
    }

    private void clickListener(View view) {
        view.findViewById(R.id.add_newoption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               productDetails.add(new ProductDetail());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads and edits the same list object that the fragment passes in, so the add button and the
     * row edits both act on one list.
     */
    class OptionAdapter extends BaseAdapter{
        private List<ProductDetail> productDetails;
        public OptionAdapter(Context context,List<ProductDetail> productDetails){
            this.productDetails=productDetails;
        }

        @Override
        public int getCount() {
            return productDetails.size();
        }

        @Override
        public ProductDetail getItem(int position) {
            return productDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
           // A fresh row is inflated on every call, so each set of text listeners is attached
           // once, to a new view.
           View view=LayoutInflater.from(getActivity()).inflate(R.layout.multiple_price_option,null);
            ImageView delete=(ImageView)view.findViewById(R.id.option_delete);
            // The first option has no delete button.
            if (position==0){
                delete.setVisibility(View.GONE);
            }
            TextView op=(TextView)view.findViewById(R.id.option);
            final EditText price=(EditText)view.findViewById(R.id.et_price);
            Tools.setPricePoint(price);
            final EditText dis=(EditText)view.findViewById(R.id.et_discount);
            Tools.setRegion(dis,99,0,getActivity());
            final EditText option=(EditText)view.findViewById(R.id.et_option);
            final ProductDetail p=productDetails.get(position);
            if (p!=null){
                // A zero price or discount is shown as an empty field. Prices use Locale.US with
                // two decimals, so 3.5 shows as "3.50" with a dot.
                if (p.getPrice()==0.0f){
                    price.setText("");
                }else {
                    price.setText(String.format(Locale.US,"%.2f",p.getPrice()));
                }
                if (p.getDiscount()==0){
                    dis.setText("");
                }else {
                    dis.setText("" + p.getDiscount());
                }
                if (p.getSize_desc()==null){
                    option.setText("");
                }else {
                    option.setText(""+p.getSize_desc());
                }
            }
            // Options are labelled from 1, so position 0 reads as "Option 1".
            op.setText(getString(com.login.R.string.sOption)+" "+(position+1));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time; notifyDataSetChanged rebinds
                    // every row, so the remaining rows pick up their new positions.
                    productDetails.remove(position);
                    notifyDataSetChanged();
                }
            });
            price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text keeps the previous price, and text that fails to parse is
                    // ignored, so the last valid value stays.
                    if (s.toString().length()>0){
                        try {
                            p.setPrice(Float.parseFloat(s.toString()));
                            productDetails.set(position,p);
                        }catch (Exception e){

                        }

                    }
                }
            });
            dis.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same rule as for price: empty text or an unparseable value leaves the
                    // previous discount unchanged.
                    if (s.toString().length()>0){
                        try {
                            p.setDiscount(Integer.parseInt(s.toString()));
                            productDetails.set(position,p);
                        }catch (Exception e){

                        }

                    }
                }
            });
            option.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The size description is stored on every change, including when the field is
                    // cleared to empty.
                    p.setSize_desc(s.toString());
                    productDetails.set(position,p);
                }
            });
            return view;
        }
    }
}
