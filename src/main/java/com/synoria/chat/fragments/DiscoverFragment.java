/*
 * Builds the discover page: rows for travel moments and a menu of place, trip and booking entries,
 * each opening another screen. onCreateView inflates the layout, registers the fragment as the
 * single click listener for every entry and sizes the title bar view to the status bar. onClick
 * switches on the clicked view's id and either builds an Intent with extras for the target
 * activity or fills a Bundle for MapActivity.startMapActivityWithNearSearchFragment. Two entries
 * open only after UserLogic.isLoginSuccess passes, and the community entry also records a
 * statistics event when that build flag is on.
 */
package com.synoria.chat.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.synoria.buz.login.logics.UserLogic;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.EditMomentActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.NewMomentActivity;
import com.synoria.map.PhotoFragmentActivity;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.fragments.MapHotelReservationFragment;
import com.synoria.map.fragments.MapNearAttractionFragment;
import com.synoria.map.fragments.MapNewNearRecommendFragment;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;
import com.tencent.stat.StatService;

public class DiscoverFragment extends Fragment implements View.OnClickListener {

    /**
     * Rows for the moments and community entries, kept as fields only to attach this fragment as
     * their listener in initView.
     */
    private RelativeLayout relativeLayoutNewMoments;
    private RelativeLayout relativeLayoutSendMoment;
    private RelativeLayout relativeLayoutFriends;
    private RelativeLayout relativeLayoutNewTravel;
    private RelativeLayout relativeLayoutNearbyTravel;
    private RelativeLayout relativeLayoutMoreTravel;
    private RelativeLayout relativeLayoutCommunnity;

    /**
     * The hosting activity, stored in onCreateView and used by the menu entries to start screens;
     * the moment rows call getActivity() instead.
     */
    private Context mContext;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated against container with attachToRoot false, so the layout's root params are
        // resolved while the fragment manager adds the view itself.
        View view = inflater.inflate(R.layout.fragment_discover, container,false);
        initView(view);
        View titleBar = view.findViewById(R.id.view_title_bar);
        // Height is the status bar's height in pixels.
        // The title bar's parent must be a LinearLayout to accept these params.
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.getStatusBarHeight(getActivity())));
        return view;
    }

    /**
     * Every entry, the seven rows and the ten menu items looked up inline, uses this fragment as
     * listener, so each one needs a case in onClick; an id with no case does nothing.
     */
    private void initView(View view) {
        relativeLayoutNewMoments = (RelativeLayout) view.findViewById(R.id.relativeLayout_new_moments);
        relativeLayoutSendMoment = (RelativeLayout) view.findViewById(R.id.relativeLayout_send_moment);
        relativeLayoutFriends = (RelativeLayout) view.findViewById(R.id.relativeLayout_friends);
        relativeLayoutNewTravel = (RelativeLayout) view.findViewById(R.id.relativeLayout_new_travel);
        relativeLayoutNearbyTravel = (RelativeLayout) view.findViewById(R.id.relativeLayout_nearby_travel);
        relativeLayoutMoreTravel = (RelativeLayout) view.findViewById(R.id.relativeLayout_more_travel);
        relativeLayoutCommunnity = (RelativeLayout) view.findViewById(R.id.relativeLayout_communnity);

        relativeLayoutNewMoments.setOnClickListener(this);
        relativeLayoutSendMoment.setOnClickListener(this);
        relativeLayoutFriends.setOnClickListener(this);
        relativeLayoutNewTravel.setOnClickListener(this);
        relativeLayoutNearbyTravel.setOnClickListener(this);
        relativeLayoutMoreTravel.setOnClickListener(this);
        relativeLayoutCommunnity.setOnClickListener(this);

        view.findViewById(R.id.ll_menupage_place).setOnClickListener(this);
        view.findViewById(R.id.ll_menupage_sleep).setOnClickListener(this);
        view.findViewById(R.id.ll_menupage_restaurant).setOnClickListener(this);
        view.findViewById(R.id.ll_menupage_visit).setOnClickListener(this);
        view.findViewById(R.id.ll_menupage_shopping).setOnClickListener(this);
        view.findViewById(R.id.ll_menupage_mytrip).setOnClickListener(this);
        view.findViewById(R.id.ll_menupage_travelbook).setOnClickListener(this);
        view.findViewById(R.id.ll_menupage_attraction).setOnClickListener(this);
        view.findViewById(R.id.ll_menupage_tour).setOnClickListener(this);
        view.findViewById(R.id.ll_menupage_hotel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Assigned only in the branches that build an Intent; no default case exists, so unmatched
        // ids leave it unused.
        Intent intent;
        switch (v.getId()) {
            // New moments and nearby moments open the same activity, told apart by
            // isRecentFragment true or false and given different titles.
            case R.id.relativeLayout_new_moments:
                intent = new Intent(getActivity(), NewMomentActivity.class);
                intent.putExtra("isRecentFragment", true);
                intent.putExtra("title", getResources().getString(com.login.R.string.sNewTravelMoments));
                startActivity(intent);
                break;
            case R.id.relativeLayout_send_moment:
                // Opens the editor only when isLoginSuccess, called with null as its second
                // argument, returns true; otherwise nothing starts from here.
                if (UserLogic.isLoginSuccess(getActivity(), null)) {
                    intent = new Intent(getActivity(), EditMomentActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                }
                break;
            case R.id.relativeLayout_friends:
                if (UserLogic.isLoginSuccess(getActivity(), null)) {
                    // Friends uses selectPage 0 with isFriend, while new travel and more travel
                    // below use selectPage 2, more travel adding isFilter and a title.
                    intent = new Intent(getActivity(), PhotoFragmentActivity.class);
                    intent.putExtra("selectPage", 0);
                    intent.putExtra("isFriend", true);
                    intent.putExtra("title", getResources().getString(com.login.R.string.sFriendFollowMoment));
                    startActivity(intent);
                }
                break;
            case R.id.relativeLayout_new_travel:
                intent = new Intent(getActivity(), PhotoFragmentActivity.class);
                intent.putExtra("selectPage", 2);
                startActivity(intent);
                break;
            case R.id.relativeLayout_nearby_travel:
                intent = new Intent(getActivity(), NewMomentActivity.class);
                intent.putExtra("isRecentFragment", false);
                intent.putExtra("title", getResources().getString(com.login.R.string.sNearbyTravelMoments));
                startActivity(intent);
                break;
            case R.id.relativeLayout_more_travel:
                intent = new Intent(getActivity(), PhotoFragmentActivity.class);
                intent.putExtra("isFilter", true);
                intent.putExtra("selectPage", 2);
                intent.putExtra("title", getResources().getString(com.login.R.string.sMoreTravelMoments));
                startActivity(intent);
                break;
            case R.id.relativeLayout_communnity:
                // The event is sent only when the MTA statistics flag is on; the community screen
                // opens either way.
                if (VersionDef.ENABLE_MTA_STATISTIC) {
                    StatService.trackCustomEvent(getActivity(), "menuclick", "boobuz");
                }
                startActivity(new Intent(getActivity(), BoobuzFragmentActivity.class));
                break;
            // From here on, entries start screens through mContext rather than the fragment's own
            // startActivity.
            case R.id.ll_menupage_place:
                intent = new Intent(mContext, SearchActivity.class);
                intent.putExtra("showPos", 2);
                mContext.startActivity(intent);
                break;
            // Sleep, restaurant, visit and shopping share one shape: MapNewNearRecommendFragment,
            // the same string id as both category and nameResId, and sortType 6; only that string
            // id differs, for example s3002 for both keys here.
            case R.id.ll_menupage_sleep:
                Bundle bundle5 = new Bundle();
                bundle5.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                bundle5.putInt("category" , com.login.R.string.s3002);
                bundle5.putInt("nameResId" , com.login.R.string.s3002);
                bundle5.putInt("sortType" , 6);
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle5);

                break;
            case R.id.ll_menupage_restaurant:
                Bundle bundle = new Bundle();
                bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                bundle.putInt("category" , com.login.R.string.s3003);
                bundle.putInt("nameResId" , com.login.R.string.s3003);
                bundle.putInt("sortType" , 6);
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);

                break;
            case R.id.ll_menupage_visit:
                Bundle bundle1 = new Bundle();
                bundle1.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                bundle1.putInt("category" , com.login.R.string.s3001);
                bundle1.putInt("nameResId" , com.login.R.string.s3001);
                bundle1.putInt("sortType" , 6);
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle1);

                break;
            case R.id.ll_menupage_shopping:
                Bundle bundle2 = new Bundle();
                bundle2.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                bundle2.putInt("category" , com.login.R.string.s3005);
                bundle2.putInt("nameResId" , com.login.R.string.s3005);
                bundle2.putInt("sortType" , 6);
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle2);

                break;
            case R.id.ll_menupage_mytrip:
                // My trip opens PlaceBrandNearbyActivity with showType 3, not
                // TripFragmentActivity, which the tour entry opens.
                intent = new Intent(mContext, PlaceBrandNearbyActivity.class);
                intent.putExtra("showType", 3);
                mContext.startActivity(intent);
                break;
            case R.id.ll_menupage_travelbook:
                mContext.startActivity(new Intent(mContext, TravelBookFragmentActivity.class));
                break;
            case R.id.ll_menupage_tour:
                intent = new Intent(mContext, TripFragmentActivity.class);
                mContext.startActivity(intent);
                break;
            // Hotel and attraction pass only fragmentName and nameResId, with no category or
            // sortType, each naming its own fragment class.
            case R.id.ll_menupage_hotel:
                Bundle bundle3 = new Bundle();
                bundle3.putString("fragmentName", MapHotelReservationFragment.class.getName());
                bundle3.putInt("nameResId" , com.login.R.string.sMainPageHotel);
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle3);
                break;
            case R.id.ll_menupage_attraction:
                Bundle bundle4 = new Bundle();
                bundle4.putString("fragmentName", MapNearAttractionFragment.class.getName());
                bundle4.putInt("nameResId" , com.login.R.string.sAttraction);
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle4);
                break;
        }
    }
}
