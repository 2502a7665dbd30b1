/*
 * Lists the cart held in CartUtils' static fields and shows its total. A quantity change moves the
 * shared cart count, drops an item whose count reaches zero and recomputes the total. initView
 * sets the price with Tools.setPrice, then getTotalPrice overwrites that text, and Buy opens
 * ShoppingPayActivity.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.shopping.ShoppingBean;
import com.synoria.shopping.ShoppingPayActivity;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.math.BigDecimal;
import java.util.List;


public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener{
	private CartAdapter adapter;
	private ListView mListView;
	private TextView totalPriceTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		initView();
		initData();
	}

	private void initView(){
		mListView = (ListView)findViewById(R.id.listview);
		TextView title = (TextView)findViewById(com.login.R.id.top_bar_title);
		title.setText(com.login.R.string.sShoppingCart);
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		totalPriceTv = (TextView) findViewById(R.id.textview_total_price);
		findViewById(R.id.button_buy).setOnClickListener(this);
		Tools.setPrice(ShoppingCartActivity.this, totalPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true,true);
		getTotalPrice();
	}

	private void initData(){
		// The list passed is CartUtils.cartBeanList; notifyDataSetChanged after a removal redraws
		// the rows.
		adapter = new CartAdapter(ShoppingCartActivity.this, CartUtils.cartBeanList);
		adapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
			@Override
			public void countChange(CartBean cart, int count, boolean isAdd) {
				float price = 0;
				// type 1: hotel, type 2: viator
				if(cart.getType() == 1)
					price = cart.getPrice();
				else if(cart.getType() == 2)
					price = cart.getViatorDisplayPrice();
				BigDecimal bdPrice = new BigDecimal(Float.toString(price));
				BigDecimal bdCartPrice = new BigDecimal(Float.toString(CartUtils.cartPrice));

				// Each change moves the shared cartCount by one in the direction given by isAdd,
				// and a count of 0 removes the bean from the shared list.
				if(isAdd)
					CartUtils.cartCount ++;
				else
					CartUtils.cartCount --;

				if(count == 0) {
					CartUtils.cartBeanList.remove(cart);
					adapter.notifyDataSetChanged();
				}

				// The total is rebuilt from CartUtils.getShoppingList, not from the bean that
				// changed.
				getTotalPrice();
			}
		});
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_buy) {
				startActivity(new Intent(this, ShoppingPayActivity.class));
		} else if (id == com.login.R.id.btnBack) {
				finish();
		}
	}
	/**
	 * Sums totalNum × price as decimals, with no currency formatting. An empty list shows "0.0".
	 */
	private void getTotalPrice(){
		List<ShoppingBean> totalList = CartUtils.getShoppingList();
		BigDecimal total = new BigDecimal("0.0");
		for(ShoppingBean item : totalList){
			// The price goes through String.valueOf, so BigDecimal keeps its printed decimal; e.g.
			// price 19.9 and totalNum 3 add 59.7.
			total = total.add(new BigDecimal(String.valueOf(item.getPrice())).multiply(BigDecimal.valueOf(item.getTotalNum())));
		}
		totalPriceTv.setText(total.toPlainString());
	}
}
