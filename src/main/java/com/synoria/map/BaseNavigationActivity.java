package com.synoria.map;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

/**
 * What the navigation screens share: the map in R.id.map_container, the compass (R.id.nav_compass_img,
 * turned with the map; a tap turns the map north up) and the recenter button (R.id.recenter_img).
 * Moving the map leaves the position-following view and shows the recenter button, which brings it back.
 */
public abstract class BaseNavigationActivity extends BaseMapActivity implements View.OnClickListener {
	private FrameLayout mapContainer;
	private ImageView compassImg;
	private View recenterImg;
	private boolean isMove;
	private float lastX;
	private float lastY;

	/**
	 * Finds the map container, the compass and the recenter button of the layout set.
	 */
	protected void initMapViews() {
		mapContainer = (FrameLayout) findViewById(R.id.map_container);
		compassImg = (ImageView) findViewById(R.id.nav_compass_img);
		compassImg.setOnClickListener(this);
		recenterImg = findViewById(R.id.recenter_img);
		recenterImg.setOnClickListener(this);
	}

	/**
	 * The recenter button and the compass; subclasses handle their own buttons and pass the rest here.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.recenter_img) {
			MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
			MapLogic.backToDefaultStyle();
			recenterImg.setVisibility(View.GONE);
		} else if (id == R.id.nav_compass_img) {
			MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
		}
	}

	@Override
	public ViewGroup getMapContainer() {
		return mapContainer;
	}

	@Override
	public boolean isScale() {
		return false;
	}

	@Override
	public GestureCallBack getMapGestureCallback() {
		return mapGesture;
	}

	private final GestureCallBack mapGesture = new GestureCallBack() {
		@Override
		public void onScrollEnd() {
		}

		@Override
		public void onRotating() {
			Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()), compassImg);
		}

		@Override
		public void onGestureEnd(int mode) {
		}

		@Override
		public void clickSubway() {
		}

		@Override
		public void singleClickBlankMap() {
		}

		@Override
		public void callBack(int event, int pointNumber, MotionEvent motionEvent) {
			switch (event) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					lastX = motionEvent.getX();
					lastY = motionEvent.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = motionEvent.getX() - lastX;
					float dy = motionEvent.getY() - lastY;
					if (!isMove && Math.sqrt(dx * dx + dy * dy) > Tools.dp2Px(BaseNavigationActivity.this, 3)) {
						isMove = true;
						CTopWnd.SetPosStyle(2);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					if (isMove) {
						recenterImg.setVisibility(View.VISIBLE);
						isMove = false;
					}
					break;
			}
		}

		@Override
		public void upCallBack(int up) {
		}

		@Override
		public void doubleClick() {
		}

		@Override
		public void callResult(Object arg0, boolean arg1) {
		}
	};
}
