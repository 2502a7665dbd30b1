/*
 * Edits one product's price, its discount and up to three levels of option strings. onCreateView
 * takes a "productDetails" list from the arguments and fills the form from its first entry,
 * splitting the size description into the lists ets1 to ets3. Each list is shown in its own grid
 * through an EditTextAdapter that edits the list in place: typing replaces an entry, the cancel
 * icon removes it, and the add buttons append blank entries. The host reads the current options
 * back through getList1 to getList3. Each grid is hidden while its list is empty.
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
import com.synoria.views.CustomGridView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SinglePriceFragment extends Fragment {

    private CustomGridView gv_level1;
    private CustomGridView gv_level2;
    private CustomGridView gv_level3;
    // 添加的 Level 1-3
    private List<String> ets1 = new ArrayList<>();
    private List<String> ets2 = new ArrayList<>();
    private List<String> ets3 = new ArrayList<>();

    /**
     * The live list is returned, not a copy, so the caller sees every edit made in the grid, and a
     * change made by the caller shows up on the next refresh.
     */
    public List<String> getList1() {
        return ets1;
    }

    public List<String> getList2() {
        return ets2;
    }

    public List<String> getList3() {
        return ets3;
    }

    private EditTextAdapter adapter1;
    private EditTextAdapter adapter2;
    private EditTextAdapter adapter3;
    private EditText et_price, et_discount;
    private TextView txt_level1, txt_level2, txt_level3;
    private ProductDetail p;
    private List<ProductDetail> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_price, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // When arguments exist, they must hold a List under "productDetails"; only its first
            // element is used.
            list = (List<ProductDetail>) args.getSerializable("productDetails");
        }

        // An empty list leaves p null, so the price and discount fields start blank and no options
        // are loaded.
        if (list.size() != 0) {
            p = list.get(0);
        }

        initView(view);
        return view;
    }

    private void initView(View view) {

        et_price = (EditText) view.findViewById(R.id.et_price);
        Tools.setPricePoint(et_price);

        et_discount = (EditText) view.findViewById(R.id.et_discount);
        Tools.setRegion(et_discount, 99, 0, getActivity());

        txt_level1 = (TextView) view.findViewById(R.id.txt_level1);
        txt_level2 = (TextView) view.findViewById(R.id.txt_level2);
        txt_level3 = (TextView) view.findViewById(R.id.txt_level3);

        txt_level1.setText(getString(com.login.R.string.sOption) + " 1");
        txt_level2.setText(getString(com.login.R.string.sOption) + " 2");
        txt_level3.setText(getString(com.login.R.string.sOption) + " 3");

        if (p != null) {
            // String.format uses Locale.US, so the decimal separator is a point, which
            // Float.parseFloat reads back when the price is saved.
            String price = String.format(Locale.US, "%.2f", p.getPrice());
            et_price.setText(price);
            // The field shows 100 minus the stored discount, so a stored 85 shows as 15, and a
            // stored 100 leaves the field empty.
            if (100 - p.getDiscount() == 0) {
                et_discount.setText("");
            } else {
                et_discount.setText("" + (100 - p.getDiscount()));
            }
            //注：Size_desc 各级之间用";"分隔，每级内的选项用","分隔
            String sDiscript = p.getSize_desc();
            if (sDiscript != null && !sDiscript.equals("")) {
                // Example: "S,M;Red,,Blue;" splits into "S,M" and "Red,,Blue", because split drops
                // the trailing empty piece; level 1 gets S and M, level 2 gets Red and Blue, and
                // any level after the third is ignored.
                String[] sLevels = sDiscript.split(";");

                for (int i = 0; i < sLevels.length; i++) {

                    if (i == 0) {
                        String[] levelChild = sLevels[i].split(",");
                        for (int j = 0; j < levelChild.length; j++) {
                            // Empty pieces, such as those from doubled commas, are skipped, so no
                            // blank edit box is created for them.
                            if (!levelChild[j].equals("")) {
                                ets1.add(levelChild[j]);
                            }
                        }
                    }
                    if (i == 1) {
                        String[] levelChild = sLevels[i].split(",");
                        for (int j = 0; j < levelChild.length; j++) {
                            if (!levelChild[j].equals("")) {
                                ets2.add(levelChild[j]);
                            }
                        }
                    }
                    if (i == 2) {
                        String[] levelChild = sLevels[i].split(",");
                        for (int j = 0; j < levelChild.length; j++) {
                            if (!levelChild[j].equals("")) {
                                ets3.add(levelChild[j]);
                            }
                        }
                    }
                }

            }
        } else {
            et_price.setText("");
            et_discount.setText("");
        }



        gv_level1 = (CustomGridView) view.findViewById(R.id.gv_level1);
        // The adapter keeps the same list object as ets1, so edits in the grid reach getList1; the
        // tag string tells getCount which grid to show or hide.
        adapter1 = new EditTextAdapter(getActivity(), ets1, "gv_level1");
        gv_level1.setAdapter(adapter1);


        gv_level2 = (CustomGridView) view.findViewById(R.id.gv_level2);
        adapter2 = new EditTextAdapter(getActivity(), ets2, "gv_level2");
        gv_level2.setAdapter(adapter2);

        gv_level3 = (CustomGridView) view.findViewById(R.id.gv_level3);
        adapter3 = new EditTextAdapter(getActivity(), ets3, "gv_level3");
        gv_level3.setAdapter(adapter3);



        clickListener(view);

    }


    private void clickListener(View view) {
        //添加
        view.findViewById(R.id.level1_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new option starts empty; the refresh makes the grid call getCount again, which
                // also shows a grid that was hidden while its list was empty.
                ets1.add("");
                adapter1.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.level2_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ets2.add("");
                adapter2.notifyDataSetChanged();

            }
        });

        view.findViewById(R.id.level3_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ets3.add("");
                adapter3.notifyDataSetChanged();

            }
        });

    }

    //EditView 适配器
    class EditTextAdapter extends BaseAdapter {
        private List<String> ets;
        private String gv;

        public EditTextAdapter(Context context, List<String> ets, String gv) {
            this.ets = ets;
            this.gv = gv;
        }

        @Override
        public int getCount() {
            // getCount also switches its own grid between VISIBLE and GONE, so every add, remove
            // or refresh keeps the grid's visibility in step with whether its list has entries.
            if (ets.size() > 0) {

                if (gv.equals("gv_level1")) {
                    gv_level1.setVisibility(View.VISIBLE);
                }

                if (gv.equals("gv_level2")) {
                    gv_level2.setVisibility(View.VISIBLE);
                }

                if (gv.equals("gv_level3")) {
                    gv_level3.setVisibility(View.VISIBLE);
                }

            } else {
                if (gv.equals("gv_level1")) {
                    gv_level1.setVisibility(View.GONE);
                }

                if (gv.equals("gv_level2")) {
                    gv_level2.setVisibility(View.GONE);
                }

                if (gv.equals("gv_level3")) {
                    gv_level3.setVisibility(View.GONE);
                }

            }

            return ets.size();
        }

        @Override
        public String getItem(int position) {
            return ets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new row is inflated each time, so each TextWatcher
            // stays on its own new EditText and never on a reused row that shows another position.
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cancel_edittext, null);
            ImageView et_cancel = (ImageView) convertView.findViewById(R.id.et_cancel);
            final EditText et = (EditText) convertView.findViewById(R.id.et);
            et.setHint(getString(com.login.R.string.sOption));
            // The text is set before the watcher is attached, so this first fill does not write
            // back into the list.
            et.setText(ets.get(position));
            et_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing shifts the later entries down by one; notifyDataSetChanged rebuilds
                    // the rows so that each row's captured position again matches its entry.
                    ets.remove(position);
                    notifyDataSetChanged();
                }
            });
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the field's whole current text at this row's position in
                    // the shared list.
                    ets.set(position, s.toString());
                }
            });
            // This second setText runs after the watcher is attached, so it fires
            // afterTextChanged, which stores the same value at the same position and leaves the
            // list unchanged.
            if (ets.get(position) != null)
                et.setText(ets.get(position));
            return convertView;
        }
    }
}
