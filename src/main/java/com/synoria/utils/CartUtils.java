package com.synoria.utils;

import android.os.Handler;
import android.os.Looper;

import com.synoria.db.CartOperDb;
import com.synoria.map.bean.CartBean;
import com.synoria.shopping.ShoppingBean;

import java.util.LinkedList;
import java.util.List;

/**
 * The cart state is static and shared. Most methods need cartBeanList, which only getCartList
 * assigns.
 */
public class CartUtils {
	public static int cartCount;
	public static float cartPrice; 
	public static List<CartBean> cartBeanList;
	public static List<ShoppingBean>  shoppingBeanList;
	public static void clearCart(){
		cartCount = 0;
		cartPrice = 0 ;
		if(cartBeanList != null){
			cartBeanList.clear();
		}
	} 
	public static void addCartBean(CartBean bean){
		
		cartCount += bean.getCount();
		float price = bean.getPrice();
		if(price<0)
			price = 0;
		// The coupon is a percentage off, applied after a negative price is clamped to 0. For
		// example, price 200 with coupon 15 gives 170. This unit price is multiplied by getCount
		// to give the price added.
		float bookPrice = (100 - bean.getCoupon())*price/100*bean.getCount();
		if(cartPrice < 0)
			cartPrice = 0 ;

		cartPrice = Tools.operFloat(bookPrice, cartPrice, 1);
		// contains and indexOf rely on CartBean.equals. A matching entry has its count increased,
		// so no second entry is added.
		if(cartBeanList.contains(bean)){
			int index = cartBeanList.indexOf(bean);
			if(index != -1){
				cartBeanList.get(index).setCount(cartBeanList.get(index).getCount()+bean.getCount());
			}

		}
		else{
			cartBeanList.add(bean);
		}
	}
	/**
	 * Returns the passed bean's count if any entry has the same product id, and 0 otherwise.
	 */
	public static int getProductCount(CartBean bean){
		int count = 0;
		for(int i = 0;i < cartBeanList.size();i++){
			if(cartBeanList.get(i).getProductId() == bean.getProductId()){
				count = bean.getCount();
			}
		}
		return count;
	}
	/**
	 * Hotels count only when paying now, as (price*nights + tax)*count +
	 * grossProfitOnline*count*nights. Activities use the booking total. Any other type adds 0.
	 */
	public static float getCheckOutTotalPrice(){
		float price = 0;
		for(int i = 0;i < cartBeanList.size();i++){

			CartBean cartBean = cartBeanList.get(i);
			float priceTemp = 0;
			// type 1: hotel, type 2: activity
			if(cartBean.getType() == 1){
				if(cartBean.isbPayNow()){
					priceTemp += cartBean.getPrice()*cartBean.getNights()*
									cartBean.getCount()
									+cartBean.getTaxPrice()*cartBean.getCount();
					priceTemp += cartBean.getGrossProfitOnline()*cartBean.getCount()*cartBean.getNights();
				}
			}
			else if(cartBean.getType() == 2){
				priceTemp = cartBean.getViatorBookingTotalPrice();
			}
			price = Tools.operFloat(price, priceTemp, 1);


		}
		return price;
	}
	/**
	 * Reads the database on a background thread, then replaces cartBeanList on the main thread,
	 * where the UI reads and updates the cart, so cartBeanList is replaced only later. The totals
	 * are reset and then counted from the list loaded.
	 */
	public static  void getCartList(){
		//获取订单的列表信息
		new Thread(new Runnable() {
			public void run() {
				final List<CartBean> list = CartOperDb.getInstance().getCartList();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						cartBeanList = list;
						cartCount = 0;
						cartPrice = 0;
						//添加购物车实体列表
						if(cartBeanList.size() != 0){
							for(int i=0;i<cartBeanList.size();i++){
								CartBean bookBean = cartBeanList.get(i);
								cartCount += bookBean.getCount();
								cartPrice = Tools.operFloat(bookBean.getPrice()*((100 - bookBean.getCoupon())/100f)*bookBean.getCount(), 
										cartPrice, 1);
							}
						}
					}
				});
			}
		}).start();
	}
	public static List<ShoppingBean> getShoppingList(){
		List<ShoppingBean> shoppingBeanList = new LinkedList<ShoppingBean>();
		for(CartBean cartBean : cartBeanList){
			ShoppingBean shoppingBean = new ShoppingBean();

			shoppingBean.setTotalNum(cartBean.getCount());
			shoppingBean.setPrice(cartBean.getPrice());
			shoppingBean.setName(cartBean.getName());
			// Every field except count, price, name and image URL is set to a fixed value.
			shoppingBean .setBuyerId("100");
			shoppingBean.setSellerId("200");
			shoppingBean.setCreateTime(System.currentTimeMillis());

			shoppingBean.setCancelReason("");
			shoppingBean.setImgUrl(cartBean.getRoomUrl());
			shoppingBean.setCurrency(1);
			shoppingBean.setMessage("hello");
			shoppingBean.setOrderId("123");
			shoppingBean.setPayMode(1);
			shoppingBean.setProductId(2L);
			shoppingBean.setPromoId(2);
			shoppingBean.setState(1);
			shoppingBean.setTotalPrice(25f);
			shoppingBeanList.add(shoppingBean);
		}
		return shoppingBeanList;
	}

}
