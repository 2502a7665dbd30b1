/*
 * A fragment that lists discovery entries for one user, in a shape picked by the integer `style`
 * read from its arguments. Styles 1 and 2 use the place adapter and styles 3 and 4 use the review
 * adapter, each wrapped in one `LRecyclerViewAdapter`; any other style shows a fixed two-item list
 * and loads nothing. `setUserId` puts a loading item (viewType 1) in the list and calls
 * `loadData`. `loadData` fires a style-specific `discoverNewFriends` request, parses the reply
 * into `DiscoveryBean` lists and enriches them, styles 3 and 4 through a second POI request and
 * styles 1 and 2 through native lookups on `CommonApplication.zorroHandler`. Every outcome ends as
 * a message to `mHandler`, the only place the adapters' data lists are filled after loading.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.CommonApplication;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.adapters.BoobuzPlaceAdapter;
import com.synoria.map.adapters.BoobuzReviewAdapter;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewFragment extends Fragment {

	/**
	 * Set from `getActivity()` in `onCreateView`, then passed to both data adapters and the layout
	 * manager.
	 */
	private Context context;
	private View view;
	/**
	 * Looked up in `onCreateView`. INIT_DATA hides the fail and no-result views, and clicking
	 * `loadFailView` shows `progView` and retries.
	 */
	private View noResultView,progView,loadFailView;

	private RecyclerView recyclerView;
	/**
	 * Wraps whichever data adapter the style picked. Header changes and every
	 * `notifyDataSetChanged` go through it, and it is null until `onCreateView` runs.
	 */
	private LRecyclerViewAdapter adapter;
	/**
	 * Only one of these two is created for a given style and the other stays null, which is why
	 * `setUserId` checks them for null.
	 */
	private BoobuzReviewAdapter boobuzReviewDataAdapter;
	private BoobuzPlaceAdapter boobuzPlaceDataAdapter;
	private ContactBean contactBean;
	/**
	 * Page size sent to the server and the footer threshold. A reply of 13 entries is shorter than
	 * 20 and gets a viewType 2 footer, while a reply of exactly 20 gets viewType 5.
	 */
	private int count=20;
	/**
	 * Page number sent with `count` on every request.
	 */
	private int page=1;
	/**
	 * Taken from the "reviceType" argument. Values 1 to 4 pick the request parameters and the
	 * adapter, and it stays 0 when the fragment has no arguments.
	 */
	private int style;
	private long userId;

    /**
     * Handed to the data adapter. A callback for position 0 reloads by calling `setUserId` with
     * the current id and style, which resets the list to the loading item and requests again.
     */
    ClickCallBack callBack = new ClickCallBack(){
        @Override
        public void onCallBack(int position) {
            if (position==0){
                setUserId(userId,style);
            }
        }
    };

	/**
	 * Message codes that the network callbacks post to `mHandler`.
	 */
	private final int INIT_DATA = 1;
	private final int INIT_DATA_FAIL = 2;
	private final int NO_RESULT = 3;
	private final int LOAD_MORE_DATA = 4;
	private final int LOAD_MORE_DATA_FAIL = 5;
	private final int NO_MORE_DATA = 6;
	/**
	 * Built without an explicit Looper, so it runs on the looper of the thread that constructs the
	 * fragment. Callbacks from network and zorroHandler threads reach the adapters only through
	 * here.
	 */
	private Handler mHandler= new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any exception while updating the list is caught and logged, and the list is left as
			// it was.
			try {
				switch (msg.what) {
					case INIT_DATA:

						// `msg.obj` carries the parsed and enriched list built in `loadData`, so
						// the cast is unchecked.
						List<DiscoveryBean> list= (List<DiscoveryBean>) msg.obj;
						// The list is fully replaced, not appended: clear, add the new entries,
						// then add one footer item.
						if (style ==1 || style ==2){
							boobuzPlaceDataAdapter.getDataList().clear();
							boobuzPlaceDataAdapter.getDataList().addAll(list);
                            // a short page gets a different footer item than a full one
                            if(list.size()< count) {
                                DiscoveryBean dd = new DiscoveryBean();
                                dd.setViewType(2);
                                boobuzPlaceDataAdapter.getDataList().add(dd);
                            }else {
                                DiscoveryBean dd = new DiscoveryBean();
                                dd.setViewType(5);
                                boobuzPlaceDataAdapter.getDataList().add(dd);
                            }
							adapter.notifyDataSetChanged();
						}else if (style ==3 || style ==4){
							boobuzReviewDataAdapter.getDataList().clear();
							boobuzReviewDataAdapter.getDataList().addAll(list);
                            if(list.size()< count) {
                                DiscoveryBean dd = new DiscoveryBean();
                                dd.setViewType(2);
                                boobuzReviewDataAdapter.getDataList().add(dd);
                            }else {
                                DiscoveryBean dd = new DiscoveryBean();
                                dd.setViewType(5);
                                boobuzReviewDataAdapter.getDataList().add(dd);
                            }
							adapter.notifyDataSetChanged();
						}
						// These visibility changes run for every style, including one with no
						// adapter branch.
						loadFailView.setVisibility(View.GONE);
						noResultView.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
						break;
					case INIT_DATA_FAIL:
						// Because && binds tighter than ||, the null test guards only style 2 here
						// and style 4 below. A null adapter for style 1 or 3 throws into the
						// catch.
						if (style ==1 || (style ==2 && boobuzPlaceDataAdapter !=null)){
							boobuzPlaceDataAdapter.getDataList().clear();
							DiscoveryBean dd = new DiscoveryBean();
							// On failure the whole list becomes a single viewType 3 item.
							dd.setViewType(3);
							boobuzPlaceDataAdapter.getDataList().add(dd);
							adapter.notifyDataSetChanged();
						}else if (style ==3 || (style ==4 && boobuzReviewDataAdapter !=null)){
							boobuzReviewDataAdapter.getDataList().clear();
							DiscoveryBean dd = new DiscoveryBean();
							dd.setViewType(3);
							boobuzReviewDataAdapter.getDataList().add(dd);
							adapter.notifyDataSetChanged();
						}
						break;
					case NO_RESULT:
						if (style ==1 || style ==2){
							boobuzPlaceDataAdapter.getDataList().clear();
							DiscoveryBean dd = new DiscoveryBean();
							// A lone viewType 2 item marks an empty result, the same type used as
							// the footer of a short page.
							dd.setViewType(2);
							boobuzPlaceDataAdapter.getDataList().add(dd);
							adapter.notifyDataSetChanged();
						}else if (style ==3 || style ==4){
							boobuzReviewDataAdapter.getDataList().clear();
							DiscoveryBean dd = new DiscoveryBean();
							dd.setViewType(2);
							boobuzReviewDataAdapter.getDataList().add(dd);
							adapter.notifyDataSetChanged();
						}
						break;
				}
			}catch (Exception e){
				Debuglog.i("Exception","e"+e);
			}
		}
	};


	/**
	 * Stores the id, and an id of 0 returns before any reload. The branch tests the `style`
	 * argument, but `loadData` reads the field, so every caller here passes the field. A style
	 * outside 1 to 4 neither resets the list nor loads.
	 */
	public void setUserId(long userId,int style){
		this.userId = userId;
		if (userId == 0) {
		    return;
        }
		if (style ==3|| style ==4){
			DiscoveryBean dd = new DiscoveryBean();
			dd.setViewType(1);
			// Before `onCreateView` builds the adapters this test fails, so only the request is
			// sent.
			if (boobuzReviewDataAdapter!=null){
				boobuzReviewDataAdapter.clear();
				boobuzReviewDataAdapter.getDataList().add(dd);
				adapter.notifyDataSetChanged();
			}
			loadData();
		}else if (style ==1 || style ==2) {
			DiscoveryBean dd = new DiscoveryBean();
			dd.setViewType(1);
			if (boobuzPlaceDataAdapter != null) {
				boobuzPlaceDataAdapter.clear();
				boobuzPlaceDataAdapter.getDataList().add(dd);
				adapter.notifyDataSetChanged();
			}
			loadData();
		}
	}

	/**
	 * Does nothing before the view exists.
	 */
	public void scroll2Top(){
		if(recyclerView!=null) {
			recyclerView.scrollToPosition(0);
		}
	}
	public void setContactBean(ContactBean contactBean) {
		this.contactBean = contactBean;
	}

	/**
	 * Ignored if called before `onCreateView` creates `adapter`.
	 */
	public void addHeaderView(View headerView){
		if(adapter!=null){
			adapter.addHeaderView(headerView);
		}
	}

	/**
	 * Also ignored when `adapter` is null.
	 */
	public void removeHeaderView(){
		if(adapter!=null){
			adapter.removeHeaderView();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.view_place_review, container, false);
		context = getActivity();
		// Must run before `setUserId` and the adapter choice below, because both read `style`.
		getIntentDate();
		// The adapters do not exist yet, so this only starts the request. Its result comes back
		// through `mHandler` after they are built below.
		setUserId(SettingUtil.getInstance().getUserId(),style);
		noResultView = view.findViewById(com.login.R.id.no_result_view);
		progView=view.findViewById(com.login.R.id.progress_img);
		loadFailView = view.findViewById(R.id.layout_fail);
		recyclerView = (RecyclerView) view.findViewById(com.login.R.id.recyclerview);
		// Retry: shows the progress view and repeats the same request with the current `style`,
		// `userId` and `page`.
		loadFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progView.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.GONE);
				loadData();
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		if (style ==1 || style ==2) {
			boobuzPlaceDataAdapter = new BoobuzPlaceAdapter(context, userId);
			adapter = new LRecyclerViewAdapter(boobuzPlaceDataAdapter, context);
			// Registers the wrapper and `callBack` with the data adapter, so its position-0
			// callback can trigger a reload.
			boobuzPlaceDataAdapter.setRecyclerAdapter(adapter,callBack);
		}else if (style ==3 || style ==4){
			boobuzReviewDataAdapter = new BoobuzReviewAdapter(context, userId);
			adapter = new LRecyclerViewAdapter(boobuzReviewDataAdapter, context);
			boobuzReviewDataAdapter.setRecyclerAdapter(adapter,callBack);
		}else {
			boobuzReviewDataAdapter = new BoobuzReviewAdapter(context, userId);
			adapter = new LRecyclerViewAdapter(boobuzReviewDataAdapter, context);
			DiscoveryBean dd = new DiscoveryBean();
			dd.setViewType(3);
			boobuzReviewDataAdapter.getDataList().add(dd);
			DiscoveryBean dd2 = new DiscoveryBean();
			dd2.setViewType(4);
			boobuzReviewDataAdapter.getDataList().add(dd2);
		}
		recyclerView.setAdapter(adapter);
		return view;
	}

	/**
	 * The first two string arguments to `discoverNewFriends` depend on style: 3 sends "2","1", 4
	 * sends "3","1", 1 sends "1","101" and 2 sends "1","102,103,105". Any other style sends no
	 * request.
	 */
	private void loadData(){
		if (style==3){
			HttpServicesImp.getInstance().discoverNewFriends(userId,"2","1",page,count,new HttpServicesImp.HttpRequestCallBack2() {
				@Override
				public void onSuccess(String jsonStr,boolean success) {
					// Each response body here goes through `CTopWnd.RevertJSONPhotoSequence`
					// before JSON parsing. Styles 3 and 4 do not check `success` on this first
					// reply, unlike styles 1 and 2.
					String decryJson = CTopWnd.RevertJSONPhotoSequence(jsonStr);
					try {
						JSONObject jsonObject = new JSONObject(decryJson);
						JSONArray jsonArray = jsonObject.optJSONArray("info");
						// A missing or empty "info" array becomes NO_RESULT, while a parse
						// exception becomes INIT_DATA_FAIL.
						if (jsonArray!=null&&jsonArray.length()!=0){
							Gson gson = new Gson();
							final List<DiscoveryBean> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {}.getType());
							BoobuzParameter boobuzParameter = new BoobuzParameter();
							boobuzParameter.setUserId(SettingUtil.getInstance().getUserId());
							List<BoobuzParamInfo> listInfo = new ArrayList<>();
							// Collects the ids of entries with `objType` 2 only, each tagged with
							// resource type 2, for the POI detail request.
							for(int i = 0; i< list.size(); ++i)
							{
								DiscoveryBean info = list.get(i);
								if (info.getObjType()==2){
									BoobuzParamInfo paraminfo = new BoobuzParamInfo();
									paraminfo.setPoiId(info.getObjId());
									paraminfo.setPoiResourceType(2);
									listInfo.add(paraminfo);
								}
							}
							// POI entries need their online details merged in before display
							if(listInfo.size()!=0)
							{
								boobuzParameter.setIdArray(listInfo);
								final Gson gsonCity = new Gson();
								// The id list is sent as a JSON array, with the id from
								// `SettingUtil`, not this fragment's `userId`.
								HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), gsonCity.toJson(boobuzParameter.getIdArray ()).toString(), new HttpServicesImp.HttpRequestCallBack2() {
									@Override
									public void onSuccess(String cityJsonStr, boolean success) {
										if (!success) {
											mHandler.sendEmptyMessage(INIT_DATA_FAIL);
											return;
										}
										// An empty reply string posts no message at all, so the
										// list keeps whatever it showed before.
										if (!TextUtils.isEmpty(cityJsonStr)) {
											try {
												String cityDecryJson = CTopWnd.RevertJSONPhotoSequence(cityJsonStr);
												JSONObject jsonObjects = new JSONObject(cityDecryJson);
												// This reply uses the key "infor", not "info".
												JSONArray cityArray = jsonObjects.optJSONArray("infor");
												if (cityArray!=null&&cityArray.length()>0){
													List<PoiOnlineInfoBean> mCityDataList=new ArrayList<PoiOnlineInfoBean>();
													mCityDataList = gsonCity.fromJson(cityArray.toString(), new TypeToken<List<PoiOnlineInfoBean>>() {}.getType());
														// Each online info is compared with each list entry
														// by `objId`, so 3 infos against 20 entries make 60
														// comparisons. Every match gets coordinates,
														// snapshot name and photos copied in place.
														for (int i=0;i<mCityDataList.size();i++){
															PoiOnlineInfoBean infoBean = mCityDataList.get(i);
															for (int j =0 ;j<list.size();j++){
																DiscoveryBean squareDataBean = list.get(j);
																if (squareDataBean.getObjType()==2&&squareDataBean.getObjId()==infoBean.getPoiId()){
																	PoiGenInfoBean genInfoBean = infoBean.getGenInfo();
																	if (genInfoBean!=null){
																		squareDataBean.setX(genInfoBean.getX());
																		squareDataBean.setY(genInfoBean.getY());
																	}
																	ProfileBean profileBean = infoBean.getProfile();
																	if(profileBean != null)
																		squareDataBean.setSnapshotName(profileBean.getContent());
																	squareDataBean.setPoiPhotos(infoBean.getPhotos());
																}
															}
														}
														final Message msg = mHandler.obtainMessage();
														msg.obj = list;
														msg.what = INIT_DATA;
														mHandler.sendMessage(msg);
												}else {
													// `success` is already known to be true at this
													// point, so a reply without "infor" posts the list
													// without POI details.
													if (success) {
														final Message msg = mHandler.obtainMessage();
														msg.obj = list;
														msg.what = INIT_DATA;
														mHandler.sendMessage(msg);
													} else {
														mHandler.sendEmptyMessage(INIT_DATA_FAIL);
													}
												}

											} catch (Exception e) {
												e.printStackTrace();
												mHandler.sendEmptyMessage(INIT_DATA_FAIL);
											}
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										mHandler.sendEmptyMessage(INIT_DATA_FAIL);
									}
								});
							}else {
								// With no `objType` 2 entries there is nothing to enrich, and the
								// list is posted as parsed.
								final Message msg = mHandler.obtainMessage();
								msg.obj = list;
								msg.what = INIT_DATA;
								mHandler.sendMessage(msg);
							}
						}else {
							mHandler.sendEmptyMessage(NO_RESULT);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(INIT_DATA_FAIL);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendEmptyMessage(INIT_DATA_FAIL);
				}
			});
		}else if (style==4){
			// Same flow as style 3; only the second argument of the first request differs.
			HttpServicesImp.getInstance().discoverNewFriends(userId,"3","1",page,count,new HttpServicesImp.HttpRequestCallBack2() {
				@Override
				public void onSuccess(String jsonStr,boolean success) {
					String decryJson = CTopWnd.RevertJSONPhotoSequence(jsonStr);
					try {
						JSONObject jsonObject = new JSONObject(decryJson);
						JSONArray jsonArray = jsonObject.optJSONArray("info");
						if (jsonArray!=null&&jsonArray.length()!=0){
							Gson gson = new Gson();
							final List<DiscoveryBean> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {}.getType());
							BoobuzParameter boobuzParameter = new BoobuzParameter();
							boobuzParameter.setUserId(SettingUtil.getInstance().getUserId());
							List<BoobuzParamInfo> listInfo = new ArrayList<>();
							for(int i = 0; i< list.size(); ++i)
							{
								DiscoveryBean info = list.get(i);
								if (info.getObjType()==2){
									BoobuzParamInfo paraminfo = new BoobuzParamInfo();
									paraminfo.setPoiId(info.getObjId());
									paraminfo.setPoiResourceType(2);
									listInfo.add(paraminfo);
								}
							}
							if(listInfo.size()!=0)
							{
								boobuzParameter.setIdArray(listInfo);
								final Gson gsonCity = new Gson();
								// Same POI detail request as style 3, keyed by the `SettingUtil`
								// user id.
								HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), gsonCity.toJson(boobuzParameter.getIdArray ()).toString(), new HttpServicesImp.HttpRequestCallBack2() {
									@Override
									public void onSuccess(String cityJsonStr, boolean success) {
										if (!success) {
											mHandler.sendEmptyMessage(INIT_DATA_FAIL);
											return;
										}
										if (!TextUtils.isEmpty(cityJsonStr)) {
											try {
												String cityDecryJson = CTopWnd.RevertJSONPhotoSequence(cityJsonStr);
												JSONObject jsonObjects = new JSONObject(cityDecryJson);
												JSONArray cityArray = jsonObjects.optJSONArray("infor");
												// Same in-place matching by `objId` as style 3.
												if (cityArray!=null&&cityArray.length()>0){
													List<PoiOnlineInfoBean> mCityDataList=new ArrayList<PoiOnlineInfoBean>();
													mCityDataList = gsonCity.fromJson(cityArray.toString(), new TypeToken<List<PoiOnlineInfoBean>>() {}.getType());
													for (int i=0;i<mCityDataList.size();i++){
														PoiOnlineInfoBean infoBean = mCityDataList.get(i);
														for (int j =0 ;j<list.size();j++){
															DiscoveryBean squareDataBean = list.get(j);
															if (squareDataBean.getObjType()==2&&squareDataBean.getObjId()==infoBean.getPoiId()){
																PoiGenInfoBean genInfoBean = infoBean.getGenInfo();
																if (genInfoBean!=null){
																	squareDataBean.setX(genInfoBean.getX());
																	squareDataBean.setY(genInfoBean.getY());
																}
																ProfileBean profileBean = infoBean.getProfile();
																if(profileBean != null)
																	squareDataBean.setSnapshotName(profileBean.getContent());
																squareDataBean.setPoiPhotos(infoBean.getPhotos());
															}
														}
													}
													final Message msg = mHandler.obtainMessage();
													msg.obj = list;
													msg.what = INIT_DATA;
													mHandler.sendMessage(msg);
												}else {
													if (success) {
														final Message msg = mHandler.obtainMessage();
														msg.obj = list;
														msg.what = INIT_DATA;
														mHandler.sendMessage(msg);
													} else {
														mHandler.sendEmptyMessage(INIT_DATA_FAIL);
													}
												}

											} catch (Exception e) {
												e.printStackTrace();
												mHandler.sendEmptyMessage(INIT_DATA_FAIL);
											}
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										mHandler.sendEmptyMessage(INIT_DATA_FAIL);
									}
								});
							}else {
								final Message msg = mHandler.obtainMessage();
								msg.obj = list;
								msg.what = INIT_DATA;
								mHandler.sendMessage(msg);
							}

						}else {
							mHandler.sendEmptyMessage(NO_RESULT);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(INIT_DATA_FAIL);
					}


				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendEmptyMessage(INIT_DATA_FAIL);
				}
			});
		}else if (style==1){
			HttpServicesImp.getInstance().discoverNewFriends(userId,"1","101",page,count,new HttpServicesImp.HttpRequestCallBack2() {
				@Override
				public void onSuccess(String jsonStr,boolean success) {
					// Styles 1 and 2 treat a false `success` flag as a failure before parsing.
					if (success){
						try {
							String result = CTopWnd.RevertJSONPhotoSequence(jsonStr);
							JSONObject jsonObject = new JSONObject(result);
							JSONArray jsonArray = jsonObject.optJSONArray("info");
							if (jsonArray!=null&&jsonArray.length()!=0){
								Gson gson = new Gson();
								final List<DiscoveryBean> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {}.getType());
								// Gson returning a null or empty list gives INIT_DATA_FAIL, while
								// an empty "info" array gives NO_RESULT.
								if (list!=null&&list.size()!=0){
									// native POI lookups run on the engine's handler thread
									CommonApplication.zorroHandler.post(new Runnable() {
										@Override
										public void run() {
											// Builds a `StaticPOIInfo` from each entry's lat, lng
											// and name and looks up a POI id. An id of 0 leaves
											// that entry without trip info.
											for (int i = 0;i<list.size();i++){
												DiscoveryBean bean = list.get(i);
												StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
												staticPOIInfo.m_nStaticLat=bean.getPoiLat();
												staticPOIInfo.m_nStaticLng=bean.getPoiLng();
												staticPOIInfo.m_sStaticName=bean.getPoiName();
												int poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
												if (poiId!=0){
													bean.setTripInfo(CTopWnd.GetTourPoiDescById(poiId));
												}
											}
											// Posted from the zorroHandler thread, so the list
											// reaches the adapters on `mHandler`'s own thread.
											final Message msg = mHandler.obtainMessage();
											msg.obj = list;
											msg.what = INIT_DATA;
											mHandler.sendMessage(msg);
										}
									});
								}else {
									mHandler.sendEmptyMessage(INIT_DATA_FAIL);
								}

							}else {
								mHandler.sendEmptyMessage(NO_RESULT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(INIT_DATA_FAIL);
						}
					}else {
						mHandler.sendEmptyMessage(INIT_DATA_FAIL);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendEmptyMessage(INIT_DATA_FAIL);
				}
			});
		}else if (style==2){
			// Same flow as style 1, but with the type list "102,103,105".
			HttpServicesImp.getInstance().discoverNewFriends(userId,"1","102,103,105",page,count,new HttpServicesImp.HttpRequestCallBack2() {
				@Override
				public void onSuccess(String jsonStr,boolean success) {
					if (success){
						try {
							String result = CTopWnd.RevertJSONPhotoSequence(jsonStr);
							JSONObject jsonObject = new JSONObject(result);
							JSONArray jsonArray = jsonObject.optJSONArray("info");
							if (jsonArray!=null&&jsonArray.length()!=0){
								Gson gson = new Gson();
								final List<DiscoveryBean> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {}.getType());
								if (list!=null&&list.size()!=0){
									// The lookups below run on zorroHandler, like style 1.
									CommonApplication.zorroHandler.post(new Runnable() {
										@Override
										public void run() {
											for (int i = 0;i<list.size();i++){
												DiscoveryBean bean = list.get(i);
												StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
												staticPOIInfo.m_nStaticLat=bean.getPoiLat();
												staticPOIInfo.m_nStaticLng=bean.getPoiLng();
												staticPOIInfo.m_sStaticName=bean.getPoiName();
												int poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
												if (poiId!=0){
													bean.setTripInfo(CTopWnd.GetTourPoiDescById(poiId));
												}
											}
											final Message msg = mHandler.obtainMessage();
											msg.obj = list;
											msg.what = INIT_DATA;
											mHandler.sendMessage(msg);
										}
									});
								}else {
									mHandler.sendEmptyMessage(INIT_DATA_FAIL);
								}
							}else {
								mHandler.sendEmptyMessage(NO_RESULT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(INIT_DATA_FAIL);
						}
					}else {
						mHandler.sendEmptyMessage(INIT_DATA_FAIL);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendEmptyMessage(INIT_DATA_FAIL);
				}
			});

		}
	}

	/**
	 * With no arguments `style` keeps its default of 0. A missing "reviceType" key also yields 0
	 * from `Bundle.getInt`.
	 */
	public void getIntentDate(){
		Bundle bundle=getArguments();
		if (bundle==null){
			return;
		}
		style = bundle.getInt("reviceType");
	}

	/**
	 * Empties both data lists and drops all three adapter references, while the RecyclerView keeps
	 * its own reference. After this, `setUserId` skips the list reset but still sends a request,
	 * and a result that arrives later throws in `handleMessage`, where it is caught and logged.
	 */
	public void recyclerView(){
		if (boobuzReviewDataAdapter!=null)
		{
			boobuzReviewDataAdapter.getDataList().clear();
			boobuzReviewDataAdapter=null;
		}
		if (boobuzPlaceDataAdapter!=null)
		{
			boobuzPlaceDataAdapter.getDataList().clear();
			boobuzPlaceDataAdapter=null;
		}
		if (adapter!=null){
			adapter=null;
		}
	}

}
