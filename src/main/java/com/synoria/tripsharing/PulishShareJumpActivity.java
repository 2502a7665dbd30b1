/*
 * Shows a chooser with fourteen sharing-category icons and a close icon, then routes each tap to
 * the matching publish screen. onCreate inflates activity_all_publish, and initView binds each
 * icon and sends all of their clicks to this activity's onClick. onClick matches the clicked
 * view's id. For a category it starts the matching Publish...SharingActivity with a Bundle whose
 * "isModify" string is "no", then finishes. The close icon only finishes. The only state is the
 * view fields that initView fills.
 */
package com.synoria.tripsharing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.synoria.map.BaseActivity;
import com.synoria.worldlist.R;

/**
 * The activity is its own click listener, so one onClick serves every icon. A new icon needs a
 * field, a lookup and a listener registration in initView, plus a branch in onClick.
 */
public class PulishShareJumpActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Tapping this icon ends the chooser without launching any publish screen.
	 */
	private ImageView imgClose;
	
	/**
	 * Category icons are grouped in the same order as the branches in onClick, starting with the
	 * lodging types.
	 */
	private ImageView imgHotelSharing;
	private ImageView imgResortSharing;
	private ImageView imgApartmentSharing;
	private ImageView imgCampingSharing;
	
	/**
	 * Transport categories. The taxi icon leads to the driver-side publish screen.
	 */
	private ImageView imgCarRentalSharing;
	private ImageView imgTaxiCarSharing;
	private ImageView imgCarPoolingSharing;
	
	/**
	 * Tour categories.
	 */
	private ImageView imgVisitTourSharing;
	private ImageView imgShopTourSharing;
	private ImageView imgTourGuideSharing;
	
	/**
	 * Leisure categories.
	 */
	private ImageView imgRestaurantSharing;
	private ImageView imgBarSharing;
	private ImageView imgClubSharing;
	private ImageView imgSportSharing;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initView, because findViewById there searches this
		// layout. Without it every lookup returns null and the first setOnClickListener call
		// throws.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_publish);
		this.initView();
	}
	
	/**
	 * Each cast assumes the element with that id in activity_all_publish is an ImageView. A
	 * missing id yields null, which fails at the listener registration below.
	 */
	private void initView(){
		this.imgHotelSharing=(ImageView)findViewById(R.id.img_hotel_sharing);
		this.imgResortSharing=(ImageView)findViewById(R.id.img_resort_sharing);
		this.imgApartmentSharing=(ImageView)findViewById(R.id.img_apartment_sharing);
		this.imgCampingSharing=(ImageView)findViewById(R.id.img_camping_sharing);
		
		this.imgCarRentalSharing=(ImageView)findViewById(R.id.img_car_rental_sharing);
		this.imgTaxiCarSharing=(ImageView)findViewById(R.id.img_taxi_car_sharing);
		this.imgCarPoolingSharing=(ImageView)findViewById(R.id.img_car_pooling_sharing);
		
		this.imgVisitTourSharing=(ImageView)findViewById(R.id.img_visit_tour_sharing);
		this.imgShopTourSharing=(ImageView)findViewById(R.id.img_shop_tour_sharing);
		this.imgTourGuideSharing=(ImageView)findViewById(R.id.img_tour_guide_sharing);
		
		this.imgRestaurantSharing=(ImageView)findViewById(R.id.img_restaurant_sharing);
		this.imgBarSharing=(ImageView)findViewById(R.id.img_bar_sharing);
		this.imgClubSharing=(ImageView)findViewById(R.id.img_club_sharing);
		this.imgSportSharing=(ImageView)findViewById(R.id.img_sport_sharing);
		
		this.imgClose=(ImageView)findViewById(R.id.img_close);
		
		// Registration is what lets a tap reach onClick. An icon left out here is drawn but does
		// nothing.
		this.imgClose.setOnClickListener(this);
		this.imgHotelSharing.setOnClickListener(this);
		this.imgHotelSharing.setOnClickListener(this);
		this.imgResortSharing.setOnClickListener(this);
		this.imgApartmentSharing.setOnClickListener(this);
		this.imgCampingSharing.setOnClickListener(this);
		this.imgCarRentalSharing.setOnClickListener(this);
		this.imgTaxiCarSharing.setOnClickListener(this);
		this.imgCarPoolingSharing.setOnClickListener(this);
		this.imgVisitTourSharing.setOnClickListener(this);
		this.imgShopTourSharing.setOnClickListener(this);
		this.imgTourGuideSharing.setOnClickListener(this);
		this.imgRestaurantSharing.setOnClickListener(this);
		this.imgBarSharing.setOnClickListener(this);
		this.imgClubSharing.setOnClickListener(this);
		this.imgSportSharing.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, not by field identity, so only the layout ids matter. A click on
		// a view whose id matches no branch is ignored and the chooser stays open.
		int id = v.getId();
		if (id == R.id.img_close) {
			finish();
		} else if (id == R.id.img_hotel_sharing) {
			// Every category branch follows the same four steps: build an explicit Intent to the
			// target activity, attach a Bundle with "isModify" set to the string "no", start it,
			// then finish. The receiving screen reads the flag as a String under that exact key.
			Intent intentPublishHotelSharing =new Intent(PulishShareJumpActivity.this,PublishHotelSharingActivity.class);
			Bundle bundlePublishHotelSharing =new Bundle();
			bundlePublishHotelSharing.putString("isModify", "no");
			intentPublishHotelSharing.putExtras(bundlePublishHotelSharing);
			startActivity(intentPublishHotelSharing);
			// finish runs after startActivity, so the new screen opens and this chooser is removed
			// from the back stack. Pressing back from the publish screen therefore skips the
			// chooser.
			finish();
		} else if (id == R.id.img_resort_sharing) {
			Intent intentPublishResortSharing =new Intent(PulishShareJumpActivity.this,PublishResortSharingActivity.class);
			Bundle bundlePublishResortSharing =new Bundle();
			bundlePublishResortSharing.putString("isModify", "no");
			intentPublishResortSharing.putExtras(bundlePublishResortSharing);
			startActivity(intentPublishResortSharing);
			finish();
		} else if (id == R.id.img_apartment_sharing) {
			Intent intentPublishApartmentSharing =new Intent(PulishShareJumpActivity.this,PublishApartmentSharingActivity.class);
			Bundle bundlePublishApartmentSharing =new Bundle();
			bundlePublishApartmentSharing.putString("isModify", "no");
			intentPublishApartmentSharing.putExtras(bundlePublishApartmentSharing);
			startActivity(intentPublishApartmentSharing);
			finish();
		} else if (id == R.id.img_camping_sharing) {
			Intent intentPublishCampingSharing =new Intent(PulishShareJumpActivity.this,PublishCampingSharingActivity.class);
			Bundle bundlePublishCampingSharing =new Bundle();
			bundlePublishCampingSharing.putString("isModify", "no");
			intentPublishCampingSharing.putExtras(bundlePublishCampingSharing);
			startActivity(intentPublishCampingSharing);
			finish();
		} else if (id == R.id.img_car_rental_sharing) {
			Intent intentPublishCarRentalSharing =new Intent(PulishShareJumpActivity.this,PublishCarRentalSharingActivity.class);
			Bundle bundlePublishCarRentalSharing =new Bundle();
			bundlePublishCarRentalSharing.putString("isModify", "no");
			intentPublishCarRentalSharing.putExtras(bundlePublishCarRentalSharing);
			startActivity(intentPublishCarRentalSharing);
			finish();
		} else if (id == R.id.img_taxi_car_sharing) {
			// The img_taxi_car_sharing id opens PublishTaxiCarDriverSharingActivity, whose name
			// differs from the icon's.
			Intent intentPublishTaxiCarDriverSharing =new Intent(PulishShareJumpActivity.this,PublishTaxiCarDriverSharingActivity.class);
			Bundle bundlePublishTaxiCarDriverSharing =new Bundle();
			bundlePublishTaxiCarDriverSharing.putString("isModify", "no");
			intentPublishTaxiCarDriverSharing.putExtras(bundlePublishTaxiCarDriverSharing);
			startActivity(intentPublishTaxiCarDriverSharing);
			finish();
		} else if (id == R.id.img_car_pooling_sharing) {
			Intent intentPublishCarPoolingSharing =new Intent(PulishShareJumpActivity.this,PublishCarPoolingSharingActivity.class);
			Bundle bundlePublishCarPoolingSharing =new Bundle();
			bundlePublishCarPoolingSharing.putString("isModify", "no");
			intentPublishCarPoolingSharing.putExtras(bundlePublishCarPoolingSharing);
			startActivity(intentPublishCarPoolingSharing);
			finish();
		} else if (id == R.id.img_visit_tour_sharing) {
			Intent intentPublishVisitTourSharing =new Intent(PulishShareJumpActivity.this,PublishVisitTourSharingActivity.class);
			Bundle bundlePublishVisitTourSharing =new Bundle();
			bundlePublishVisitTourSharing.putString("isModify", "no");
			intentPublishVisitTourSharing.putExtras(bundlePublishVisitTourSharing);
			startActivity(intentPublishVisitTourSharing);
			finish();
		} else if (id == R.id.img_shop_tour_sharing) {
			Intent intentPublishShopTourSharing =new Intent(PulishShareJumpActivity.this,PublishShopTourSharingActivity.class);
			Bundle bundlePublishShopTourSharing =new Bundle();
			bundlePublishShopTourSharing.putString("isModify", "no");
			intentPublishShopTourSharing.putExtras(bundlePublishShopTourSharing);
			startActivity(intentPublishShopTourSharing);
			finish();
		} else if (id == R.id.img_tour_guide_sharing) {
			Intent intentPublishTourGuideSharing =new Intent(PulishShareJumpActivity.this,PublishTourGuideSharingActivity.class);
			Bundle bundlePublishTourGuideSharing =new Bundle();
			bundlePublishTourGuideSharing.putString("isModify", "no");
			intentPublishTourGuideSharing.putExtras(bundlePublishTourGuideSharing);
			startActivity(intentPublishTourGuideSharing);
			finish();
		} else if (id == R.id.img_restaurant_sharing) {
			Intent intentPublishRestaurantSharing =new Intent(PulishShareJumpActivity.this,PublishRestaurantSharingActivity.class);
			Bundle bundlePublishRestaurantSharing =new Bundle();
			bundlePublishRestaurantSharing.putString("isModify", "no");
			intentPublishRestaurantSharing.putExtras(bundlePublishRestaurantSharing);
			startActivity(intentPublishRestaurantSharing);
			finish();
		} else if (id == R.id.img_bar_sharing) {
			Intent intentPublishBarSharing =new Intent(PulishShareJumpActivity.this,PublishBarSharingActivity.class);
			Bundle bundlePublishBarSharing =new Bundle();
			bundlePublishBarSharing.putString("isModify", "no");
			intentPublishBarSharing.putExtras(bundlePublishBarSharing);
			startActivity(intentPublishBarSharing);
			finish();
		} else if (id == R.id.img_club_sharing) {
			Intent intentPublishClubSharing =new Intent(PulishShareJumpActivity.this,PublishClubSharingActivity.class);
			Bundle bundlePublishClubSharing =new Bundle();
			bundlePublishClubSharing.putString("isModify", "no");
			intentPublishClubSharing.putExtras(bundlePublishClubSharing);
			startActivity(intentPublishClubSharing);
			finish();
		} else if (id == R.id.img_sport_sharing) {
			// This is the last branch. A new category must add its own branch here with the same
			// four steps, or its taps fall through and are ignored.
			Intent intentPublishSportSharing =new Intent(PulishShareJumpActivity.this,PublishSportSharingActivity.class);
			Bundle bundlePublishSportSharing =new Bundle();
			bundlePublishSportSharing.putString("isModify", "no");
			intentPublishSportSharing.putExtras(bundlePublishSportSharing);
			startActivity(intentPublishSportSharing);
			finish();
		}
		
		
		
	}

	
}
