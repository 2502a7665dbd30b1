/*
 * Shows the logged-in user's matches in a pull-to-refresh list, with a search filter and a sort
 * popup. onActivityCreated starts two loads at once: the cached list from MatchOperDb on a
 * background thread, and a server fetch through initData. The server fetch runs in two stages: it
 * gets the match list, then on a separate thread requests per-user stats and merges them into
 * mFollowerList. Background work only posts INIT_DATA, LOAD_FAIL, NO_DATA or INIT_LOCAL to
 * mHandler, which switches between the list, progress bar, no-result view and load-fail view.
 * mFollowerList is what the sorts act on, defaultList is a name-ordered snapshot used by the
 * filters, and preSortPosition (0–5) records the chosen sort.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.FollowerBean;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.MatchOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.FollowersAdpter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.HttpServicesImp.HttpRequestCallBack;
import com.synoria.utils.HttpServicesImp.HttpRequestCallBack2;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pull-to-refresh callbacks from the list and taps on the "my page" and sort buttons of
 * its layout.
 */
public class MyMatchFragment extends Fragment implements OnRefreshListener2<ListView>, OnClickListener {
	/**
	 * Replaced by the Gson result in initData, by filterFollowers in setFilterCondition, and by
	 * the adapter's data on each item tap; every sort reorders it in place.
	 */
	private List<FollowerBean> mFollowerList;

	/**
	 * Sorts through BoobuzLogic even when the list is null or empty; the adapter is refreshed and
	 * the list scrolled to the top only when there are items.
	 */
	public void setSortType(int sortType) {
		this.sortType = sortType;
		BoobuzLogic.getInstance().sortFollowers(mFollowerList, sortType);

		if (null != mAdapter && null != mFollowerList && mFollowerList.size() > 0) {
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
		}
	}

	/**
	 * Filters from defaultList each time, so a new condition starts from the full set rather than
	 * from the previous result; with an empty defaultList only the condition is stored.
	 */
	public void setFilterCondition(String condition) {
		filterCondition = condition;

		if (null != defaultList && defaultList.size() > 0) {
			mFollowerList = BoobuzLogic.getInstance().filterFollowers(defaultList, condition, sortType);
			if (null != mAdapter) {
				mAdapter.setDatas(mFollowerList);
			}
		}
	}

	private PullToRefreshListView mListView;
	private FollowersAdpter mAdapter;
	/**
	 * Sort code passed to BoobuzLogic by setSortType and setFilterCondition; it is separate from
	 * preSortPosition, which the popup and sortData use.
	 */
	private int sortType = 1;
	private String filterCondition = "";
	private ProgressBar mProgBar;
	/**
	 * Filled on INIT_DATA and cleared on pull-down; filter and setFilterCondition read it as the
	 * complete list.
	 */
	private List<FollowerBean> defaultList = new ArrayList<FollowerBean>();
	private View noResultView;
	private Activity mActivity;
	/**
	 * Message codes for mHandler; each one maps to one screen state in handleMessage.
	 */
	private final int INIT_DATA = 1, LOAD_FAIL = 2, NO_DATA = 3, INIT_LOCAL = 4;
	private TextView firstTooltipTv, secondTooltipTv;
	/**
	 * Looked up in the host activity, not in this fragment's layout, and dimmed while the sort
	 * popup is open.
	 */
	public View halfTransparentView;
	private View loadFailView;
	/**
	 * Read from MatchOperDb by getLocalList; a non-empty cache also stops LOAD_FAIL from hiding
	 * the list.
	 */
	private List<FollowerBean> localList;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage can update views while the network and database threads only send codes.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				loadFailView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// The server list is written to the cache before it is copied, so the next
				// getLocalList returns it.
				MatchOperDb.getInstance().saveOrUpdateAll(mFollowerList);
				mListView.onRefreshComplete();
				defaultList.clear();
				// A new list holds the server items, so sorting it by name below leaves
				// mFollowerList in its current order.
				defaultList = new ArrayList<FollowerBean>();
				defaultList.addAll(mFollowerList);
				if (null != defaultList && defaultList.size() > 1) {
					// Name order uses the lowercased pinyin of each nickname; it matches the
					// default preSortPosition 5, for which the name option starts highlighted.
					Collections.sort(defaultList, new Comparator<FollowerBean>() {
						@Override
						public int compare(FollowerBean lhs, FollowerBean rhs) {
							return Tools.getPinYin(lhs.getNickName()).toLowerCase().compareTo(Tools.getPinYin(rhs.getNickName()).toLowerCase());
						}
					});
				}
				mAdapter.setDatas(defaultList);
				break;

			// When cached rows are showing, a failed refresh only ends the spinner and leaves them
			// on screen; the fail view appears only with no cache.
			case LOAD_FAIL:
				mListView.onRefreshComplete();
				if (localList == null || localList.size() <= 0) {
					noResultView.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mProgBar.setVisibility(View.GONE);
					loadFailView.setVisibility(View.VISIBLE);
				}
				break;
			// Reached when the server reply has no "results" entries or an empty array.
			case NO_DATA:
				MatchOperDb.getInstance().saveOrUpdateAll(null);
				mListView.onRefreshComplete();
				noResultView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				break;
			// An empty cache only ends the refresh, so the progress bar stays until the server
			// answer arrives; both INIT_LOCAL and INIT_DATA set the adapter data, and whichever
			// message comes last decides what is shown.
			case INIT_LOCAL:
				mListView.onRefreshComplete();
				if (localList != null && localList.size() > 0) {
					Collections.sort(localList, new Comparator<FollowerBean>() {
						@Override
						public int compare(FollowerBean lhs, FollowerBean rhs) {
							return Tools.getPinYin(lhs.getNickName()).toLowerCase().compareTo(Tools.getPinYin(rhs.getNickName()).toLowerCase());
						}
					});
					mAdapter.setDatas(localList);
					mAdapter.notifyDataSetChanged();
					loadFailView.setVisibility(View.GONE);
					mProgBar.setVisibility(View.GONE);
					noResultView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	private View bottomView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_followers, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		mListView.setOnRefreshListener(this);
		// Only the pull-down gesture is enabled, so onPullUpToRefresh is never reached through the
		// gesture.
		mListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		// The arguments select the header (start) loading layout and not the footer one.
		ILoadingLayout loadingLayout = mListView.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel(mActivity.getString(com.login.R.string.pull_to_refresh_pull));
		loadingLayout.setReleaseLabel(mActivity.getString(com.login.R.string.pull_to_refresh_release));
		loadingLayout.setRefreshingLabel(mActivity.getString(com.login.R.string.pull_to_refresh_refreshing));
		mProgBar = (ProgressBar) view.findViewById(com.login.R.id.progress_img);
		firstTooltipTv = (TextView) view.findViewById(com.login.R.id.first_tooltip_tv);
		secondTooltipTv = (TextView) view.findViewById(com.login.R.id.second_tooltip_tv);
		mAdapter = new FollowersAdpter(mActivity, getString(com.login.R.string.sMatch));
		mListView.setAdapter(mAdapter);
		noResultView = view.findViewById(com.login.R.id.no_result_view);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Re-reads the adapter data because the rows shown may be defaultList, a filtered
				// list or localList rather than the last server list.
				mFollowerList = mAdapter.getDatas();
				// the pull header takes position 0 and the footer sits after the last item
				if (position < 1 || position > mFollowerList.size()) {
					return;
				}
				// Position 1 is the first row below the pull header, so tapping it gives index 0.
				FollowerBean follow = mFollowerList.get(position-1);
				// Collects the ids of every row in display order and passes them with the tapped
				// id to the contact page.
				List<Long> userIdList = new ArrayList<Long>();
				for (int i = 0; i < mFollowerList.size(); i++) {
					FollowerBean item = mFollowerList.get(i);
					userIdList.add(item.getId());
				}
                ContactLogic.getInstance().jump2ContactInfopage(getActivity(), userIdList, follow.getId(), null);
			}
		});
		loadFailView = view.findViewById(R.id.layout_fail);
		// Tapping the fail view retries the server load and shows the progress bar in its place.
		loadFailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
				loadFailView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.VISIBLE);
			}
		});
		bottomView = view.findViewById(R.id.layout_bottom);
		view.findViewById(R.id.layout_my_page).setOnClickListener(this);
		view.findViewById(com.login.R.id.layout_sort).setOnClickListener(this);
		// The bottom bar is hidden even though its two buttons have listeners.
		bottomView.setVisibility(View.GONE);
		// An empty-text footer with its divider hidden adds blank space after the last row; it is
		// why positions beyond the list size are ignored.
		View  footView = LayoutInflater.from(mActivity).inflate(R.layout.list_footer_view, null);
		TextView textView = (TextView)footView.findViewById(R.id.more_text);
		textView.setText("");
	    footView.findViewById(com.login.R.id.bottom_divider).setVisibility(View.GONE);
		mListView.getRefreshableView().addFooterView(footView);
		halfTransparentView = mActivity.findViewById(com.login.R.id.viewId);


		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (SettingUtil.getInstance().loginSuccess() > 0) {
			firstTooltipTv.setText(com.login.R.string.sNoMatch);
			secondTooltipTv.setText(com.login.R.string.sAddMatch);
			getLocalList();
			initData();

		} else {
			mProgBar.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			firstTooltipTv.setText(com.login.R.string.sFriendLogin);
			secondTooltipTv.setText(com.login.R.string.sFriendLoginTip);
		}
		// The popup code and sortListener read colours from this TypedArray, and onDestroy
		// recycles it.
		typedArray = ThemeChangeLogic.getViewTyped(getActivity());
	}

	/**
	 * Public so the fail view and pull-down can call it again; with no logged-in user it shows the
	 * no-result view without a request.
	 */
	public void initData() {

		final long userId = SettingUtil.getInstance().loginSuccess();
		if (userId > 0) {
			HttpServicesImp.getInstance().getMyMatchs(userId, new HttpRequestCallBack() {
				@Override
				public void onSuccess(String dataJson, boolean op) {
					// A reply with op false is handled as a failure, like an HTTP error.
					if (op) {
						try {
							JSONObject json = new JSONObject(dataJson);
							JSONArray results = json.optJSONArray("results");
							// A missing or empty "results" array leads to NO_DATA and not to a
							// failure.
							if (null != results && results.length() > 0) {
								Gson gson = new Gson();
								mFollowerList = gson.fromJson(results.toString(), new TypeToken<List<FollowerBean>>() {
								}.getType());
								if (null != mFollowerList && mFollowerList.size() > 0) {
									// The stage-two work is posted to
									// CommonApplication.zorroHandler and runs on that handler's
									// thread.
									CommonApplication.zorroHandler.post(new Runnable() {
										@Override
										public void run() {
											int count = mFollowerList.size();
											MrBoobuzIconBean[] mrbIon = new MrBoobuzIconBean[count];
											for (int i = 0; i < count; i++) {
												FollowerBean temp = mFollowerList.get(i);
												MrBoobuzIconBean mri = new MrBoobuzIconBean();
												// Each follower's latitude and longitude are
												// converted to Mercator x/y for the icon.
												MPoint mPoint = MathLib.LatLon2Mercat(temp.getLat(), temp.getLng());
												mri.x = mPoint.x;
												mri.y = mPoint.y;
												mri.bIsMe = temp.getId() == SettingUtil.getInstance().getUserId();
												// Any gender value other than 2 is marked male.
												mri.bMale = temp.getGender() != 2;
												mri.bIsMyFollower = true;
												try {
													// Avatar and category arrive as strings; a null or
													// non-numeric value falls back to 0, for example "7"
													// gives 7 and "" gives 0.
													mri.nAvatarType = Integer.parseInt(temp.getAvatar());
												} catch (Exception e) {
													mri.nAvatarType = 0;
												}
												mri.nHatType = temp.getMiles();
												try {
													mri.nProfileType = Integer.parseInt(temp.getCategory());
												} catch (Exception e) {
													mri.nProfileType = 0;
												}
												mri.lBoobuzId = temp.getId();
												mri.sImageUrl = temp.getImage();
												mri.sNickName = temp.getNickName();
												mrbIon[i] = mri;
											}
											// get the summary of each poi
											final BoobuzParameter param = new BoobuzParameter();
											param.setUserId(SettingUtil.getInstance().getUserId());
											List<BoobuzParamInfo> idArray = new ArrayList<BoobuzParamInfo>();
											for (int i = 0; i < mFollowerList.size(); i++) {
												FollowerBean follower = mFollowerList.get(i);
												// Every follower's poiId is reset to 0, and its user
												// id is sent as the poiId with resource type 3.
												follower.setPoiId(0);
												BoobuzParamInfo item = new BoobuzParamInfo();
												item.setPoiId(follower.getId());
												item.setPoiResourceType(3);
												idArray.add(item);
											}
											param.setIdArray(idArray);
											param.setIdArray(idArray);
											// The stats request runs on its own thread; its
											// callbacks only message mHandler.
											new Thread(new Runnable() {
												@Override
												public void run() {

													Tools.addDebuglog("DirectSocketFunction input parameters=" + null);
													HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(param.getIdArray()).toString(), new HttpRequestCallBack2() {

														@Override
														public void onSuccess(String dataJson, boolean op) {
															if (null != dataJson) {
																try {
																	// The reply passes through
																	// CTopWnd.RevertJSONPhotoSequence before it is
																	// parsed.
																	dataJson = CTopWnd.RevertJSONPhotoSequence(dataJson);

																	JSONObject json = new JSONObject(dataJson);
																	JSONArray infosArray = json.optJSONArray("infor");
																	// An empty or absent "infor" array leaves the stats
																	// unset, and the followers from "results" still show.
																	if (null != infosArray && infosArray.length() > 0) {
																		int length = infosArray.length();
																		// For each stats entry, the follower list is scanned
																		// for the same id; the break stops at the first
																		// match, so only one follower per id is updated.
																		for (int i = 0; i < length; i++) {
																			JSONObject item = infosArray.optJSONObject(i);
																			long poiId = item.optLong("poiId");
																			int length2 = mFollowerList.size();
																			for (int j = 0; j < length2; j++) {
																				FollowerBean topPoi = mFollowerList.get(j);
																				long besonId = topPoi.getId();
																				if (poiId == besonId) {
																					topPoi.setLikeNum(item.optInt("likeNum"));
																					topPoi.setTalkNum(item.optInt("talkNum"));
																					topPoi.setReadNum(item.optInt("readNum"));
                                                                                    // optDouble returns NaN when "rank" is missing, and
                                                                                    // the value is narrowed to float.
                                                                                    topPoi.setRank((float)item.optDouble("rank"));

																					JSONObject profileJson = item.optJSONObject("profile");
																					if (null != profileJson) {
																						topPoi.setSummary(profileJson.optString("content"));
																					}
																					JSONArray poiPhotosJson = item.optJSONArray("poiPhotos");
																					if (null != poiPhotosJson) {
																						List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
																						// getJSONObject throws on a non-object entry, which
																						// is caught below and turns the whole load into
																						// LOAD_FAIL.
																						for (int k = 0; k < poiPhotosJson.length(); k++) {
																							JSONObject photoJson = poiPhotosJson.getJSONObject(k);
																							PhotoInfo photoinfo = new PhotoInfo();
																							photoinfo.setPhotoId(photoJson.optLong("photoId"));
																							photoinfo.setThumUrl(photoJson.optString("thumUrl"));
																							photoinfo.setUrl(photoJson.optString("url"));
																							photoinfo.setVideoUrl(photoJson.optString("videoUrl"));
																							photos.add(photoinfo);
																						}
																						topPoi.setPhoto(photos);
																					}
																					break;
																				}
																			}
																		}
																	}
																	// Sent even when no stats entry matched a follower,
																	// so the list still shows with default counts.
																	mHandler.sendEmptyMessage(INIT_DATA);

																} catch (JSONException e) {
																	e.printStackTrace();
																	mHandler.sendEmptyMessage(LOAD_FAIL);
																}
															} else {
																mHandler.sendEmptyMessage(LOAD_FAIL);
															}

														}

														@Override
														public void onFailure(HttpException error, String msg) {
															mHandler.sendEmptyMessage(LOAD_FAIL);
														}
													});
												}
											}).start();
										}
									});
								}
							} else {
								mHandler.sendEmptyMessage(NO_DATA);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(LOAD_FAIL);
						}
					} else {
						mHandler.sendEmptyMessage(LOAD_FAIL);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendEmptyMessage(LOAD_FAIL);
				}
			});
		} else {
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mProgBar.setVisibility(View.GONE);
		}
	}

	private String searchKey;

	/**
	 * Only stores the key; unlike filter, it does not change the list.
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/**
	 * Case-insensitive substring match on nickname over defaultList, keeping its name order; for
	 * example, the key "an" keeps "Anna" and "Dan". Null or empty nicknames never match, and an
	 * empty key restores the full list.
	 */
	public void filter(String searchKey) {
		this.searchKey = searchKey;
		if (null != defaultList && defaultList.size() >= 1) {
			if (TextUtils.isEmpty(searchKey)) {
				noResultView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mProgBar.setVisibility(View.GONE);
				mAdapter.setDatas(defaultList);
				return;
			}
			List<FollowerBean> newDefaultList = new ArrayList<FollowerBean>();
			int size = defaultList.size();

			for (int i = 0; i < size; i++) {
				FollowerBean follower = defaultList.get(i);
				String followerName = follower.getNickName();
				if (!TextUtils.isEmpty(followerName) && followerName.toLowerCase().contains(searchKey.toLowerCase())) {
					newDefaultList.add(follower);
				}
				mAdapter.setDatas(newDefaultList);
				if(newDefaultList.size()==0){
					noResultView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mProgBar.setVisibility(View.GONE);
				}else{
					noResultView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mProgBar.setVisibility(View.GONE);
				}
			}
		} else {
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mProgBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The database read runs off the UI thread, and the result reaches the views through
	 * INIT_LOCAL.
	 */
	private void getLocalList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				localList = MatchOperDb.getInstance().getMatchList();
				mHandler.sendEmptyMessage(INIT_LOCAL);
			}
		}).start();
	}

	private boolean isVisibleToUser;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
		if (isToRefresh && isVisibleToUser) {
			sortData(preSortPosition);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
    /**
     * The position codes are 0 distance to map centre, 1 newest update, 2 likes, 3 reads, 4 rank
     * and 5 name. A hidden fragment only records the request, and an unknown code just resets the
     * adapter data.
     */
    public void sortData(int position) {
    	preSortPosition = position;
		if (!isVisibleToUser) {
			isToRefresh = true;
			return;
		}
		switch (position) {
		case 0:
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {

                @Override
                public int compare(FollowerBean lhs, FollowerBean rhs) {
                    MPoint mPoint1 = MathLib.LatLon2Mercat(lhs.getLat(), lhs.getLng());
                    MPoint mPoint2 = MathLib.LatLon2Mercat(rhs.getLat(), rhs.getLng());
                    // Distances come from SearchLogic as ints, and the comparator orders them from
                    // nearest to farthest.
                    int sortUser1 = SearchLogic.getInstance().toCenterDis(mPoint1.x, mPoint1.y);
                    int sortUser2 = SearchLogic.getInstance().toCenterDis(mPoint2.x, mPoint2.y);
                    return sortUser1 - sortUser2;
                }
            });
			break;
		case 1:
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					// Three-way comparison gives newest first; for example, update times 200 and
					// 100 place 200 first.
					if (rhs.getUpdateTime() > lhs.getUpdateTime())
						return 1;
					else if (rhs.getUpdateTime() == lhs.getUpdateTime())
						return 0;
					else
						return -1;
				}
			});
			break;

		case 2:
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {

				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return rhs.getLikeNum() - lhs.getLikeNum();
				}
			});
			break;
		case 3:
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;

			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return rhs.getReadNum() - lhs.getReadNum();
				}
			});
			mAdapter.setDatas(mFollowerList);
			break;
		case 4:
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;

            Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                @Override
                public int compare(FollowerBean lhs, FollowerBean rhs) {
                    // Double.compare with the arguments swapped gives highest rank first.
                    return Double.compare(rhs.getRank(), lhs.getRank());
                }
            });
			break;
		case 5:
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return Tools.getPinYin(lhs.getNickName()).toLowerCase().compareTo(Tools.getPinYin(rhs.getNickName()).toLowerCase());
				}
			});
			break;
		default:
			break;
		}

		mAdapter.setDatas(mFollowerList);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mFollowerList!=null) {
					mFollowerList.clear();
				}
				defaultList.clear();
				initData();
			}
		}, 500);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_my_page) {
			Intent intent=new Intent(mActivity,MapActivity.class);
			startActivity(intent);
		} else if (id == com.login.R.id.layout_sort) {
			if (null == sortPopWindow) {
				sortPopWindow();
			} else {
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
			}
		}
	}
	
	private PopupWindow sortPopWindow;
	private TypedArray typedArray;
	/**
	 * Set in sortPopWindow to 50dp in pixels and reused as the vertical offset each time the popup
	 * is shown again.
	 */
	private int bottom;

	@Override
	public void onDestroy() {
		super.onDestroy();
		typedArray.recycle();
	}

	/**
	 * Builds and shows the popup in one step. Width is 160dp; in landscape the height is the
	 * screen height minus the 50dp offset minus 60 px, for example 1080 − 150 − 60 = 870 at 3x
	 * density.
	 */
	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.sort_snapshot_dialog_layout, null);
		bottom = Tools.dip2px(getActivity(), 50);
		sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			sortPopWindow.setHeight(Tools.getScreenHeight(getActivity())-bottom-60);
		} else {
			sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT); 
		}

		// A focusable popup with a background and outside touches enabled is dismissed by a tap
		// outside it, which fires the dismiss listener below.
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(com.login.R.drawable.bg_transparent_pic));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		sortPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});

		// All six options share sortListener, which tells them apart by view id in setSort.
		view.findViewById(R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_recent).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_like).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_view).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_rank).setOnClickListener(sortListener);
		View nameSort = view.findViewById(R.id.ll_name);
		nameSort.setOnClickListener(sortListener);
		nameSort.setVisibility(View.VISIBLE);


		nearbyTv = (TextView) view.findViewById(R.id.nearbyTv);
		recentTv = (TextView) view.findViewById(R.id.recentTv);
		likeTv = (TextView) view.findViewById(R.id.likeTv);
		viewTv = (TextView) view.findViewById(R.id.viewTv);
		rankTv = (TextView) view.findViewById(R.id.rankTv);
		nameTv = (TextView) view.findViewById(R.id.nameTv);

		// The name option starts highlighted with highlight_color, the same colour
		// sortListener applies to the chosen option.
		nameTv.setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));

	}

	/**
	 * setSort first resets the old option to the normal colour, then this highlights the option
	 * that preSortPosition now holds, so only one stays highlighted.
	 */
	private OnClickListener sortListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			sortPopWindow.dismiss();
			setSort(v.getId());
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
			switch (preSortPosition) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Starts at 5 (name), matching defaultList's order and the option first highlighted in the
	 * popup.
	 */
	private int preSortPosition=5;
	
	/**
	 * Choosing the current option returns early. Otherwise preSortPosition is updated before the
	 * empty check, so on an empty list the highlight still moves but nothing is sorted.
	 */
	private void setSort(int id) {
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
		if (id  == R.id.ll_nearby) {
			if( preSortPosition == 0){
				return;
			}
			preSortPosition = 0;
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;
			
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					MPoint mPoint1 = MathLib.LatLon2Mercat(lhs.getLat(), lhs.getLng());
					MPoint mPoint2 = MathLib.LatLon2Mercat(rhs.getLat(), rhs.getLng());
					int sortUser1 = SearchLogic.getInstance().toCenterDis(mPoint1.x, mPoint1.y);
					int sortUser2 = SearchLogic.getInstance().toCenterDis(mPoint2.x, mPoint2.y);
					return sortUser1 - sortUser2;
				}
			});
			mAdapter.setDatas(mFollowerList);
		}else if(id  == R.id.ll_recent){
			if( preSortPosition == 1){
				return;
			}
			preSortPosition = 1;
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					if (rhs.getUpdateTime() > lhs.getUpdateTime())
						return 1;
					else if (rhs.getUpdateTime() == lhs.getUpdateTime())
						return 0;
					else
						return -1;
				}
			});
			mAdapter.setDatas(mFollowerList);
		}else
			if(id  == R.id.ll_like){
				if( preSortPosition == 2){
					return;
				}
				preSortPosition = 2;
				if (null == mFollowerList || mFollowerList.size() == 0)
					return;
				Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
					@Override
					public int compare(FollowerBean lhs, FollowerBean rhs) {
						return rhs.getLikeNum() - lhs.getLikeNum();
					}
				});
				mAdapter.setDatas(mFollowerList);
		} else if(id  == R.id.ll_view){
			if( preSortPosition == 3){
				return;
			}
			preSortPosition = 3;
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return rhs.getReadNum() - lhs.getReadNum();
				}
			});
			mAdapter.setDatas(mFollowerList);
		}else if(id  == R.id.ll_rank){
			if( preSortPosition == 4){
				return;
			}
			preSortPosition = 4;
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;
            Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                @Override
                public int compare(FollowerBean lhs, FollowerBean rhs) {
                    return Double.compare(rhs.getRank(), lhs.getRank());
                }
            });
			mAdapter.setDatas(mFollowerList);
		}else if( id == R.id.ll_name){
			if( preSortPosition == 5){
				return;
			}
			preSortPosition = 5;
			if (null == mFollowerList || mFollowerList.size() == 0)
				return;
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return Tools.getPinYin(lhs.getNickName()).toLowerCase().compareTo(Tools.getPinYin(rhs.getNickName()).toLowerCase());
				}
			});
			mAdapter.setDatas(mFollowerList);
		}
	}

	/**
	 * Returns null for codes outside 0–5; the text views themselves stay null until sortPopWindow
	 * has run.
	 */
	private TextView getTextViewByPosition(int position) {
		switch (position) {
		case 0:
			return nearbyTv;
		case 1:
			return recentTv;
		case 2:
			return likeTv;
		case 3:
			return viewTv;
		case 4:
			return rankTv;
		case 5:
			return nameTv;
		default:
			break;
		}
		return null;
	}
	/**
	 * Set when sortData is called while the fragment is hidden, and read in setUserVisibleHint.
	 */
	private boolean isToRefresh=false;
	private TextView likeTv;;
	private TextView nameTv;;
	private TextView viewTv;
	private TextView recentTv;
	private TextView nearbyTv;
	private TextView rankTv;

}
