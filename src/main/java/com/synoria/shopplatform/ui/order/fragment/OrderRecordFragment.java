/*
 * Loads and lists the order line items for one order status. newInstance stores a label and a
 * status int as arguments, and onCreate copies them into fields. onCreateView inflates the layout
 * and calls initData, which attaches an empty list to the adapter and starts an asynchronous
 * request. On HTTP 200 with result code 1, each order's item list, a JSON array string, is parsed
 * item by item and appended before the adapter refreshes.
 */
package com.synoria.shopplatform.ui.order.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.shopplatform.bean.AllOrderBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.order.adapter.MerchandiseOrderAdapter;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderRecordFragment extends Fragment {


	RecyclerView recyOrder;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private int mParam2;

	public static OrderRecordFragment newInstance(String param1, int param2) {
		OrderRecordFragment fragment = new OrderRecordFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putInt(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mParam2 stays 0, so the request asks for the same status as the first
		// tab.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getInt(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_record, container, false);
		recyOrder = (RecyclerView) view.findViewById(R.id.recy_order);
		// recyOrder must be found before initData, which sets its layout manager and adapter.
		initData();
		return view;
	}

	private void initData() {

		// This list object is both the adapter's data and the callback's target, so rows appended
		// in onResponse appear after notifyDataSetChanged.
		final ArrayList data = new ArrayList<>();
		// The status sent is this fragment's own argument, followed by 0 and 10.
		RetrofitManager.getInstance().getAccountService().getOrderListByStatus(mParam2,0,10).enqueue
				(new Callback<BaseResultEntity<List<AllOrderBean>>>() {
			@Override
			public void onResponse(Call<BaseResultEntity<List<AllOrderBean>>> call, Response<BaseResultEntity<List<AllOrderBean>>> response) {
				// Any other HTTP code, or any result code other than 1, leaves the list empty.
				if (200 == response.code()){
					BaseResultEntity<List<AllOrderBean>> baseResultEntity = response.body();
					List<AllOrderBean> obj = baseResultEntity.getObj();
					baseResultEntity.getAttributes();
					switch (baseResultEntity.getCode()) {
						case 1:
							if (obj != null) {
								// Items of all orders are flattened into one list. For example,
								// two orders with 2 and 3 items give 5 rows.
								for (AllOrderBean bean :obj) {
									try {
										JSONArray jsonArray = new JSONArray(bean.getOrderDesclist());
										for (int i = 0; i < jsonArray.length(); i++) {
											AllOrderBean.OrderDescBean orderDescBean = new com.google.gson.Gson().fromJson(jsonArray.get(i).toString(), AllOrderBean.OrderDescBean.class);
											data.add(orderDescBean);
										}
									} catch (JSONException e) {
										// A malformed array for one order skips its remaining
										// items but keeps those already added, and the loop moves
										// on to the next order.
										e.printStackTrace();
									}
								}
							}
							// getAdapter() relies on setAdapter below having run before the
							// response arrives.
							recyOrder.getAdapter().notifyDataSetChanged();
							break;
						default:
							break;

					}
				}
			}

			@Override
			public void onFailure(Call<BaseResultEntity<List<AllOrderBean>>> call, Throwable t) {
				t.getMessage();


			}
		});

		recyOrder.setLayoutManager(new LinearLayoutManager(getActivity()));
		MerchandiseOrderAdapter merchandiseOrderAdapter = new MerchandiseOrderAdapter(data);
		recyOrder.setAdapter(merchandiseOrderAdapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
