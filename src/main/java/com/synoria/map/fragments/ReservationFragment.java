/*
 * Shows either a product list or a category list with a letter index, chosen by flags in the
 * fragment arguments, and keeps product selection counts in step with the shared cart in
 * CartUtils. The host must be a NewReservationActivity: onCreateView borrows its cart count, price
 * and visibility views, and they are updated whenever a row's count changes. With bHamburger the
 * product list appears at once. With bMarque a category list chosen by pos appears, and for pos 4
 * a click switches to the product list, which reset() can undo. onResume and the public clear and
 * reset methods copy counts between the cart and the rows.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.map.NewReservationActivity;
import com.synoria.map.ProductDetailActivity;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.ProductAdapter;
import com.synoria.map.adapters.ProductSortAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.ExpediaUrlUtils;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.ProductUtils;
import com.synoria.utils.Tools;
import com.synoria.views.AddCountView;
import com.synoria.views.LetterListView;
import com.synoria.views.SortListView.LetterUtil;
import com.synoria.worldlist.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ReservationFragment extends Fragment{
	private Activity mActivity;
	
	private ProductAdapter productAdapter;
	private ListView productLv;
	Bundle bundle;
	private TextView cartCountTv;
	private TextView cartPriceTv;
	private boolean bHamburger;
	private boolean bMarque;
	private ProductIntentBean productIntentBean;
	private List<POIDetailBookInfoBean> productList;
	
	/**
	 * Set by the first loadProductList, so the adapter and its listeners are built only once.
	 */
	private boolean bLoadList = false; 
	
	private View cartEmptyView;
	private View cartsView;
	private View cartView;
	//marque
	private int pos;
	private ArrayList<String> sorts;
	private HashMap<Character,Integer> letterMap;
	private ListView sortLv;
	private View sortLayout;
	private LetterListView letterListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reservation, null);
		productLv = (ListView) view.findViewById(R.id.listview_product);
		sortLv = (ListView) view.findViewById(R.id.listview_sort);
		sortLayout = view.findViewById(R.id.layout_sort);
		letterListView = (LetterListView)view.findViewById(R.id.listview_let);
		// The letter index height depends on the current orientation; onConfigurationChanged
		// repeats this after rotation.
		letterListView.setHeight(letterListView.getHeight(), mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, true);
		
		// Requires the host to be a NewReservationActivity; its cart views are shared, so updates
		// made here appear in the activity's cart bar.
		NewReservationActivity activity = (NewReservationActivity) mActivity;
		cartCountTv = activity.cartCountTv;
		cartPriceTv = activity.cartPriceTv;
		cartEmptyView = activity.cartEmptyView;
		cartsView = activity.cartsView;
		cartView = activity.cartView;
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because onCreateView already uses mActivity, and onAttach runs before it.
		mActivity = activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bundle = getArguments();
		// Without arguments neither list is loaded and the category panel is hidden.
		if(bundle == null){
			sortLayout.setVisibility(View.GONE);
			return;
		}
		bHamburger = bundle.getBoolean("bHamburger", false);
		bMarque = bundle.getBoolean("bMarque",false);
		productIntentBean = (ProductIntentBean)bundle.getSerializable("productIntentBean");
		
		// bHamburger wins when both flags are set.
		if(bHamburger||bMarque){
			if(productIntentBean!=null&&productIntentBean.bookInfoBeans!=null)
				productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
			if(bHamburger){
				loadHamburger();
			}else
				loadMarque();
		}
	}
	private void loadHamburger() {
		productLv.setVisibility(View.VISIBLE);
		sortLayout.setVisibility(View.GONE);
		loadProductList();
	}
	private void loadProductList() {
		if(bLoadList)
			return;
		bLoadList = true;
		// Reads bookInfoBeans again, replacing the list built in onActivityCreated.
		POIDetailBookInfoBean[] m_bookinfoBeans = productIntentBean.bookInfoBeans;
		if(m_bookinfoBeans != null)
			productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(m_bookinfoBeans));
		// Dropping a leading non-product entry before the adapter is built keeps adapter positions
		// equal to productList indices, which both listeners rely on.
		if(productList != null && productList.size() > 0){
			POIDetailBookInfoBean bean = productList.get(0);
			if(bean != null && !bean.m_bIsProduct){//第一个元素为tab的excite
				productList.remove(0);
			}
		}
		productAdapter = new ProductAdapter(mActivity, productList);
		productAdapter.setOnItemViewClickListerner(new ProductAdapter.OnItemViewClickListerner() {
			
			@Override
			public void viewClick(int position, boolean bButton) {
				POIDetailBookInfoBean bean = productList.get(position);
				// A tap on a product row's body opens its detail screen with the tapped bean set
				// as currBookInfoBean; a tap on the button, or on any non-product row, opens the
				// bean's URL if it has one.
				if(!bButton&&bean.m_bIsProduct){//product
					Intent intent = new Intent(getActivity(),ProductDetailActivity.class);
					productIntentBean.currBookInfoBean = bean;
					intent.putExtra("productIntentBean", productIntentBean);
					startActivity(intent);
				}else{//booking
					if (!TextUtils.isEmpty(bean.m_url)) {
						String strURL = bean.m_url;
						// For hotel recommendation types the URL is first rebuilt from the type
						// and the filter bean.
						if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
							strURL = ExpediaUrlUtils.getExpediaUrl(productIntentBean.poiRecommendedType, productIntentBean.filterBean, bean.m_url);
						}
						PhoneUtils.openWebPage(getActivity(), strURL);
					}
				}
			}
		});
		productAdapter.setOnCountChangedListener(new ProductAdapter.OnCountChangedListener() {
			
			@Override
			public void countChange(AddCountView currentView, POIDetailBookInfoBean bean, CartBean datas, int count, boolean bAdd) {
				// Keeps CartUtils.cartBeanList holding each CartBean once while its count is
				// positive: added on its first positive count, removed when it reaches zero,
				// otherwise updated in place, with matches found through contains and indexOf,
				// that is equals().
				if(count > 0 && !CartUtils.cartBeanList.contains(datas)){//新增到购物车中
					CartUtils.cartBeanList.add(datas);
				}else if(count == 0 && CartUtils.cartBeanList.contains(datas)){//delete the cart view
					CartUtils.cartBeanList.remove(datas);
				}else {//replace the data
					CartUtils.cartBeanList.get(CartUtils.cartBeanList.indexOf(datas)).setCount(count);
				}
				
				// A negative price counts as zero. Both values go through Float.toString into
				// BigDecimal so the sum is taken on their printed decimal forms, e.g. 19.99 plus
				// 5.01 gives exactly 25.00 before floatValue() rounds it back.
				float price = datas.getPrice();
				if(price < 0.0f)
					price = 0.0f;
				BigDecimal b2 = new BigDecimal(Float.toString(price));
				BigDecimal b1 = new BigDecimal(Float.toString(CartUtils.cartPrice));
				// Each callback moves cartCount by exactly one and the price by one unit price,
				// whatever count holds.
				if(bAdd){
					CartUtils.cartCount++;
					CartUtils.cartPrice = b1.add(b2).floatValue();
				}else{
					CartUtils.cartCount--;
					CartUtils.cartPrice = b1.subtract(b2).floatValue();
				}
				
				cartCountTv.setText(CartUtils.cartCount+"");
				Tools.setPrice(mActivity, cartPriceTv, CartUtils.cartPrice, datas.getUnit());

				// An empty cart shows the empty view and hides both cart views; a non-empty cart
				// hides the empty view and shows cartView, leaving cartsView as it is.
				if(CartUtils.cartCount == 0){
					if(cartEmptyView.getVisibility() == View.GONE){
						cartEmptyView.setVisibility(View.VISIBLE);
					}
					if(cartsView.getVisibility() == View.VISIBLE){
						cartsView.setVisibility(View.GONE);
					}
					if(cartView.getVisibility() == View.VISIBLE)
						cartView.setVisibility(View.GONE);
				} else {
					if(cartEmptyView.getVisibility() == View.VISIBLE)
						cartEmptyView.setVisibility(View.GONE);
					if(cartView.getVisibility() == View.GONE)
						cartView.setVisibility(View.VISIBLE);
				}
			}
		});
		productLv.setAdapter(productAdapter);
	}
	private void loadSortLv(ArrayList<String> datas) {
		ProductSortAdapter adapter = new ProductSortAdapter(mActivity, datas);
		sortLv.setAdapter(adapter);
		sortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only category 4 is given the products, and only it goes back (reset).
				if(pos == 4)
				{
					loadProductList();
					productLv.setVisibility(View.VISIBLE);
					sortLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void loadMarque() {
		letterListView.setOnTouchingLetterChangedListener(letterChangedListener);
		// Bundle.getInt gives 0 when pos is absent; a value outside 0 to 4 leaves sorts null, so
		// creatLetterMap returns early.
		pos = bundle.getInt("pos");
		switch (pos) {
		case 0:
			sorts = ProductUtils.getFemmeList();
			break;
		case 1:
			sorts = ProductUtils.getHommeList();
			break;
		case 2:
			sorts = ProductUtils.getEnfantList();
			break;
		case 3:
			sorts = ProductUtils.getBeauteList();
			break;
		case 4:
			sorts = ProductUtils.getMarqueList(mActivity);
			break;
		default:
			break;
		}
		creatLetterMap();
		loadSortLv(sorts);
	}	
	//添加@,#,A~Z等字符对应的首个数据的索引
	public void creatLetterMap()
    {
		if(sorts==null)
			return;
    	if(letterMap==null)
    		letterMap = new HashMap<Character, Integer>();
    	// index always equals i, so each header letter maps to the first row that has it; e.g. if
    	// getHeaderLetter gives A, A, B for three rows, the map is A to 0 and B to 2. Entries from
    	// an earlier call are kept.
    	int index = 0;
		for(int i=0;i<sorts.size();i++){
			char l = LetterUtil.getHeaderLetter(sorts.get(i));
			if(!letterMap.containsKey(l)){
				
				letterMap.put(l, index);
			}
			index++;
		}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the orientation-dependent height after rotation; the null check covers a
		// change that arrives before onCreateView.
		if(letterListView != null)
			letterListView.setHeight(letterListView.getHeight(), mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, true);
	}
	
	private LetterListView.OnTouchingLetterChangedListener letterChangedListener = new LetterListView.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(Character s) {
			// && binds tighter than ||, so the up arrow always jumps to the top, while A does so
			// only when some row starts with A; any other letter jumps to its first row, and
			// letters with no rows are ignored.
			if(s.charValue() == '↑' || s.charValue() == 'A' && letterMap.containsKey('A'))
				sortLv.setSelection(0);
			else if(letterMap.containsKey(s))
				sortLv.setSelection(letterMap.get(s));
		}
	};
	
	public void reset(){
		// Only the pos 4 category list leads to products, so only it has a product view to leave.
		if(pos == 4){
		productLv.setSelection(0);
		sortLayout.setVisibility(View.VISIBLE);
		productLv.setVisibility(View.GONE);
		sortLv.setSelection(0);
		}
	}
	
	
	public void clearCart(){
		if(productList != null){
			// Zeroes every row's selection count; CartUtils is not changed here.
			for(int i = 0; i < productList.size(); i++){
				if(productList.get(i).m_nSelectCount != 0)
					productList.get(i).m_nSelectCount = 0;
			}
			if(productAdapter != null)
				productAdapter.notifyDataSetChanged();
		}
	}
	
	public void setListCart(){
		if(productList == null || productList.size() == 0){
			return;
		}
		
		// Each cart entry's count is copied to every product row with the same product ID; rows
		// whose product is not in the cart keep their current count.
		for(int i = 0; i < CartUtils.cartBeanList.size(); i++){
			CartBean bean = CartUtils.cartBeanList.get(i);
			long productId = bean.getProductId();
			for(int j=0; j < productList.size(); j++){
				if(productList.get(j).m_lProductId == productId){
					productList.get(j).m_nSelectCount = bean.getCount();
				}
			}
		}
		if(productAdapter != null)
			productAdapter.notifyDataSetChanged();
	}
	
	public void resetSelectCount(CartBean datas, int count){
		if(productList != null){
			int position = -1;
			for(int i = 0; i < productList.size(); i++){
				// Rows must match on both product ID and name, and only the first match is
				// updated.
				if(productList.get(i).m_lProductId == datas.getProductId()
						&& TextUtils.equals(datas.getName(), productList.get(i).m_PartnerName)){
					productList.get(i).m_nSelectCount = count;
					position = i;
					break;
				}
			}
			if(position != -1){
				// ListView children exist only for visible rows, so the child index is the
				// position minus the first visible position, e.g. position 12 with row 10 at the
				// top is child 2; an off-screen row gives null and only productList is updated.
				View view = productLv.getChildAt(position - productLv.getFirstVisiblePosition());
				if(view != null){
					AddCountView cartView = (AddCountView) view.findViewById(R.id.cartview);
					if(cartView != null)
						cartView.setCount(count);
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the shared cart each time the fragment resumes, so counts changed on other
		// screens show in the rows.
		setListCart();
	}
}
