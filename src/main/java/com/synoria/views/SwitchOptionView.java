/*
 * Implements a travel-mode selector made of tappable options for car, walking, bicycle, bus,
 * subway and the option under the motorcycle id, each shown as an icon plus an underline view. A
 * tap runs onClick, which reports an integer mode code through the ClickCallBack given to
 * setClickCallBack and then marks that option's icon and underline as selected while clearing all
 * the others. init(int) applies the same selection for a given code without reporting it, so a
 * caller can restore an earlier mode. setDayNight swaps icons and underline backgrounds from a
 * styled TypedArray, and two setters show or hide the subway and taxi options.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.download.DownloadMapUtils;
import com.synoria.CTopWnd;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

public class SwitchOptionView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Every constructor ends in init(), so the child views and listeners exist before any public
	 * method here runs; each public method dereferences fields that init() fills.
	 */
	public SwitchOptionView(Context context) {
		super(context);
		init();
	}

	public SwitchOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchOptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private View car_line;
	private ImageView carImg;
	private View bicycle_line;
	private ImageView bicycleImg;
	private View walk_line;
	private ImageView pedestrianImg;
	private View motorcycle_line;
	private ImageView motorcycleImg;

	private View subway_line;
	private ImageView subwayImg;
	/**
	 * Container of the subway option; setClickCallBack shows or hides it together with
	 * dividerView.
	 */
	private View rl_subway;
	private View dividerView;

	/**
	 * Holds the view with id motorcycle, so its taps reach the R.id.motorcycle branch of onClick
	 * and are reported as code 9.
	 */
	private View taxiView;

	/**
	 * Replaces any earlier callback. Passing null is allowed because callBack checks for it, and
	 * taps then change only the selection.
	 */
	public void setClickCallBack(ClickCallBack callBack, boolean isShowSubway) {
		this.mCallback = callBack;
		rl_subway.setVisibility(isShowSubway?VISIBLE:GONE);
		dividerView.setVisibility(isShowSubway?VISIBLE:GONE);
	}
	/**
	 * Overrides the build-based visibility set in init(), so a later call can show this option
	 * even in release builds.
	 */
	public void setIsShowTaxi(boolean isShow){
		taxiView.setVisibility(isShow?VISIBLE:GONE);
	}

	private void init() {
		// Inflated with no parent and attached by addView at the end, so the lookups below search
		// the detached tree; the layout root gets default layout parameters from addView.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.switch_option, null);
		car_line = view.findViewById(R.id.car_line);
		carImg = (ImageView) view.findViewById(R.id.img_car_mode);
		bicycle_line = view.findViewById(R.id.bicycle_line);
		bicycleImg = (ImageView) view.findViewById(R.id.img_bicycle_mode);
		walk_line = view.findViewById(R.id.walk_line);
		pedestrianImg = (ImageView) view.findViewById(R.id.img_pedestrian_mode);
		motorcycle_line = view.findViewById(R.id.motorcycle_line);
		motorcycleImg = (ImageView) view.findViewById(R.id.img_moto_mode);
		busImg = (ImageView) view.findViewById(R.id.img_bus_mode);
		bus_line = view.findViewById(R.id.bus_line);

		subway_line = view.findViewById(R.id.subway_line);
		subwayImg = (ImageView) view.findViewById(R.id.img_subway_mode);

		rl_subway = view.findViewById(R.id.rl_subway);
		dividerView = view.findViewById(R.id.divider);

		taxiView = view.findViewById(R.id.motorcycle);
		taxiView.setOnClickListener(this);
		// the taxi option is hidden in release builds
		taxiView.setVisibility(VersionDef.RELEASE_VERSION ? GONE : VISIBLE);
		// Looks up rl_subway again instead of reusing the field; both refer to the same view.
		view.findViewById(R.id.rl_subway).setOnClickListener(this);
		view.findViewById(R.id.bicycle).setOnClickListener(this);
		view.findViewById(R.id.walking).setOnClickListener(this);
		view.findViewById(R.id.rl_car).setOnClickListener(this);
		// The bus option is forced visible whatever the layout declares.
		View busView = view.findViewById(R.id.rl_bus);
		busView.setVisibility(VISIBLE);
		busView.setOnClickListener(this);
		// At start only the car underline is selected; the car icon stays unselected until onClick
		// or init(0) selects it.
		car_line.setSelected(true);
		addView(view);
	}

	/**
	 * Stays null until setClickCallBack is called.
	 */
	private ClickCallBack mCallback;

	/**
	 * Reads drawables by position from the caller's TypedArray, so it must have been obtained with
	 * an attribute array that covers these positions. Only drawables change here; selection flags
	 * are left as they were.
	 */
	public void setDayNight(TypedArray a) {

		carImg.setImageDrawable(a.getDrawable(393));
		motorcycleImg.setImageDrawable(a
				.getDrawable(394));
		subwayImg.setImageDrawable(a.getDrawable(397));
		bicycleImg.setImageDrawable(a
				.getDrawable(392));

		pedestrianImg.setImageDrawable(a
				.getDrawable(395));
		busImg.setImageDrawable(a.getDrawable(396));
		// All six underlines use the drawable at the same index, but each getDrawable call returns
		// its own instance, so the views do not share one drawable's state.
		car_line.setBackgroundDrawable(a
				.getDrawable(443));
		bicycle_line.setBackgroundDrawable(a
				.getDrawable(443));
		walk_line.setBackgroundDrawable(a
				.getDrawable(443));
		motorcycle_line.setBackgroundDrawable(a
				.getDrawable(443));
		subway_line.setBackgroundDrawable(a
				.getDrawable(443));
		bus_line.setBackgroundDrawable(a
				.getDrawable(443));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_car) {
			// The callback fires before the selection flags change, so if it throws, the
			// highlighted option stays on the previous mode.
			callBack(0);
			carImg.setSelected(true);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);
			car_line.setSelected(true);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);
			busImg.setSelected(false);
			bus_line.setSelected(false);
		} else if (id == R.id.motorcycle) {
			callBack(9);
			carImg.setSelected(false);
			motorcycleImg.setSelected(true);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);
			car_line.setSelected(false);
			motorcycle_line.setSelected(true);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);
			busImg.setSelected(false);
			bus_line.setSelected(false);
		} else if (id == R.id.rl_subway) {
			// Subway needs a map package at the map centre. Package id 0 shows a tip and stops; a
			// package not yet downloaded opens MyMapDownloadActivity and stops. In both cases no
			// callback fires and the previously selected option stays highlighted.
			int currentMapPackageId = CTopWnd.GetMapCenterPackageId();
			if (currentMapPackageId == 0) {
				Tools.showToast(com.login.R.string.sNoFunctionTip);
				return;
			}
			boolean isMapDonwload = DownloadMapUtils
					.isMapDownloaded(currentMapPackageId);
			if (!isMapDonwload) {
				Intent intent = new Intent(getContext(),
						MyMapDownloadActivity.class);
				getContext().startActivity(intent);
				return;
			}
			// Reached only when the centre package is downloaded.
			callBack(6);
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(true);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);
			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(true);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);
			busImg.setSelected(false);
			bus_line.setSelected(false);
		} else if (id == R.id.bicycle) {
			callBack(2);
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(true);
			pedestrianImg.setSelected(false);
			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(true);
			walk_line.setSelected(false);
			busImg.setSelected(false);
			bus_line.setSelected(false);
		} else if (id == R.id.walking) {
			callBack(1);
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(true);
			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(true);
			busImg.setSelected(false);
			bus_line.setSelected(false);
		} else if (id == R.id.rl_bus) {
			callBack(4);
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);
			walk_line.setSelected(false);
			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			busImg.setSelected(true);
			bus_line.setSelected(true);
		}
	}

	/**
	 * Forwards the mode code only when a callback is set; with none, taps update only the visual
	 * selection.
	 */
	private void callBack(int type) {
		if (null != mCallback) {
			mCallback.onCallBack(type);
		}
	}

	/**
	 * Declared after the methods but assigned in init() like the other views; having no
	 * initializer, its position in the class does not matter.
	 */
	private ImageView busImg;

	private View bus_line;

	/**
	 * Overload of the no-argument init(): selects the option for a mode code without firing the
	 * callback and without the subway map checks of onClick. It handles codes 0, 1, 2, 4, 6 and 9,
	 * the same ones onClick reports; any other value, for example 3, leaves every flag unchanged.
	 * Example: init(6) selects subwayImg and subway_line even while setClickCallBack has hidden
	 * the subway option.
	 */
	public void init(int type) {
		switch (type) {
		case 0:
			carImg.setSelected(true);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);
			car_line.setSelected(true);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);
			busImg.setSelected(false);
			bus_line.setSelected(false);
			break;
		case 1:

			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(true);
			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(true);
			busImg.setSelected(false);
			bus_line.setSelected(false);
			break;
		case 2:
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(true);
			pedestrianImg.setSelected(false);
			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(true);
			walk_line.setSelected(false);
			busImg.setSelected(false);
			bus_line.setSelected(false);
			break;
		case 4:
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			pedestrianImg.setSelected(false);
			walk_line.setSelected(false);
			busImg.setSelected(true);
			bus_line.setSelected(true);
			break;

		case 6:
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(true);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);
			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(true);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);
			busImg.setSelected(false);
			bus_line.setSelected(false);
			break;
		// Selects the motorcycle icon and underline even when taxiView is GONE, for example in a
		// release build.
		case 9:
			carImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);
			car_line.setSelected(false);
			motorcycleImg.setSelected(true);
			motorcycle_line.setSelected(true);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);
			busImg.setSelected(false);
			bus_line.setSelected(false);
			break;
		}
	}
}
