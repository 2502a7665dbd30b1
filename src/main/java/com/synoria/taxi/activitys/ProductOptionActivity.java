/*
 * Lets the user set either one price or several priced options for a product, using two tabs, and
 * returns the result as a "productDetails" list. The incoming list decides the opening tab: more
 * than one entry opens the multiple-price tab. The list is passed as arguments only to the
 * fragment on that tab. On send, the current tab index picks which fragment's views are read
 * directly. If every field passes its checks, a new list is built and returned with RESULT_OK on
 * the launching intent. Any failed check shows a toast and keeps the screen open.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.fragments.MultiplePriceFragment;
import com.synoria.taxi.fragments.NormalSlideTabFragmentActivity;
import com.synoria.taxi.fragments.SinglePriceFragment;
import com.synoria.views.CustomListView;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductOptionActivity extends NormalSlideTabFragmentActivity {
    private SinglePriceFragment singlePriceFragment;
    private MultiplePriceFragment multiplePriceFragment;
    private ProductDetail productDetail;
    private Intent intent;
    private List<ProductDetail> productDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.sPriceAndOption);
        // The listener field is set up by its initializer before onCreate runs, so it is non-null
        // here.
        setPagerSlidingPageChangeListener(listener);
        initDate();
        fillTab();
    }

    private void initDate() {
        intent = getIntent();
        productDetails = (List<ProductDetail>) intent.getSerializableExtra("productDetails");

    }

    /**
     * Index of the tab shown first: 0 for single price, 1 for multiple price.
     */
    private int position = 0;

    private void fillTab() {
        List<Fragment> fragments = new ArrayList<>();
        singlePriceFragment = new SinglePriceFragment();
        fragments.add(singlePriceFragment);
        multiplePriceFragment = new MultiplePriceFragment();
        fragments.add(multiplePriceFragment);
        if (productDetails.size() > 1) {
            position = 1;
        }
        setFragmentTabs(fragments, null, new int[]{R.string.sSinglePrice, R.string.sMultiplePrice}, position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("productDetails", (Serializable) productDetails);
        // Only the fragment on the opening tab receives the incoming list; the other tab gets no
        // arguments.
        fragments.get(position).setArguments(bundle);
    }


    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {

            // Passes the newly selected tab index on to selectMode.
            selectMode(arg0);

        }
    };

    /**
     * Gives the first non-null fragment that is currently visible, in the fragment manager's
     * order, or null when none is visible.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first; this method then reacts only to the send and
        // back ids.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.send_btn) {
            // The current tab, not the opening position, decides which fragment's fields are read.
            if (getCurrItem() == 0) {
                singlePriceFragment(singlePriceFragment);

            }
            if (getCurrItem() == 1) {
                multiplePriceFragment(multiplePriceFragment);
            }

        } else if (i == R.id.btnBack) {
            finish();
        }
    }

    private void singlePriceFragment(Fragment fragment) {
        final SinglePriceFragment onFragment = (SinglePriceFragment) fragment;
        List<String> list1 = onFragment.getList1();
        List<String> list2 = onFragment.getList2();
        List<String> list3 = onFragment.getList3();
        EditText et_price = (EditText) fragment.getView().findViewById(com.synoria.worldlist.R.id.et_price);
        EditText et_discount = (EditText) fragment.getView().findViewById(com.synoria.worldlist.R.id.et_discount);
        productDetail = new ProductDetail();
        String price = et_price.getText().toString().trim();
        String discount = et_discount.getText().toString().trim();
        float price_num =0;
        int discount_num = 0;
        // A blank price or a literal "0" is refused at once; any other text that fails to parse
        // leaves price_num at 0, which the range check then refuses.
        if (price != null && !price.equals("") && !price.equals("0")) {
            try {
                price_num = Float.parseFloat(price);
            } catch (Exception e) {
            }
            if (discount == null || discount.equals(""))
                discount = "0";
            try {
                // An unparsable discount is refused with the discount alert.
                discount_num = Integer.parseInt(discount);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.sAlertInputDiscount), Toast.LENGTH_SHORT).show();
                return;
            }
            // Accepted prices lie from 0.01 to 1,000,000 inclusive.
            if (price_num < 0.01F || price_num > 1000000) {
                Toast.makeText(this, getString(R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                return;
            }
            productDetail.setPrice(price_num);
            productDetail.setDiscount(100 - discount_num);

            // Builds the size description from the three lists: non-empty entries are joined by
            // commas and groups by semicolons, and empty groups are skipped. Example: list1
            // ["S","","M"], list2 [], list3 ["Red"] gives "S,M," then "S,M;", and the third list
            // adds "Red," which is trimmed to "S,M;Red".
            StringBuffer buffer = new StringBuffer();
            List<String> temList = new ArrayList<String>();
            for (int i = 0; i < list1.size(); i++) {
                if (!list1.get(i).equals("")) {
                    buffer.append(list1.get(i) + ",");
                    temList.add(list1.get(i));
                }
            }
            if (temList.size() > 0) {
                buffer.deleteCharAt(buffer.length() - 1).append(";");
            }
            temList.clear();
            for (int i = 0; i < list2.size(); i++) {
                if (!list2.get(i).equals("")) {
                    buffer.append(list2.get(i) + ",");
                    temList.add(list2.get(i));
                }
            }
            if (temList.size() > 0) {
                buffer.deleteCharAt(buffer.length() - 1).append(";");
            }
            temList.clear();
            for (int i = 0; i < list3.size(); i++) {
                if (!list3.get(i).equals("")) {
                    buffer.append(list3.get(i) + ",");
                    temList.add(list3.get(i));
                }
            }
            if (temList.size() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            // Covers the case where the last non-empty group came from list1 or list2: "S,M;"
            // becomes "S,M".
            if (buffer.toString().endsWith(";"))
                buffer.deleteCharAt(buffer.length() - 1);
            // When every list is empty or holds only blanks, size_desc is left unset.
            if (!buffer.toString().equals(""))
                productDetail.setSize_desc(buffer.toString());
            // The incoming list is replaced by one holding just this entry.
            productDetails = new ArrayList<ProductDetail>();
            productDetails.add(productDetail);

            intent.putExtra("productDetails", (Serializable) productDetails);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Reads each child row of lv_option in order and builds one entry per row. The first invalid
     * row shows a toast and returns, dropping the rows already built. With no rows, an empty list
     * is returned with RESULT_OK.
     */
    private void multiplePriceFragment(Fragment fragment) {
        CustomListView lv_option = (CustomListView) fragment.getView().findViewById(com.synoria.worldlist.R.id.lv_option);
        productDetails = new ArrayList<ProductDetail>();
        for (int i = 0; i < lv_option.getChildCount(); i++) {
            EditText et_price = (EditText) lv_option.getChildAt(i).findViewById(com.synoria.worldlist.R.id.et_price);
            EditText et_discount = (EditText) lv_option.getChildAt(i).findViewById(com.synoria.worldlist.R.id.et_discount);
            EditText et_option = (EditText) lv_option.getChildAt(i).findViewById(com.synoria.worldlist.R.id.et_option);
            String price = et_price.getText().toString().trim();
            String discount = et_discount.getText().toString().trim();
            String option = et_option.getText().toString().trim();
            productDetail = new ProductDetail();
            float price_num = 0;
            int discount_num = 0;
            // A blank price or "0" stops the whole send, not just this row.
            if (price != null && !price.equals("") && !price.equals("0")) {

            } else {
                Toast.makeText(this, getString(R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                return;
            }
            // An unparsable price stays 0 and is refused by the range check below.
            try {
                price_num = Float.parseFloat(price);
            } catch (Exception e) {

            }

            if (discount == null || discount.equals("")) {
                discount = "0";
            }
            try {
                discount_num = Integer.parseInt(discount);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.sAlertInputDiscount), Toast.LENGTH_SHORT).show();
                return;
            }
            if (price_num < 0.01F || price_num > 1000000) {
                Toast.makeText(this, getString(R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                return;
            }
            productDetail.setPrice(price_num);
            productDetail.setDiscount(100 - discount_num);

            // Every row needs an option text, which becomes that entry's size_desc.
            if (option.equals("") || option == null) {
                Toast.makeText(this, getString(R.string.sPleaseEnter, getString(R.string.sOption)), Toast.LENGTH_SHORT).show();
                return;
            } else {
                productDetail.setSize_desc(option);
                productDetails.add(productDetail);
            }

        }

        intent.putExtra("productDetails", (Serializable) productDetails);
        setResult(RESULT_OK, intent);
        finish();

    }


}
