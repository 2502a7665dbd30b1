/*
 * Displays one order received in the Intent as a GeneralOrderBean: its number, time, shop name and
 * address, shop picture and price paid. The bean's order type, 2 to 6, selects a pair of methods:
 * one adds label/value rows to detailLayout, the other adds ProductBean entries set in code to
 * products, and each product is then inflated into shopLayout. Pictures are looked up by resource
 * name built from the order type, so a drawable of that name must exist for each type shown.
 * onCreate's call order matters because initData reads both the views and orderBean.
 */
package com.synoria.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.map.bean.GeneralOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
	private TextView orderNumberTv,orderTimeTv,shopNameTv,shopAddressTv,paidTv,avisTv,titleTv;
	private GeneralOrderBean orderBean;
	private RatingBar ratingBar;
	private ImageView shopImg;
	private LinearLayout shopLayout,detailLayout;
	/**
	 * Filled by the initXxxProduct methods; each entry's list index decides which picture its row
	 * shows.
	 */
	private List<ProductBean> products=new ArrayList<ProductBean>();
	private LayoutInflater mInflater;
	private int orderType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initData needs both the views
		// and orderBean.
		setContentView(R.layout.activity_order_detail);
		initView();
		getIntentData();
		initData();
	}
	private void initView()
	{
		orderNumberTv=(TextView)findViewById(R.id.textview_order_number);
		orderTimeTv=(TextView)findViewById(R.id.textview_order_time);
		shopNameTv=(TextView)findViewById(R.id.textview_shop_name);
		shopAddressTv=(TextView)findViewById(R.id.textview_address);
		avisTv=(TextView)findViewById(com.login.R.id.textview_avis);
		avisTv.setText("500");
		shopImg=(ImageView)findViewById(R.id.img_shop);
		paidTv=(TextView)findViewById(R.id.textview_paid);
		shopLayout=(LinearLayout)findViewById(R.id.layout_buy);
		detailLayout=(LinearLayout)findViewById(R.id.layout_detail);
		titleTv=(TextView)findViewById(com.login.R.id.top_bar_title);
		titleTv.setText(com.login.R.string.sOrder);
	}
	private void getIntentData()
	{
		// The bean is read from the extra named orderType; initData requires it to be present.
		orderBean=(GeneralOrderBean)getIntent().getSerializableExtra("orderType");
	}
	private void initData()
	{
		orderNumberTv.setText("2015045621425"+orderBean.getOrderType());
        orderTimeTv.setText(DateUtils.longToStr(orderBean.getTime(), "dd.MM.yyyy HH:mm"));
        shopNameTv.setText(orderBean.getPoiName());
        shopAddressTv.setText(orderBean.getPoiAddr());
        // Resolves the drawable named "order_" plus the type, e.g. type 3 gives order_3.
        shopImg.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("order_"+orderBean.getOrderType(), "drawable", getPackageName())));
		Tools.setPrice(this, paidTv, orderBean.getPrice(), 0, false, true, true);
		
		mInflater=LayoutInflater.from(this);
		// Other types add no detail rows and no products, so only the header fields show.
		switch (orderBean.getOrderType()) {
		case 2:
			initAttract();
			initAttractProduct();
			break;
		case 3:
			initShop();
			initShopProduct();
			break;
		case 4:
			initDeliveryFood();
			initFoodProduct();
			break;
		case 5:
			initRestaurant();
			initRestaurantProduct();
			break;
		case 6:
			initHotel();
			initHotelProduct();
			break;
		default:
			break;
		}
		// The index is passed along so each product row can pick its own picture.
		for(int i=0;i<products.size();i++)
		{
			ProductBean bean=products.get(i);
			addProductView(bean, i);
		}
	}
	private void initAttract()
	{
		addDetailView(getString(com.login.R.string.sAttractionCheckIn), DateUtils.longToStr(orderBean.getCheckIn(), "dd.MM.yyyy"));
	}
	private void initShop()
	{
		addDetailView(getString(com.login.R.string.sReceiverWithColon), "Alex Sample");
		addDetailView(getString(com.login.R.string.sReceiverAddress), "1, Example Street - Sampletown");
		addDetailView(getString(com.login.R.string.sTel)+":", "00 00 00 00000000");
	}
	private void initDeliveryFood()
	{
		addDetailView(getString(com.login.R.string.sDeliveryTime), "01.05.2016 17:20");
		addDetailView(getString(com.login.R.string.sReceiverWithColon), "Alex Sample");
		addDetailView(getString(com.login.R.string.sReceiverAddress), "1, Example Street - Sampletown");
		addDetailView(getString(com.login.R.string.sTel)+":", "00 00 00 00000000");
	}
	private void initRestaurant()
	{
		addDetailView(getString(com.login.R.string.sName)+":", "Alex Sample");
		addDetailView(getString(com.login.R.string.sPeople)+":", "2");
		addDetailView(getString(com.login.R.string.sRestaurantCheckIn), DateUtils.longToStr(orderBean.getCheckIn(), "dd.MM.yyyy HH:mm"));
		addDetailView(getString(com.login.R.string.sWishWithColon), "Please a large table");
	}
	private void initHotel()
	{
		addDetailView(getString(com.login.R.string.sName)+":", "Alex Sample");
		addDetailView(getString(com.login.R.string.sAdult)+":", "2");
		addDetailView(getString(com.login.R.string.sChildren)+":", "2");
		addDetailView(getString(com.login.R.string.sHotelCheckIn), DateUtils.longToStr(orderBean.getCheckIn(), "dd.MM.yyyy HH:mm"));
		addDetailView(getString(com.login.R.string.sHotelCheckOut), DateUtils.longToStr(orderBean.getCheckOut(), "dd.MM.yyyy HH:mm"));
		addDetailView(getString(com.login.R.string.sWishWithColon), "Please a room far from the lift at the highest floor");
	}
	/**
	 * Rows are inflated without a parent and appended to detailLayout in call order, so the order
	 * of addDetailView calls is the display order.
	 */
	private void addDetailView(String name,String value)
	{
		View view=mInflater.inflate(R.layout.item_order_option, null);
		TextView nameTv=(TextView)view.findViewById(R.id.textview_name);
		TextView valueTv=(TextView)view.findViewById(R.id.textview_value);
		nameTv.setText(name);
		valueTv.setText(value);
		detailLayout.addView(view);
	}
	/**
	 * The picture name is "order" plus (i+2), "_" and the type: for a type 3 order the first
	 * product uses order2_3 and the second order3_3.
	 */
	private void addProductView(ProductBean bean,int i)
	{
		View view=mInflater.inflate(R.layout.item_order_product,null);
		TextView nameTv=(TextView)view.findViewById(R.id.textview_name);
		nameTv.setText(bean.name);
		TextView quantityTv=(TextView)view.findViewById(R.id.textview_quantity);
		quantityTv.setText(bean.quanity+"");
		ImageView imageView=(ImageView)view.findViewById(R.id.image_shop);
		imageView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("order"+(i+2)+"_"+orderBean.getOrderType(), "drawable", getPackageName())));
		// discount holds the percentage paid, so 100 hides the badge and other values show the
		// reduction.
		if(bean.discount==100)
			view.findViewById(R.id.layout_discount).setVisibility(View.GONE);
		else {
			TextView discountTv=(TextView)view.findViewById(R.id.textview_discount);
			// A discount of 90 shows "-10%", and 95 shows "-5%".
			discountTv.setText("-"+(100-bean.discount)+"%");
		}
		// Empty or null options hide the options row.
		if(TextUtils.isEmpty(bean.options))
			view.findViewById(R.id.layout_options).setVisibility(View.GONE);
		else {
			TextView optioTv=(TextView)view.findViewById(R.id.textview_options);
			optioTv.setText(bean.options);
		}
		TextView priceTv=(TextView)view.findViewById(R.id.textview_price);
		// The price shown is the unit price in bean.price; it is not multiplied by the quantity.
		Tools.setPrice(this, priceTv, bean.price, 0, false, true, true);
		shopLayout.addView(view);
	}
	private void initAttractProduct()
	{
		ProductBean bean=new ProductBean();
		bean.name="La tour Eiffel ticket";
		bean.options="Student ticket";
		bean.price=14;
		bean.quanity=3;
		products.add(bean);
	}
	private void initShopProduct()
	{
		ProductBean bean=new ProductBean();
		bean.name="ZARA Long T-shirt";
		bean.options="Black, 22 -XL";
		bean.price=30;
		bean.discount=90;
		bean.quanity=2;
		products.add(bean);
		
		bean=new ProductBean();
		bean.name="ZARA plaid shirt";
		bean.options="Black, 22 -XL";
		bean.price=14;
		bean.quanity=2;
		products.add(bean);
		
	}
	private void initFoodProduct()
	{
		ProductBean bean=new ProductBean();
		bean.name="Italian sausage cheese pizza";
		bean.options="Iron pan, 10";
		bean.price=15;
		bean.discount=90;
		bean.quanity=1;
		products.add(bean);
	}
	private void initRestaurantProduct()
	{
		ProductBean bean=new ProductBean();
		bean.name="Pepper cheese steak";
		bean.options="Medium";
		bean.price=28;
		bean.quanity=1;
		products.add(bean);
	}
	private void initHotelProduct()
	{
		ProductBean bean=new ProductBean();
		bean.name="Deluxe Suite King Bed";
		bean.price=240;
		bean.quanity=1;
		bean.discount=95;
		products.add(bean);
	}
	/**
	 * discount defaults to 100, meaning no reduction, so entries that never set it show no badge;
	 * quanity is the count shown in the row.
	 */
	public class ProductBean
	{
		public int discount=100;
		public String name;
		public String options;
		public float price;
		public int quanity;
	}
	
	
}
