/*
 * Edits a single product's price, discount and stock, and hands the edited entry back to whoever
 * started the screen. The fields are seeded from the first entry of the "productDetails" extra,
 * and prices are converted for display by the given currency. On send, the three fields are parsed
 * and checked. A new one-entry list is then returned through setResult. The multiple-price row
 * instead opens MultiplePriceActivity and closes this screen without setting a result, so the
 * caller sees RESULT_CANCELED.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PriceOptionActivity extends BaseActivity implements View.OnClickListener {
    private List<ProductDetail> list;
    /**
     * Currency code from the launching intent, -1 when absent; it only affects how the stored
     * price is converted for display.
     */
    private int currency;
    private ProductDetail productDetail;
    private  EditText et_price;
    private EditText et_discount;
    private EditText et_stock;
    private TextView currencyText;
    private TextView send_btn;
    private Context context = this;
    private Intent intent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_option);
        intent = getIntent();
        list = new ArrayList<ProductDetail>();
        // The caller's list replaces the empty one just created, and initView reads its first
        // entry.
        list = (List<ProductDetail>) intent.getSerializableExtra("productDetails");
        currency = intent.getIntExtra("currency", -1);
        initView();

    }

    private void initView() {
        ((TextView) findViewById(com.login.R.id.price)).setText(Tools.getPriceUnitByLanguage());
        ((TextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sPriceAndOption);
        et_price = (EditText) findViewById(R.id.et_price);
        Tools.setPricePoint(et_price);
        et_discount  = (EditText) findViewById(R.id.et_discount);
        Tools.setRegion(et_discount, 99, 0, context);
        et_stock = (EditText) findViewById(R.id.et_stock);
        if (list.size()!=0) {
            productDetail = list.get(0);
            // The stored price is converted to the display currency before formatting, so the text
            // shown can differ from the stored number.
            String localPrice = Tools.operFloat(Tools.getPriceByUnit(productDetail.getPrice(),currency) + "", "0", 1);
            et_price.setText(localPrice);
            // Discount is shown inverted: a stored 80 appears as 20, and onClick stores 100 minus
            // the entered value.
            et_discount.setText((100-productDetail.getDiscount()) + "");
            et_stock.setText(productDetail.getCount() + "");
        }
        ((TextView) findViewById(com.login.R.id.price)).setText(Tools.getShowUnit());

        clicklistener();

    }

    private void clicklistener() {
        findViewById(R.id.rl_multiple_price).setOnClickListener(this);
        send_btn = (TextView) findViewById(com.login.R.id.send_btn);
        send_btn.setOnClickListener(this);
        send_btn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_multiple_price) {
            startActivity(new Intent(context, MultiplePriceActivity.class));
            finish();
        }
        if (id == com.login.R.id.send_btn) {
            String price = et_price.getText().toString();
            // An empty field counts as 0; an empty price or stock then fails the checks below,
            // while an empty discount is stored as 100.
            if (price == null || price.equals(""))
                price = "0";
            String discount = et_discount.getText().toString();
            if (discount == null || discount.equals(""))
                discount = "0";
            String stock  = et_stock.getText().toString();
            if (stock == null || stock.equals(""))
                stock = "0";
            // Text that does not parse keeps the screen open and shows a message. The message
            // names the first field that does not parse.
            int msg = com.login.R.string.sPriceNotEmpty;
            // msg is advanced before each parse, so a failure in the stock field reports the stock
            // message and not the price one.
            try {
                float priceNum = Float.parseFloat(price );
                msg = com.login.R.string.sAlertInputDiscount;
                int discountNum = Integer.parseInt(discount);
                msg = com.login.R.string.sStockNotEmpty;
                int stockNum = Integer.parseInt(stock);
                // Range checks run only after all three fields parse, so a format error is always
                // reported first.
                if (priceNum <= 0) {
                    Toast.makeText(context, com.login.R.string.sPriceNotEmpty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (stockNum <= 0) {
                    Toast.makeText(context, com.login.R.string.sStockNotEmpty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A fresh object replaces the loaded one, so only price, discount and count are
                // returned; other fields of the original entry are not carried over.
                productDetail = new ProductDetail();
                productDetail.setPrice(priceNum);
                productDetail.setDiscount(100 - discountNum);
                productDetail.setCount(stockNum);
                list.clear();
                list.add(productDetail);
                // The launching intent is reused as the result, with its "productDetails" extra
                // overwritten.
                intent.putExtra("productDetails", (Serializable)list);
                setResult(RESULT_OK, intent);
                finish();
            } catch (NumberFormatException e) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }


        }


    }
}
