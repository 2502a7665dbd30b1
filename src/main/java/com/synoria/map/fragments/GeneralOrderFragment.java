/*
 * Shows one sample order in a list, choosing the sample by the integer "orderType" from the
 * fragment arguments. onCreateView inflates the layout and sets the empty-list text.
 * onActivityCreated then reads the argument, builds the sample through testData and one per-type
 * builder, and attaches an adapter and a row click handler. The builders, testData and the click
 * handler share the bean field: whichever builder ran last leaves its object there, and any row
 * click sends that object on.
 */
package com.synoria.map.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.OrderDetailActivity;
import com.synoria.map.adapters.GeneralOrderAdapter;
import com.synoria.map.bean.GeneralOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.worldlist.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GeneralOrderFragment extends Fragment {
    private ListView mListView;

    /**
     * Category code read from the arguments; testData only recognises the values 2 to 6.
     */
    private int orderType;
    private List<GeneralOrderBean> orderList;
    /**
     * Written by the per-type builders and read both by testData, which wraps it in orderList, and
     * by the row click handler.
     */
    GeneralOrderBean bean;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle=getArguments();
        // The arguments must be set before this runs; with no arguments bundle is null and getInt
        // throws. A missing key returns 0, which matches no case in testData.
        orderType=bundle.getInt("orderType");

        // Must run before setAdapter, because the adapter is built from the orderList that
        // testData creates.
        testData();
        mListView.setAdapter(new GeneralOrderAdapter(orderList, getActivity()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), OrderDetailActivity.class);
                // The extra named "orderType" carries the whole bean, not the type number, and
                // position is not consulted, so every row opens the same object.
                intent.putExtra("orderType", bean);
                startActivity(intent);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_general_order,null);
        mListView=(ListView)rootView.findViewById(R.id.listview_order);
        TextView noTv= (TextView) rootView.findViewById(R.id.no_order);
        noTv.setText(com.login.R.string.sNoOrder);

        return rootView;
    }

    /**
     * Calls the builder for orderType, then wraps the result in a list. For any other value no
     * builder runs, so bean keeps its previous value (null on the first call) and that value
     * becomes the list's only element.
     */
    private void testData(){
        switch (orderType) {
            case 2: // attraction
                attractionData();
                break;
            case 3: // shop
                shopData();
                break;
            case 4: // food
                foodData();
                break;
            case 5: // restaurant
                restaurantData();
                break;
            case 6: // hotel
                hotelData();
                break;
        }

        // A fresh list on every call, always with exactly one element.
        orderList = new ArrayList<>();
        orderList.add(bean);
    }

    private void attractionData() {
        // Pattern is day.month.year with 24-hour time, parsed in the default time zone; getTime
        // turns each parse into epoch milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        try {
            // bean is assigned before any parse, so if a later parse throws, the field still holds
            // this object with only the fields set so far.
            bean = new GeneralOrderBean();
            bean.setPoiAddr("23 Rue de la tour Eiffel - Paris");
            bean.setCheckIn(simpleDateFormat.parse("30.04.2016 11:00").getTime());
            bean.setTime(simpleDateFormat.parse("30.04.2016 07:00").getTime());
            bean.setPoiName("La tour Eiffel");
            bean.setPrice(42f);
            bean.setOrderType(orderType);
            DateUtils.longToStr(bean.getCheckIn(), DateUtils.TIME_FORMAT_ONE);
            Debuglog.i("info", "aaaaaa");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void shopData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        try {
            bean = new GeneralOrderBean();
            bean.setPoiAddr("40 bd Haussmamm - Paris");
            // Only the order time is set here; check-in and check-out stay at whatever
            // GeneralOrderBean starts with.
            bean.setTime(simpleDateFormat.parse("29.04.2016 09:00").getTime());
            bean.setPoiName("Galeries Lafayette");
            bean.setPrice(42f);
            bean.setOrderType(orderType);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void foodData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        try {
            bean = new GeneralOrderBean();
            bean.setPoiAddr("40 bd Haussmamm - Paris");
            // Like the shop sample, only the order time is set; this sample differs only in name
            // and price.
            bean.setTime(simpleDateFormat.parse("29.04.2016 09:00").getTime());
            bean.setPoiName("Pizza Hut");
            bean.setPrice(29.5f);
            bean.setOrderType(orderType);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void restaurantData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        try {
            bean = new GeneralOrderBean();
            bean.setPoiAddr("40 bd Haussmamm - Paris");
            bean.setTime(simpleDateFormat.parse("29.04.2016 09:00").getTime());
            bean.setPoiName("Pain Vin Fromages");
            // Adds a check-in time on top of the order time, as the attraction sample does.
            bean.setCheckIn(simpleDateFormat.parse("30.04.2016 11:00").getTime());
            bean.setPrice(88f);
            bean.setOrderType(orderType);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void hotelData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        try {
            bean = new GeneralOrderBean();
            bean.setPoiAddr("40 bd Haussmamm - Paris");
            bean.setTime(simpleDateFormat.parse("29.04.2016 09:00").getTime());
            bean.setPoiName("Castille Paris");
            // The only sample that sets check-out as well, giving a stay that runs from the
            // check-in to the check-out instant.
            bean.setCheckIn(simpleDateFormat.parse("09.04.2016 00:00").getTime());
            bean.setCheckOut(simpleDateFormat.parse("10.05.2016 00:00").getTime());
            bean.setPrice(684f);
            bean.setOrderType(orderType);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
