/*
 * Shows and edits the route-planning options for one transport mode, chosen by the "transport"
 * intent extra. Modes 0 and 3 get a seven-row list (3 reads the _MOTO keys), mode 2 gets two
 * bicycle rows, and mode 1 hides the list and shows two checkboxes for the pedestrian option. Each
 * row's text is a stored integer from SettingUtil, used as an index into an array of string
 * resources. Picking a value saves it, rebuilds the list and posts the matching value to
 * CTopWnd.SetPathOption on zorroHandler. Stored values are snapshotted at creation, and on
 * leaving, any difference from that snapshot triggers RecalculateRouteLogic.notifyChange.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.logics.RecalculateRouteLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SingleDialog;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PathCalcOptionActivity extends SwipeBackTopActivity
{
    /**
     * Mode from the intent extra, or -1 when it is missing; no branch in iniSetting or the click
     * listener matches -1, so the screen then has an empty list.
     */
    int transport;
	private boolean isChanged = false;
	private ListView gridview;
    private CheckBox cb_1, cb_2;
    private LinearLayout walk_rel;
    private TextView tv_1;
    /**
     * In each pair, the plain field holds the value read when the list was last built, and the
     * _init field holds the value read once at creation, which isChangedOption compares against.
     */
    private int timeOrRoute,timeOrRoute_init;
    private int speed,speed_init;
    private int money,money_init;
    private int straight,straight_init;
    private int ship,ship_init;
    private int highway,highway_init;
    private int straightbicycle,straightbicycle_init;
    private int carroute,carroute_init;
    private int walk,walk_init;

    /**
     * Index into the Yes/No array, derived from a stored boolean rather than an integer option: 0
     * when the taxi state is true, 1 when it is false.
     */
    private int taxiPath;
    /**
     * Rows for the list. Each map holds the label under "ItemText" and the current choice under
     * "ItemChose", the two keys that initGridview binds to views.
     */
    ArrayList<HashMap<String, Object>> lstImageItem;
    private ImageView img_1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.setStatusBarStyle(this, 0, true);
		setContentView(R.layout.page_car_option);
		// findView must run before iniSetting, because the pedestrian branch touches gridview,
		// walk_rel and the checkboxes.
		initialData();
		// iniSetting must fill lstImageItem before initGridview hands it to the adapter. The
		// snapshot taken afterwards is still the state at entry, because nothing is saved in
		// between.
		iniSetting();
		initGridview();
        getInitSeting();
        Tools.setStatusBarStyle(this, 0, true);
	}

	private void initialData() {
		transport = getIntentData();
		findView();
	}

	private void findView() {
		gridview = (ListView) findViewById(R.id.gridview_1);
		tv_1 = (TextView) findViewById(R.id.ItemChose);
		walk_rel = (LinearLayout) findViewById(R.id.walk_rel);
		cb_1 = (CheckBox) findViewById(R.id.check_box_1);
		cb_2 = (CheckBox) findViewById(R.id.check_box_2);
		// Tapping the transparent area behaves like the back button: it checks for changes,
		// notifies if any, then closes with the slide-to-top animation.
		findViewById(R.id.transparentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChangedOption()) {
                    RecalculateRouteLogic.getInstance().notifyChange();
                }
                finish();
                overridePendingTransition(com.login.R.anim.slide_in_from_top, com.login.R.anim.slide_out_to_top);
            }
        });
	}

	/**
	 * Snapshots all nine stored options, whatever the mode. Any mode other than 0 reads the _MOTO
	 * variants, matching the key choice in isChangedOption. Defaults when a key is unset are
	 * express 1, highway 0, toll 0, turn 1, ferry 0, pave 1, bicycle turn 1, bicycle direction 0
	 * and pedestrian 0. They must stay equal to those in isChangedOption, or an unset key would
	 * look changed.
	 */
	private void getInitSeting() {
		String str = "PATHOPT_EXPRESS";
		if (transport != 0) {
			str = "PATHOPT_EXPRESS_MOTO";
		}
		timeOrRoute_init = SettingUtil.getInstance().getRoutePlanOption(str, 1);
		str = "PATHOPT_HIGHWAY";
		if (transport != 0) {
			str = "PATHOPT_HIGHWAY_MOTO";
		}
		speed_init = SettingUtil.getInstance().getRoutePlanOption(str, 0);
		str = "PATHOPT_TOLL";
		if (transport != 0) {
			str = "PATHOPT_TOLL_MOTO";
		}
		money_init = SettingUtil.getInstance().getRoutePlanOption(str, 0);
		str = "PATHOPT_TURN";
		if (transport != 0) {
			str = "PATHOPT_TURN_MOTO";
		}
		straight_init = SettingUtil.getInstance().getRoutePlanOption(str, 1);
		str = "PATHOPT_FERRY";
		if (transport != 0) {
			str = "PATHOPT_FERRY_MOTO";
		}
		ship_init = SettingUtil.getInstance().getRoutePlanOption(str, 0);
		str = "PATHOPT_PAVE";
		if (transport != 0) {
			str = "PATHOPT_PAVE_MOTO";
		}
		highway_init = SettingUtil.getInstance().getRoutePlanOption(str, 1);		
		straightbicycle_init = SettingUtil.getInstance().getRoutePlanOption(
				"PATHOPT_TURN_BICYCLE", 1);
		carroute_init = SettingUtil.getInstance().getRoutePlanOption(
				"PATHOPT_BICYCLE_DIRECTION", 0);
		walk_init = SettingUtil.getInstance().getRoutePlanOption(
				"PATHOPT_PEDESTRIAN", 0);		
	}

	/**
	 * Builds a fresh list on each call, so calling it again after a save replaces the rows instead
	 * of appending to them. It also sets the title and, for mode 1, the checkbox state.
	 */
	private void iniSetting() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		{
			// Mode 3 uses the same seven rows as mode 0 but reads the _MOTO keys. Only the title
			// differs otherwise.
			if ((transport == 0) || (transport == 3)) {
				
				int itemTextId = 0;
				if (transport == 0) {
					itemTextId = com.login.R.string.sCarPathOption;
					SetTitleText(itemTextId);
				}
                else
                {
                    itemTextId = com.login.R.string.sMotoPathOption;
					SetTitleText(itemTextId);
                }

									
				// A stored value is used directly as an index into these arrays, so it must stay
				// in range: 0–1 for most options and 0–2 for the highway option. Anything else
				// throws ArrayIndexOutOfBoundsException.
				final int ItemChosed[] = { com.login.R.string.sShortestPath,
						com.login.R.string.sShortestTime };
				final int ItemChose[] = { com.login.R.string.sWithInterstate,
						com.login.R.string.sMaxInterstate, com.login.R.string.sNoInterstate };
				final int ItemMoney[] = { com.login.R.string.sWithTollgate,
						com.login.R.string.sNoTollgate };
				final int ItemStraight[] = { com.login.R.string.sLessManeuver,
						com.login.R.string.sNormalManeuver };
				final int ItemShip[] = { com.login.R.string.sWithFerry, com.login.R.string.sNoFerry };
				final int ItemHighway[] = { com.login.R.string.sNoUnpaved,
						com.login.R.string.sWithUnpaved };

                final int ItemTaxiPath[] = { com.login.R.string.sYes,
                        com.login.R.string.sNo };


				HashMap<String, Object> map = new HashMap<String, Object>();
				String str = getResources().getString(com.login.R.string.sMenuShortTime);
				String key;
				if (transport == 0)
				{
					key = "PATHOPT_EXPRESS";
				} else 
				{
					key = "PATHOPT_EXPRESS_MOTO";
				}
				timeOrRoute = SettingUtil.getInstance().getRoutePlanOption(key, 1);
				// Example: nothing stored yet, so the default 1 selects sShortestTime; a stored 0
				// would select sShortestPath.
				String string = getResources().getString(
						ItemChosed[timeOrRoute]);
				map.put("ItemText", str);
				map.put("ItemChose", string);
				// Row order here defines click positions 0–6 in ItemClickListener: time, highway,
				// toll, maneuver, ferry, pavement, taxi path.
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				str = getResources().getString(com.login.R.string.sHWOption);
				if (transport == 0) {
					key = "PATHOPT_HIGHWAY";
				} else {
					key = "PATHOPT_HIGHWAY_MOTO";
				}
				speed = SettingUtil.getInstance().getRoutePlanOption(key, 0);
				string = getResources().getString(ItemChose[speed]);
				map.put("ItemText", str);
				map.put("ItemChose", string);
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				str = getResources().getString(com.login.R.string.sTollOption);
				if (transport == 0) {
					key = "PATHOPT_TOLL";
				} else {
					key = "PATHOPT_TOLL_MOTO";
				}
				money = SettingUtil.getInstance().getRoutePlanOption(key, 0);
				string = getResources().getString(ItemMoney[money]);
				map.put("ItemText", str);
				map.put("ItemChose", string);
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				str = getResources().getString(com.login.R.string.sManeuver);
				if (transport == 0) {
					key = "PATHOPT_TURN";
				} else {
					key = "PATHOPT_TURN_MOTO";
				}
				straight = SettingUtil.getInstance().getRoutePlanOption(key, 1);
				string = getResources().getString(ItemStraight[straight]);
				map.put("ItemText", str);
				map.put("ItemChose", string);
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				str = getResources().getString(com.login.R.string.sFerryOption);
				if (transport == 0) {
					key = "PATHOPT_FERRY";
				} else {
					key = "PATHOPT_FERRY_MOTO";
				}
				ship = SettingUtil.getInstance().getRoutePlanOption(key, 0);
				string = getResources().getString(ItemShip[ship]);
				map.put("ItemText", str);
				map.put("ItemChose", string);
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				str = getResources().getString(com.login.R.string.sPavementOption);
				if (transport == 0) {
					key = "PATHOPT_PAVE";
				} else {
					key = "PATHOPT_PAVE_MOTO";
				}
				highway = SettingUtil.getInstance().getRoutePlanOption(key, 1);
				string = getResources().getString(ItemHighway[highway]);
				map.put("ItemText", str);
				map.put("ItemChose", string);
				lstImageItem.add(map);

                map = new HashMap<String, Object>();
                str = getResources().getString(com.login.R.string.sTaxiPathOption);

                // A true state maps to index 0 (sYes) and false to index 1 (sNo), the same mapping
                // the click listener uses in reverse when saving m==0.
                boolean state = SettingUtil.getInstance().getTaxiPathTvbState();
                if(state) {
                    taxiPath = 0;
                }else {
                    taxiPath = 1;
                }
                string = getResources().getString(ItemTaxiPath[taxiPath]);
                map.put("ItemText", str);
                map.put("ItemChose", string);
                lstImageItem.add(map);

			} else if (transport == 2) {
				SetTitleText(com.login.R.string.sBikeOption);
				
				int resId[] = {
						com.login.R.string.sCarDirection,
						com.login.R.string.sIgnoreCarDirection
				};
				
				final int resId1[] = {
						com.login.R.string.sLessManeuver,
						com.login.R.string.sNormalManeuver
				};

				HashMap<String, Object> map = new HashMap<String, Object>();

				String str = getResources().getString(com.login.R.string.sManeuver);
				straightbicycle = SettingUtil.getInstance().getRoutePlanOption(
						"PATHOPT_TURN_BICYCLE", 1);
				String string = getResources()
						.getString(resId1[straightbicycle]);
				map.put("ItemText", str);
				map.put("ItemChose", string);
				lstImageItem.add(map);

				map = new HashMap<String, Object>();
				str = getResources().getString(com.login.R.string.sBikeDirection);
				carroute = SettingUtil.getInstance().getRoutePlanOption(
						"PATHOPT_BICYCLE_DIRECTION", 0);
				string = getResources()
						.getString(resId[carroute]);
				map.put("ItemText", str);
				map.put("ItemChose", string);
				lstImageItem.add(map);
			} else if (transport == 1) {
				// Pedestrian mode adds no rows. The hidden list still gets an empty adapter, and
				// the two checkboxes show the stored value: 0 checks cb_1, anything else checks
				// cb_2.
				SetTitleText(com.login.R.string.sPedstrianOption);
				gridview.setVisibility(View.GONE);
				walk_rel.setVisibility(View.VISIBLE);
				
				walk = SettingUtil.getInstance().getRoutePlanOption(
						"PATHOPT_PEDESTRIAN", 0);
				if (walk == 0) {
					cb_1.setChecked(true);
					cb_2.setChecked(false);

				} else {
					cb_1.setChecked(false);
					cb_2.setChecked(true);

				}
			}
		}
	}

	/**
	 * Returns true at the first of the nine stored options that differs from its snapshot, and
	 * false when all match. Bicycle and pedestrian keys are checked in every mode, so a change
	 * made anywhere since creation is caught.
	 */
	private boolean isChangedOption()
	{
		String str = "PATHOPT_EXPRESS";
		if (transport != 0)
		{
			str = "PATHOPT_EXPRESS_MOTO";
		}
		if(timeOrRoute_init != SettingUtil.getInstance().getRoutePlanOption(str, 1))
		{
			return true;
		}

		str = "PATHOPT_HIGHWAY";
		if (transport != 0)
		{
			str = "PATHOPT_HIGHWAY_MOTO";
		}
		if(speed_init != SettingUtil.getInstance().getRoutePlanOption(str, 0))
		{
			return true;
		}
		str = "PATHOPT_TOLL";
		if (transport != 0)
		{
			str = "PATHOPT_TOLL_MOTO";
		}
		if(money_init != SettingUtil.getInstance().getRoutePlanOption(str, 0))
		{
			return true;
		}
		str = "PATHOPT_TURN";
		if (transport != 0)
		{
			str = "PATHOPT_TURN_MOTO";
		}
		if(straight_init != SettingUtil.getInstance().getRoutePlanOption(str, 1))
		{
			return true;
		}
			
		str = "PATHOPT_FERRY";
		if (transport != 0)
		{
			str = "PATHOPT_FERRY_MOTO";
		}
		if(ship_init != SettingUtil.getInstance().getRoutePlanOption(str, 0))
		{
			return true;
		}

		str = "PATHOPT_PAVE";
		if (transport != 0)
		{
			str = "PATHOPT_PAVE_MOTO";
		}
		if(highway_init != SettingUtil.getInstance().getRoutePlanOption(str, 1))
		{
			return true;
		}

		if(straightbicycle_init != SettingUtil.getInstance().getRoutePlanOption("PATHOPT_TURN_BICYCLE", 1))
		{
			return true;
		}
		
		if(carroute_init != SettingUtil.getInstance().getRoutePlanOption("PATHOPT_BICYCLE_DIRECTION", 0))
		{
			return true;
		}
		
		if(walk_init != SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PEDESTRIAN", 0))
		{
			return true;
		}
		return false;
	}
	/**
	 * getIntExtra falls back to -1 when the extra is absent.
	 */
	private int getIntentData() {
		Intent intent = getIntent();
		return intent.getIntExtra("transport", -1);
	}

	/**
	 * Creates a new adapter each call, binding "ItemText" and "ItemChose" to the two text views of
	 * car_option_item. It is rerun after every save so the row shows the new choice.
	 */
	private void initGridview() {

		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.car_option_item,
				new String[] { "ItemText", "ItemChose" }, new int[] {
						R.id.ItemText, R.id.ItemChose });
		gridview.setAdapter(saImageItems);

		gridview.setOnItemClickListener(new ItemClickListener());


	}

	/**
	 * The position is the row index built by iniSetting. Each handled row opens a SingleDialog
	 * preselected with the stored index, and the callback gets the chosen index m. The callback
	 * saves m, rebuilds the rows and adapter, queues the engine update and dismisses the dialog.
	 * Positions not listed for a mode still create the dialog but never show it.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			final SingleDialog themeDialog = new SingleDialog(PathCalcOptionActivity.this);
			if ((transport == 0) || (transport == 3)) {
				if (position == 0) {

					final int ItemChosed[] = {
							com.login.R.string.sShortestPath,
							com.login.R.string.sShortestTime
					};
					String str = "PATHOPT_EXPRESS";
					if (transport != 0)
					{
						str = "PATHOPT_EXPRESS_MOTO";
					}
					final String name = str;
					// The key is captured in a final local because the anonymous callback needs it
					// after this method returns.
					themeDialog.show(com.login.R.string.sMenuShortTime, SettingUtil.getInstance().getRoutePlanOption(str, 1),ItemChosed,new ClickCallBack() {
						@Override
						public void onCallBack(final int m) {
							SettingUtil.getInstance().saveRoutePlanOption(name, m);
							iniSetting();
							initGridview();
							// The engine call is queued on zorroHandler instead of made inline, so
							// it runs after the value has already been stored.
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									// Engine mode: car (transport 0) sends 1 and motorcycle
									// (transport 3) sends 4. Bicycle sends a fixed 3 and
									// pedestrian a fixed 2 further down.
									int type = transport==0 ? 1:4;
									// The stored index is translated through PATHOPT_EXPRESSARR,
									// so the engine receives the array entry for m rather than m
									// itself. The other options follow the same pattern with their
									// own arrays.
									CTopWnd.SetPathOption(type, 203, Constant.PATHOPT_EXPRESSARR[m]);
								}
							});
							themeDialog.dismiss();
						}
					});
				} else if (position == 1) {

					final int ItemChose[] = {
							com.login.R.string.sWithInterstate,
							com.login.R.string.sMaxInterstate,
							com.login.R.string.sNoInterstate
					};
					String str = "PATHOPT_HIGHWAY";
					if (transport != 0)
					{
						str = "PATHOPT_HIGHWAY_MOTO";
					}
					final String name = str;
					themeDialog.show(com.login.R.string.sHWOption, SettingUtil.getInstance().getRoutePlanOption(str, 0),ItemChose,new ClickCallBack() {
						@Override
						public void onCallBack(final int m) {
							SettingUtil.getInstance().saveRoutePlanOption(name, m);
							iniSetting();
							initGridview();
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									int type = transport==0 ? 1:4;
									// Highway has three choices, so m ranges 0–2 here and
									// PATHOPT_HIGHWAYARR must have at least three entries.
									CTopWnd.SetPathOption(type, 204, Constant.PATHOPT_HIGHWAYARR[m]);
								}
							});
							themeDialog.dismiss();
						}
					});
				} else if (position == 2) {

					final int ItemMoney[] = {
							com.login.R.string.sWithTollgate,
							com.login.R.string.sNoTollgate
					};
					String str = "PATHOPT_TOLL";
					if (transport != 0)
					{
						str = "PATHOPT_TOLL_MOTO";
					}
					final String name = str;
					themeDialog.show(com.login.R.string.sTollOption, SettingUtil.getInstance().getRoutePlanOption(str, 0),ItemMoney,new ClickCallBack() {
						@Override
						public void onCallBack(final int m) {
							SettingUtil.getInstance().saveRoutePlanOption(name, m);
							iniSetting();
							initGridview();
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									int type = transport==0 ? 1:4;
									CTopWnd.SetPathOption(type, 205, Constant.PATHOPT_TOLLARR[m]);
								}
							});
							themeDialog.dismiss();
						}
					});
				} else if (position == 3) {

					final int ItemStraight[] = {
							com.login.R.string.sLessManeuver,
							com.login.R.string.sNormalManeuver
					};
					String str = "PATHOPT_TURN";
					if (transport != 0)
					{
						str = "PATHOPT_TURN_MOTO";
					}
					final String name = str;
					themeDialog.show(com.login.R.string.sManeuver, SettingUtil.getInstance().getRoutePlanOption(str, 1),ItemStraight,new ClickCallBack() {
						@Override
						public void onCallBack(final int m) {
							SettingUtil.getInstance().saveRoutePlanOption(name, m);
							iniSetting();
							initGridview();
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									int type = transport==0 ? 1:4;
									// Car and motorcycle maneuver share PATHOPT_TURNARR with the
									// bicycle maneuver option.
									CTopWnd.SetPathOption(type, 215, Constant.PATHOPT_TURNARR[m]);
								}
							});
							themeDialog.dismiss();
						}
					});

				} else if (position == 4) {

					final int ItemShip[] = {
							com.login.R.string.sWithFerry,
							com.login.R.string.sNoFerry
					};
					String str = "PATHOPT_FERRY";
					if (transport != 0)
					{
						str = "PATHOPT_FERRY_MOTO";
					}
					final String name = str;
					themeDialog.show(com.login.R.string.sFerryOption, SettingUtil.getInstance().getRoutePlanOption(str, 0),ItemShip,new ClickCallBack() {
						@Override
						public void onCallBack(final int m) {
							SettingUtil.getInstance().saveRoutePlanOption(name, m);
							iniSetting();
							initGridview();
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									int type = transport==0 ? 1:4;
									CTopWnd.SetPathOption(type, 207, Constant.PATHOPT_FERRYARR[m]);
								}
							});
							themeDialog.dismiss();
						}
					});

				} else if (position == 5) {

					final int ItemHighway[] = {
							com.login.R.string.sNoUnpaved,
							com.login.R.string.sWithUnpaved
					};
					String str = "PATHOPT_PAVE";
					if (transport != 0)
					{
						str = "PATHOPT_PAVE_MOTO";
					}
					final String name = str;
					themeDialog.show(com.login.R.string.sPavementOption, SettingUtil.getInstance().getRoutePlanOption(str, 1),ItemHighway,new ClickCallBack() {
						@Override
						public void onCallBack(final int m) {
							SettingUtil.getInstance().saveRoutePlanOption(name, m);
							iniSetting();
							initGridview();
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									int type = transport==0 ? 1:4;
									CTopWnd.SetPathOption(type, 209, Constant.PATHOPT_PAVEARR[m]);
								}
							});
							themeDialog.dismiss();
						}
					});

				} else if (position == 6) {

                    final int[] ItemTaxiPath = {
                            com.login.R.string.sYes,
                            com.login.R.string.sNo
                    };
                    // The taxi row keeps a boolean, so the preselected index is derived from it
                    // here rather than read as an integer option.
                    boolean state = SettingUtil.getInstance().getTaxiPathTvbState();
                    int index = 0;
                    if(state) {
                        index = 0;
                    }else {
                        index = 1;
                    }
                    themeDialog.show(com.login.R.string.sTaxiPathOption, index, ItemTaxiPath, new ClickCallBack() {
                        @Override
                        public void onCallBack(final int m) {
                            // Only the stored state changes for this row; no engine call is
                            // queued. It is also outside the keys isChangedOption checks, so
                            // changing it alone never triggers a recalculation.
                            SettingUtil.getInstance().saveTaxiPathTvbState(m==0);
                            iniSetting();
                            initGridview();
                            themeDialog.dismiss();
                        }
                    });

                }
			} else if (transport == 2) {

				if (position == 0) {

					final int ItemStraight[] = {
							com.login.R.string.sLessManeuver,
							com.login.R.string.sNormalManeuver
					};
					
					// Bicycle options use fixed keys with no _MOTO variant.
					final String name = "PATHOPT_TURN_BICYCLE";
					themeDialog.show(com.login.R.string.sManeuver, SettingUtil.getInstance().getRoutePlanOption(name, 1),ItemStraight,new ClickCallBack() {
						@Override
						public void onCallBack(final int m) {
							SettingUtil.getInstance().saveRoutePlanOption(name, m);
							iniSetting();
							initGridview();
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									// Same option id and translation array as the car maneuver
									// row, but with engine mode 3.
									CTopWnd.SetPathOption(3, 215, Constant.PATHOPT_TURNARR[m]);
								}
							});
							themeDialog.dismiss();
						}
					});
										
				} else if (position == 1) {

					final int ItemStraight[] = {
							com.login.R.string.sCarDirection,
							com.login.R.string.sIgnoreCarDirection
					};
					
					final String name = "PATHOPT_BICYCLE_DIRECTION";
					themeDialog.show(com.login.R.string.sBikeDirection, SettingUtil.getInstance().getRoutePlanOption(name, 0),ItemStraight,new ClickCallBack() {
						@Override
						public void onCallBack(final int m) {
							SettingUtil.getInstance().saveRoutePlanOption(name, m);
							iniSetting();
							initGridview();
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									// The direction option has its own id and PATHOPT_DIRECTIONARR
									// translation.
									CTopWnd.SetPathOption(3, 216, Constant.PATHOPT_DIRECTIONARR[m]);
								}
							});
							themeDialog.dismiss();
						}
					});
				}
			} 
		}

	}

	/**
	 * Handles the back button and the two pedestrian rows, dispatched by view id.
	 */
	@Override
	public void onClickBack(View v) {

		int id = v.getId();
		// Same exit path as the transparent view: notify only if a stored option differs from the
		// snapshot, then finish with the slide animation.
		if (id == com.login.R.id.btnBack) {
			if(isChangedOption())
			{
				RecalculateRouteLogic.getInstance().notifyChange();
			}
			finish();
			overridePendingTransition(com.login.R.anim.slide_in_from_top,com.login.R.anim.slide_out_to_top);
		} else if (id == R.id.walk_rel_1) {
			// The checkboxes are set by hand so that exactly one appears checked, mirroring the
			// stored value.
			cb_1.setChecked(true);
			cb_2.setChecked(false);
			// the stored option and the value passed to the engine are inverted
			SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_PEDESTRIAN", 0);
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetPathOption(2, 219, 1);
				}
			});
		} else if (id == R.id.walk_rel_2) {
			// Choosing the second row stores 1 and sends the engine 0.
			cb_1.setChecked(false);
			cb_2.setChecked(true);
			SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_PEDESTRIAN", 1);
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetPathOption(2, 219, 0);
				}
			});
		}

	}

	/**
	 * super.onBackPressed finishes the activity first. The change check and notification still run
	 * afterwards, because finishing does not stop this method.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		boolean isChangeOption = isChangedOption();
		if(isChangeOption)
		{
			RecalculateRouteLogic.getInstance().notifyChange();
		}
		// Replaces the default exit animation with the same slide used by the other exit paths.
		overridePendingTransition(com.login.R.anim.slide_in_from_top,com.login.R.anim.slide_out_to_top);
	}
}
