/*
 * Lets the user define up to three option levels for a product, builds every combination of their
 * values as a semicolon-joined description, and edits a price, discount and stock for each
 * combination. initData seeds the three option lists from incoming ProductDetail descriptions. The
 * header grids edit those lists through EditTextAdapter, and each edit calls forData, which
 * rebuilds the combinations and reconciles the shared list that MultiplePriceAdapter shows as
 * rows. Row edits write straight into the ProductDetail objects held in that list. The send button
 * checks every row and hands the list back either as an activity result or as an EventBus event.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.MultiplePriceEvent;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.utils.Tools;
import com.synoria.views.CustomGridView;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 多选价活动
 */

public class MultiplePriceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The activity itself, used by both inner adapters to inflate their layouts.
     */
    private Context context = this;
    private TextView send_btn;
    private TextView sLevelTip;

    private ListView lv_multiple;
    private View headerView;
    private TextView txt_level1, txt_level2, txt_level3;

    private CustomGridView gv_level1, gv_level2, gv_level3;
    private EditTextAdapter adapter1, adapter2, adapter3;

    /**
     * Option values for levels 1 to 3. The same list instances are handed to the EditTextAdapters,
     * so edits in the grids change these lists directly. Each list holds at most one blank entry,
     * which stands for a value still being typed.
     */
    private List<String> ets1 = new ArrayList<>();
    private List<String> ets2 = new ArrayList<>();
    private List<String> ets3 = new ArrayList<>();

    private MultiplePriceAdapter multiplePriceAdapter;

    /**
     * One ProductDetail per option combination. It is shared by both adapters and returned on
     * send. It is null when the intent carried no "productDetails" extra, until forData creates
     * it.
     */
    private List<ProductDetail> list = new ArrayList<>();

    private Intent intent;

    /**
     * Scratch reference for the ProductDetail being created in forData.
     */
    private ProductDetail p;

    /**
     * Combination strings produced by the latest forData run.
     */
    private List<String> levels = new ArrayList<>();

    /**
     * Descriptions that list held at the start of a reconcile; filled and emptied within one
     * forData call.
     */
    private List<String> oldLevels = new ArrayList<>();

    /**
     * True while an option field has focus or right after an add button is tapped;
     * MultiplePriceAdapter then skips moving focus back to a price row.
     */
    private boolean isClearFoucus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiple_price);

        // initData must run first, because initView builds the grid adapters around ets1 to ets3,
        // and those lists are filled here.
        initData();

        initView();
    }




    private void initView() {
        TextView top_tv_title = (TextView) findViewById(com.login.R.id.top_bar_title);
        top_tv_title.setText(com.login.R.string.sPriceAndOption);

        lv_multiple = (ListView) findViewById(R.id.lv_multiple);
        sLevelTip = (TextView)findViewById(R.id.sLevelTip);

        headerView = LayoutInflater.from(context).inflate(R.layout.product_multiple_option, null);

        multiplePriceAdapter = new MultiplePriceAdapter();

        lv_multiple.setAdapter(multiplePriceAdapter);
        lv_multiple.addHeaderView(headerView);

        txt_level1 = (TextView) headerView.findViewById(R.id.txt_level1);
        txt_level2 = (TextView) headerView.findViewById(R.id.txt_level2);
        txt_level3 = (TextView) headerView.findViewById(R.id.txt_level3);

        txt_level1.setText(getString(com.login.R.string.sOption) + " 1");
        txt_level2.setText(getString(com.login.R.string.sOption) + " 2");
        txt_level3.setText(getString(com.login.R.string.sOption) + " 3");

        gv_level1 = (CustomGridView) headerView.findViewById(R.id.gv_level1);
        // The tag string picks which grid EditTextAdapter.getCount shows or hides.
        adapter1 = new EditTextAdapter(context, ets1, "gv_level1");
        gv_level1.setAdapter(adapter1);

        gv_level2 = (CustomGridView) headerView.findViewById(R.id.gv_level2);
        adapter2 = new EditTextAdapter(context, ets2, "gv_level2");
        gv_level2.setAdapter(adapter2);

        gv_level3 = (CustomGridView) headerView.findViewById(R.id.gv_level3);
        adapter3 = new EditTextAdapter(context, ets3, "gv_level3");
        gv_level3.setAdapter(adapter3);

        send_btn = (TextView) findViewById(com.login.R.id.send_btn);
        send_btn.setVisibility(View.VISIBLE);

        clickListener();
    }

    private void initData() {
        intent = getIntent();
        // Null when no extra was sent; later code checks for null before using the list.
        list = (List<ProductDetail>) intent.getSerializableExtra("productDetails");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // For example, "Red;L" adds Red to ets1 and L to ets2. Parts past the third are
                // ignored, and contains() keeps each value once per level, in first-seen order.
                String[] sizeDesc = list.get(i).getSize_desc().split(";");
                for (int j = 0; j < sizeDesc.length; j++) {
                    if (j == 0) {
                        if (!ets1.contains(sizeDesc[j])) {
                            ets1.add(sizeDesc[j]);
                        }
                    }
                    if (j == 1) {
                        if (!ets2.contains(sizeDesc[j])) {
                            ets2.add(sizeDesc[j]);
                        }
                    }
                    if (j == 2) {
                        if (!ets3.contains(sizeDesc[j])) {
                            ets3.add(sizeDesc[j]);
                        }
                    }
                }

            }
        }
    }

    private void clickListener() {
        headerView.findViewById(R.id.level1_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isMaxLength projects the combination count as if this entry were already added,
                // so the limit is never passed.
                if (isMaxLength("ets1")) {
                    Tools.showToast(com.login.R.string.sOptionMaximum);
                } else {
                    // Keeps the rebuilt price rows from pulling focus away while the new option
                    // field is used.
                    isClearFoucus = true;
                    // Only one blank entry per level is allowed. A blank adds nothing to the
                    // combinations, so forData is not needed until text is typed into it.
                    if (!ets1.contains("")) {
                        ets1.add("");
                        adapter1.notifyDataSetChanged();
                    } else {
                        Tools.showToast(com.login.R.string.sOptionNotEmpty);
                    }
                }

            }
        });

        headerView.findViewById(R.id.level2_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMaxLength("ets2")) {
                    Tools.showToast(com.login.R.string.sOptionMaximum);
                } else {
                    isClearFoucus = true;
                    if (!ets2.contains("")) {
                        ets2.add("");
                        adapter2.notifyDataSetChanged();
                    } else {
                        Tools.showToast(com.login.R.string.sOptionNotEmpty);
                    }
                }
            }
        });

        headerView.findViewById(R.id.level3_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMaxLength("ets3")) {
                    Tools.showToast(com.login.R.string.sOptionMaximum);
                } else {
                    isClearFoucus = true;
                    if (!ets3.contains("")) {
                        ets3.add("");
                        adapter3.notifyDataSetChanged();
                    } else {
                        Tools.showToast(com.login.R.string.sOptionNotEmpty);
                    }
                }

            }
        });

        // The activity's own onClick handles the send button.
        send_btn.setOnClickListener(this);
    }

    /**
     * 格式化数据
     *
     * @param ets1 option1数据集合
     * @param ets2 option2数据集合
     * @param ets3 option3数据集合
     */
    private void forData(List<String> ets1, List<String> ets2, List<String> ets3) {
        // Rebuilt from scratch on each call, so levels reflects only the current option lists.
        levels.clear();
        StringBuffer sb = new StringBuffer();
        int ets1Count = ets1.size();
        int ets2Count = ets2.size();
        int ets3Count = ets3.size();

        if (ets1Count == 0) {//默认情况下，集合没有数据的时候，也需要进入循环
            ets1Count = 1;
        }
        if (ets2Count == 0) { //默认设置为1，也是为了进入循环
            ets2Count = 1;
        }
        if (ets3Count == 0) {
            ets3Count = 1;
        }
        // Worked example: ets1=[Red,Blue], ets2=[], ets3=[L] gives counts 2,1,1 and the levels
        // "Red;L" and "Blue;L". The empty ets2 is skipped by the size checks below, so get(m) is
        // never called on it.
        for (int a = 0; a < ets1Count; a++) {
            //以1为三主键进行循环组合
            for (int m = 0; m < ets2Count; m++) {
                for (int n = 0; n < ets3Count; n++) {
                    sb.delete(0, sb.length());
                    // Blank entries are left out of the combination. With ets1=[Red] and
                    // ets2=["",S], both "Red" and "Red;S" are produced.
                    if (ets1.size() != 0 && !ets1.get(a).equals("")) {
                        sb.append(ets1.get(a) + ";");
                    }
                    if (ets2.size() != 0 && !ets2.get(m).equals("")) {
                        sb.append(ets2.get(m) + ";");
                    }
                    if (ets3.size() != 0 && !ets3.get(n).equals("")) {
                        sb.append(ets3.get(n));
                    }
                    // Removes the separator left when the third level adds nothing. For example,
                    // "Red;S;" becomes "Red;S".
                    if (sb.toString().endsWith(";")) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    if (!sb.toString().isEmpty()) {
                        levels.add(sb.toString());    //格式化数据
                    }
                }
            }
        }
        // Covers the case where the activity started without the extra.
        if (list==null){
            list = new ArrayList<>();
        }
        // With no rows yet, each combination gets a fresh ProductDetail with no price or stock.
        if (list.size() == 0) {
            for (int j = 0; j < levels.size(); j++) {//第一次创建option
                p = new ProductDetail();
                p.setSize_desc(levels.get(j));
                list.add(p);
            }
        } else {
            // Rows are matched by their size_desc string. A combination that survives keeps its
            // price, discount and stock. Renaming an option value yields new blank rows, and the
            // rows under the old name are dropped.
            for (int m = 0; m < list.size(); m++) {   //将原有的数据，添加到其它集合中
                oldLevels.add(list.get(m).getSize_desc());
            }
            for (int n = 0; n < oldLevels.size(); n++) {  //删除数据
                if (!levels.contains(oldLevels.get(n))) {
                    for (int p = 0; p < list.size(); p++) {
                        if (list.get(p).getSize_desc().equals(oldLevels.get(n))) {
                            list.remove(p);
                        }
                    }
                }
            }
            for (int i = 0; i < levels.size(); i++) {//添加数据
                if (!oldLevels.contains(levels.get(i))) {//旧的不包含新的就添加
                    p = new ProductDetail();
                    p.setSize_desc(levels.get(i));
                    list.add(p);
                }
            }
        }
        // Without clearing, stale descriptions from earlier calls would stay here and stop
        // matching combinations from being added again.
        oldLevels.clear();  //oldLevels需要置空
        multiplePriceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.login.R.id.send_btn) {
            // With no list, the screen closes without a result or an event.
            if (list == null) {
                finish();
            } else {
                // At least two combinations are required. A single row or none shows the
                // minimum-options toast instead.
                if (list.size() > 1) {
                    for (int i = 0; i < list.size(); i++) {
                        // Each row needs a price and a stock above zero. The first failing row
                        // shows a toast and stops the send. Discount is not checked.
                        if (list.get(i).getPrice() <= 0) {
                            Tools.showToast(com.login.R.string.sPriceNotEmpty);
                            return;
                        }
                        if (list.get(i).getCount() <= 0) {
                            Tools.showToast(com.login.R.string.sInputQuantity);
                            return;
                        }
                    }

                    // The presence of the extra decides the return path: a caller that passed a
                    // list gets it back on the same intent as the result, and otherwise the list
                    // is posted on the default EventBus.
                    if(intent.hasExtra("productDetails")){
                        intent.putExtra("productDetails", (Serializable) list);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else{
                        EventBus.getDefault().post(new MultiplePriceEvent(list));
                        finish();
                    }

                } else {
                    Tools.showToast(com.login.R.string.sOptionMinimum);
                }
            }

        }
    }

    /**
     * 判断各个选项总数是否已经最大
     *
     * @param et 需要判断的集合
     * @return true则为最大
     */
    public boolean isMaxLength(String et) {
        // Counts the combinations there would be after adding one entry to the named list. An
        // empty level counts as 1. Example: ets1 has 3, ets2 has 4 and ets3 is empty; adding to
        // ets1 gives 4*4*1=16. Adding to the empty ets3 counts it as 2, which gives 3*4*2=24.
        int ets1Count = ets1.size();
        int ets2Count = ets2.size();
        int ets3Count = ets3.size();

        if (ets1Count == 0) {
            ets1Count = 1;
        }
        if (et.equals("ets1")) {  //如果需要添加option1的话
            ets1Count++;
        }
        if (ets2Count == 0) {
            ets2Count = 1;
        }
        if (et.equals("ets2")) {  //如果需要添加option2的话
            ets2Count++;
        }
        if (ets3Count == 0) {
            ets3Count = 1;
        }
        if (et.equals("ets3")) {  //如果需要添加option3的话
            ets3Count++;
        }
        // Adding is refused once the projected product exceeds 50; exactly 50 is allowed.
        int resultCount = ets1Count * ets2Count * ets3Count;  //选项相乘
        return resultCount > 50;
    }

    /**
     * Shows one row per ProductDetail in list, with price, discount and stock fields that write
     * edits straight back into that row's object. It also tracks the last touched field so focus
     * can be restored after the list is redrawn.
     */
    public class MultiplePriceAdapter extends BaseAdapter {

        /**
         * et_type is 1 for price, 2 for discount and 3 for stock; it starts at 0, which restores
         * nothing. index is the row position of the last touched field.
         */
        private int et_type;
        private int index;

        @Override
        public int getCount() {
            // Also shows the "no options" tip only when list is empty. A null list leaves the tip
            // as it is.
            if(list!=null){
                if (list.size()>0){
                    sLevelTip.setVisibility(View.GONE);
                }else{
                    sLevelTip.setVisibility(View.VISIBLE);
                }
            }
            return list != null ? list.size() : 0;
        }

        @Override
        public ProductDetail getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final MultiplePriceAdapter.ViewHolder holder = new MultiplePriceAdapter.ViewHolder();
            // A new view is inflated on every call, ignoring convertView. Each view therefore
            // carries only its own watchers, bound to this position's bean.
            convertView = LayoutInflater.from(context).inflate(R.layout.product_multiple_item, null);
            holder.level = (TextView) convertView.findViewById(R.id.txt_level);
            holder.price = (EditText) convertView.findViewById(R.id.et_price);
            holder.currencyText = (TextView) convertView.findViewById(R.id.currency_text);
            Tools.setPricePoint(holder.price);
            holder.discount = (EditText) convertView.findViewById(R.id.et_discount);
            holder.stock = (EditText) convertView.findViewById(R.id.et_stock);
            convertView.setTag(holder);
            String currencyText = Tools.getShowUnit();
            holder.currencyText.setText(currencyText);
            final ProductDetail bean = getItem(position);

            String sizeDesc = bean.getSize_desc();
            if (sizeDesc != null && !sizeDesc.equals("")) {
                holder.level.setText(sizeDesc);
            }
            float price = bean.getPrice();
            if (price != 0) {
                // Locale.US forces a '.' decimal point, which Float.parseFloat in the watcher can
                // read back. For example, 12.5 shows as "12.50".
                String string = String.format(Locale.US, "%.2f", price);
                holder.price.setText(string);
            }
            // The bean stores 100 minus the entered discount. A stored 80 shows as 20, and a
            // stored 100 shows as 0, so the field is left blank.
            int discount = (100 - bean.getDiscount());
            if (discount != 0) {
                holder.discount.setText(discount + "");
            }
            long count = bean.getCount();
            if (count != 0) {
                holder.stock.setText(count + "");
            }

            // Watchers are attached after the fields are filled, so the initial setText calls do
            // not write back into the bean.
            holder.price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().length() > 0) {
                        try {
                            // Input that cannot be parsed, such as a lone ".", leaves the previous
                            // price unchanged.
                            float price = Float.parseFloat(s.toString());
                            bean.setPrice(price);
                        } catch (Exception e) {

                        }
                    } else {
                        bean.setPrice(0f);
                    }
                }
            });
            holder.discount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().length() > 0) {
                        try {
                            int discount = Integer.parseInt(s.toString());
                            // Values above 99 are refused. Clearing the field fires this watcher
                            // again with empty text, which sets the stored value to 100.
                            if (discount > 99) {
                                Tools.showToast(com.login.R.string.sAlertInputDiscount);
                                EditText discountText = holder.discount;
                                discountText.getText().clear();
                            } else {
                                // For example, entering 20 stores 80.
                                bean.setDiscount(100 - discount);
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        // An empty field means no discount, stored as 100.
                        bean.setDiscount(100);
                    }
                }
            });
            holder.stock.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().length() > 0) {
                        try {
                            int stock = Integer.parseInt(s.toString());
                            // Digits that overflow int fail to parse and leave the old count.
                            bean.setCount(stock);
                        } catch (Exception e) {

                        }
                    } else {
                        // An empty stock field stores 0, which the send check later rejects.
                        bean.setCount(0);
                    }
                }
            });

            // ACTION_UP records the field and row for focus restoration. Returning false lets the
            // EditText still take the touch and show its cursor.
            holder.price.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                        et_type = 1;
                    }
                    return false;
                }
            });
            holder.discount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                        et_type = 2;
                    }
                    return false;
                }
            });
            holder.stock.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                        et_type = 3;
                    }
                    return false;
                }
            });


            // After notifyDataSetChanged rebuilds the rows, the field last touched gets focus
            // again with the caret at its end, so typing can continue. This is skipped while an
            // option field holds focus, so a row does not take focus from it.
            if (!isClearFoucus) {
                switch (et_type) {
                    case 1:
                        holder.price.clearFocus();
                        if (index != -1 && index == position) {
                            holder.price.requestFocus();
                            holder.price.setSelection(holder.price.getText().length());
                        }
                        break;
                    case 2:
                        holder.discount.clearFocus();
                        if (index != -1 && index == position) {
                            holder.discount.requestFocus();
                            holder.discount.setSelection(holder.discount.getText().length());
                        }
                        break;
                    case 3:
                        holder.stock.clearFocus();
                        if (index != -1 && index == position) {
                            holder.stock.requestFocus();
                            holder.stock.setSelection(holder.stock.getText().length());
                        }
                        break;
                    default:
                        break;
                }
            }

            list.set(position, bean);
            return convertView;
        }


        public class ViewHolder {
            TextView level;
            EditText price;
            TextView currencyText;
            EditText discount;
            EditText stock;
        }
    }

    /**
     * Grid adapter for one option level. It edits the activity's ets list in place and calls
     * forData after every change, so the price rows follow the options.
     */
    class EditTextAdapter extends BaseAdapter {

        private List<String> ets;
        private String gv;

        public EditTextAdapter(Context context, List<String> al, String gv) {
            ets = al;
            this.gv = gv;
        }

        @Override
        public int getCount() {
            // Hides this level's grid when it has no entries. The gv tag picks the grid.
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
            // A new view is inflated on every call, so each field's listeners are tied to this
            // position.
            convertView = LayoutInflater.from(context).inflate(R.layout.cancel_edittext, null);
            final ImageView et_cancel = (ImageView) convertView.findViewById(R.id.et_cancel);
            final EditText et = (EditText) convertView.findViewById(R.id.et);
            et.setHint(MultiplePriceActivity.this.getString(com.login.R.string.sOption));
            et.setText(ets.get(position));

            et_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the value and rebuilds the combinations. Rows that used this value
                    // are dropped from list.
                    ets.remove(position);
                    notifyDataSetChanged();
                    forData(ets1, ets2, ets3);
                }
            });

            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The captured position may no longer exist after a removal. In that case the
                    // exception is swallowed, and forData still runs on the current lists.
                    try {
                        ets.set(position, s.toString());
                    } catch (Exception e) {
                    }
                    // Runs on every keystroke. Typing "Red" passes through "R" and "Re", and each
                    // step replaces the previous combinations with new blank rows.
                    forData(ets1, ets2, ets3);
                }
            });
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Stops MultiplePriceAdapter from moving focus to a price row while this
                        // field is being edited.
                        isClearFoucus = true;
                    } else {
                        isClearFoucus = false;
                    }
                }
            });
            if (ets.get(position) != null) {
                // The watcher is already attached here, so this setText fires afterTextChanged.
                // That writes the same value back and runs forData again on each render.
                et.setText(ets.get(position));
            }
            return convertView;
        }

    }


}
