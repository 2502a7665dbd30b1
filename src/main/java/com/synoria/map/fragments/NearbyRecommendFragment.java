/*
 * Shows four recommendation groups (shopping, attraction, restaurant, hotel), each with a header
 * view and several sub-item views, all sharing one click handler. A click builds a Bundle that
 * names MapNewNearRecommendFragment and holds the group's string resource id as both "category"
 * and "nameResId". It also holds a "showPos" index for the tapped sub-item and sortType 6, then
 * opens MapActivity through startMapActivityWithNearSearchFragment. showPos comes from one of two
 * id-to-index tables, chosen by VersionDef.RELEASE_VERSION, except for the hotel group, which
 * always uses the unreleased table. On configuration changes the four containers switch between
 * horizontal and vertical layout and swap which divider set is visible. The host must be a
 * SearchActivity.
 */
package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.synoria.map.MapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

public class NearbyRecommendFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by a direct cast in onCreateView, so any other host type throws ClassCastException; used
     * for the touch listener and as the Context when starting MapActivity.
     */
    private SearchActivity mActivity;

    private LinearLayout llShoppingContainer;
    private LinearLayout llAttractionContainer;
    private LinearLayout llRestaurantContainer;
    private LinearLayout llHotelContainer;
    /**
     * The vertical dividers are shown in portrait and hidden in landscape; the horizontal ones
     * below do the opposite.
     */
    private View verticalDivider1;
    private View verticalDivider2;
    private View verticalDivider3;
    private View verticalDivider4;
    private View horizontalDivider1;
    private View horizontalDivider2;
    private View horizontalDivider3;
    private View horizontalDivider4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (SearchActivity)getActivity();
        View view = inflater.inflate(R.layout.fragment_search_recommendation_nearby,container, false);
        // The host's touch listener goes on the scroll view, matching how NearbyPlaceFragment
        // wires its list under a SearchActivity.
        view.findViewById(R.id.scroll_view).setOnTouchListener(mActivity.getTounchListener());
        llShoppingContainer = (LinearLayout) view.findViewById(R.id.ll_shopping_container);
        llAttractionContainer = (LinearLayout) view.findViewById(R.id.ll_attraction_container);
        llRestaurantContainer= (LinearLayout) view.findViewById(R.id.ll_restaurant_container);
        llHotelContainer = (LinearLayout) view.findViewById(R.id.ll_hotel_container);

        verticalDivider1 = view.findViewById(R.id.vertical_divider1);
        verticalDivider2 = view.findViewById(R.id.vertical_divider2);
        verticalDivider3 = view.findViewById(R.id.vertical_divider3);
        verticalDivider4 = view.findViewById(R.id.vertical_divider4);

        horizontalDivider1 = view.findViewById(R.id.horizontal_divider1);
        horizontalDivider2 = view.findViewById(R.id.horizontal_divider2);
        horizontalDivider3 = view.findViewById(R.id.horizontal_divider3);
        horizontalDivider4 = view.findViewById(R.id.horizontal_divider4);

        // Listeners are attached only after all container and divider fields are set, so
        // onConfigurationChanged and onClick find them ready.
        initListener(view);
        return view;
    }

    /**
     * Every header and sub-item view gets this fragment as its listener, so all clicks go through
     * the single onClick switch.
     */
    private void initListener(View view) {
        view.findViewById(R.id.ll_shopping).setOnClickListener(this);
        view.findViewById(R.id.shopp_coupon_tv).setOnClickListener(this);
        view.findViewById(R.id.shopp_famous_tv).setOnClickListener(this);
        view.findViewById(R.id.shopp_dutyfree_tv).setOnClickListener(this);
        view.findViewById(R.id.shopp_tradition_tv).setOnClickListener(this);

        view.findViewById(R.id.ll_attraction).setOnClickListener(this);
        view.findViewById(R.id.attraction_tourist_tv).setOnClickListener(this);
        view.findViewById(R.id.attraction_todo).setOnClickListener(this);
        view.findViewById(R.id.attraction_nightevent_tv).setOnClickListener(this);
        view.findViewById(R.id.attraction_park_tv).setOnClickListener(this);
        view.findViewById(R.id.attraction_recreation_tv).setOnClickListener(this);
        view.findViewById(R.id.attraction_sport_tv).setOnClickListener(this);

        view.findViewById(R.id.ll_restaurant).setOnClickListener(this);
        view.findViewById(R.id.restaurant_restaurant_tv).setOnClickListener(this);
        view.findViewById(R.id.restaurant_brunch_tv).setOnClickListener(this);
        view.findViewById(R.id.restaurant_nightbar_tv).setOnClickListener(this);
        view.findViewById(R.id.restaurant_snackbar_tv).setOnClickListener(this);

        view.findViewById(R.id.ll_hotel).setOnClickListener(this);
        view.findViewById(R.id.hotel_hotel_tv).setOnClickListener(this);
        // In release builds the package and vacation views get no listener, so clicks on them
        // never reach onClick from this registration.
        if (!VersionDef.RELEASE_VERSION) {
            view.findViewById(R.id.hotel_package_tv).setOnClickListener(this);
            view.findViewById(R.id.hotel_vacation_tv).setOnClickListener(this);
        }

        view.findViewById(R.id.hotel_camping_tv).setOnClickListener(this);
        view.findViewById(R.id.hotel_bandb_tv).setOnClickListener(this);
        view.findViewById(R.id.hotel_apartment_tv).setOnClickListener(this);
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Called when the host takes a configuration change without being recreated. Initial
     * orientation and divider visibility come from the layout XML, since nothing here sets them at
     * creation. An orientation that is neither landscape nor portrait leaves the layout as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llShoppingContainer.setOrientation( LinearLayout.HORIZONTAL );
            llAttractionContainer.setOrientation( LinearLayout.HORIZONTAL );
            llRestaurantContainer.setOrientation( LinearLayout.HORIZONTAL );
            llHotelContainer.setOrientation( LinearLayout.HORIZONTAL );
            verticalDivider1.setVisibility(View.GONE);
            verticalDivider2.setVisibility(View.GONE);
            verticalDivider3.setVisibility(View.GONE);
            verticalDivider4.setVisibility(View.GONE);
            horizontalDivider1.setVisibility(View.VISIBLE);
            horizontalDivider2.setVisibility(View.VISIBLE);
            horizontalDivider3.setVisibility(View.VISIBLE);
            horizontalDivider4.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            llShoppingContainer.setOrientation( LinearLayout.VERTICAL );
            llAttractionContainer.setOrientation( LinearLayout.VERTICAL );
            llRestaurantContainer.setOrientation( LinearLayout.VERTICAL );
            llHotelContainer.setOrientation( LinearLayout.VERTICAL );
            verticalDivider1.setVisibility(View.VISIBLE);
            verticalDivider2.setVisibility(View.VISIBLE);
            verticalDivider3.setVisibility(View.VISIBLE);
            verticalDivider4.setVisibility(View.VISIBLE);
            horizontalDivider1.setVisibility(View.GONE);
            horizontalDivider2.setVisibility(View.GONE);
            horizontalDivider3.setVisibility(View.GONE);
            horizontalDivider4.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // All four branches build the same Bundle shape and differ only in the string resource id
        // used for "category" and "nameResId" and in which showPos table they consult. A group
        // header such as ll_shopping maps to showPos 0, because no table lists it.
        switch (v.getId()) {
            case R.id.ll_shopping:
            case R.id.shopp_coupon_tv:
            case R.id.shopp_dutyfree_tv:
            case R.id.shopp_famous_tv:
            case R.id.shopp_tradition_tv: {
                Bundle bundle = new Bundle();
                bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                bundle.putInt("category", com.login.R.string.s3005);
                bundle.putInt("nameResId", com.login.R.string.s3005);
                bundle.putInt("showPos", getShowPos(v.getId()));
                bundle.putInt("sortType", 6);
                MapActivity.startMapActivityWithNearSearchFragment(mActivity, bundle);
                break;
            }
            case R.id.ll_attraction:
            case R.id.attraction_nightevent_tv:
            case R.id.attraction_park_tv:
            case R.id.attraction_recreation_tv:
            case R.id.attraction_sport_tv:
            case R.id.attraction_viatorattraction_tv:
            case R.id.attraction_tourist_tv:
            case R.id.attraction_todo:{
                Bundle bundle = new Bundle();
                bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                bundle.putInt("category", com.login.R.string.s3001);
                bundle.putInt("nameResId", com.login.R.string.s3001);
                bundle.putInt("showPos", getShowPos(v.getId()));
                bundle.putInt("sortType", 6);
                MapActivity.startMapActivityWithNearSearchFragment(mActivity, bundle);
                break;
            }
            case R.id.ll_restaurant:
            case R.id.restaurant_restaurant_tv:
            case R.id.restaurant_brunch_tv:
            case R.id.restaurant_nightbar_tv:
            case R.id.restaurant_snackbar_tv:
            case R.id.restaurant_tripadvisoreat_tv: {
                Bundle bundle = new Bundle();
                bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                bundle.putInt("category", com.login.R.string.s3003);
                bundle.putInt("nameResId", com.login.R.string.s3003);
                bundle.putInt("showPos", getShowPos(v.getId()));
                bundle.putInt("sortType", 6);
                MapActivity.startMapActivityWithNearSearchFragment(mActivity, bundle);
                break;
            }

            case R.id.ll_hotel:
            case R.id.hotel_hotel_tv:
            case R.id.hotel_package_tv:
            case R.id.hotel_vacation_tv:
            case R.id.hotel_camping_tv:
            case R.id.hotel_bandb_tv:
            case R.id.hotel_apartment_tv:{
                Bundle bundle = new Bundle();
                bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                bundle.putInt("category", com.login.R.string.s3002);
                bundle.putInt("nameResId", com.login.R.string.s3002);
                // Hotel always uses the unreleased table whatever the build flag; for example,
                // hotel_bandb_tv yields 4 and ll_hotel yields 0.
                bundle.putInt("showPos", getShowPosUnrelease(v.getId()));
                bundle.putInt("sortType", 6);
                MapActivity.startMapActivityWithNearSearchFragment(mActivity, bundle);
                break;
            }
        }
    }

    /**
     * Chooses the id-to-index table by build flag; as written, both tables give the same index for
     * every id.
     */
    private int getShowPos(int id) {
        if (VersionDef.RELEASE_VERSION) {
            return getShowPosReleashe(id);
        }else {
            return getShowPosUnrelease(id);
        }
    }

    /**
     * Indices restart at 1 within each group. Ids not listed keep the default 0, which covers the
     * headers and the first item of each group: shopp_famous_tv, restaurant_restaurant_tv,
     * attraction_tourist_tv and hotel_hotel_tv. For example, attraction_park_tv gives 3 and
     * shopp_famous_tv gives 0.
     */
    private int getShowPosReleashe(int id) {
        int showPos = 0;
        switch (id) {
            case R.id.shopp_tradition_tv:
                showPos = 1;
                break;
            case R.id.shopp_dutyfree_tv:
                showPos = 2;
                break;
            case R.id.shopp_coupon_tv:
                showPos = 3;
                break;
            case R.id.restaurant_snackbar_tv:
                showPos = 1;
                break;
            case R.id.restaurant_brunch_tv:
                showPos = 2;
                break;
            case R.id.restaurant_nightbar_tv:
                showPos = 3;
                break;

            case R.id.attraction_todo:
                showPos = 1;
                break;
            case R.id.attraction_nightevent_tv:
                showPos = 2;
                break;
            case R.id.attraction_park_tv:
                showPos = 3;
                break;
            case R.id.attraction_recreation_tv:
                showPos = 4;
                break;
            case R.id.attraction_sport_tv:
                showPos = 5;
                break;

            case R.id.hotel_package_tv:
                showPos = 1;
                break;
            case R.id.hotel_vacation_tv:
                showPos = 2;
                break;
            case R.id.hotel_apartment_tv:
                showPos = 3;
                break;
            case R.id.hotel_bandb_tv:
                showPos = 4;
                break;
            case R.id.hotel_camping_tv:
                showPos = 5;
                break;


        }
        return showPos;
    }
    /**
     * Same mapping as the release table: for example, shopp_coupon_tv gives 3,
     * restaurant_snackbar_tv gives 1, and any unlisted id gives 0.
     */
    private int getShowPosUnrelease(int id) {
        int showPos = 0;
        switch (id) {
            case R.id.shopp_tradition_tv:
                showPos = 1;
                break;
            case R.id.shopp_dutyfree_tv:
                showPos = 2;
                break;
            case R.id.shopp_coupon_tv:
                showPos = 3;
                break;
            case R.id.restaurant_snackbar_tv:
                showPos = 1;
                break;
            case R.id.restaurant_brunch_tv:
                showPos = 2;
                break;
            case R.id.restaurant_nightbar_tv:
                showPos = 3;
                break;

            case R.id.attraction_todo:
                showPos = 1;
                break;
            case R.id.attraction_nightevent_tv:
                showPos = 2;
                break;
            case R.id.attraction_park_tv:
                showPos = 3;
                break;
            case R.id.attraction_recreation_tv:
                showPos = 4;
                break;
            case R.id.attraction_sport_tv:
                showPos = 5;
                break;

            case R.id.hotel_package_tv:
                showPos = 1;
                break;
            case R.id.hotel_vacation_tv:
                showPos = 2;
                break;
            case R.id.hotel_apartment_tv:
                showPos = 3;
                break;
            case R.id.hotel_bandb_tv:
                showPos = 4;
                break;
            case R.id.hotel_camping_tv:
                showPos = 5;
                break;


        }
        return showPos;
    }
}
