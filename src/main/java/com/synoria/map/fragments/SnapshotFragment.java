/*
 * Shows a pull-up list of snapshot photos near the current map position. The first load asks
 * CTopWnd for photo ids around the position using the stored range and loadCount. A second worker
 * thread sends those ids as JSON through DirectSocketFunction and turns the reply's "infor" array
 * into OnlinePhotoBean rows. Worker threads report only through message codes on mHandler, which
 * switches between the progress, empty, failure and list views and feeds the adapter. Each pull-up
 * repeats the id query from the range and loadCount left by the previous call, and only ids
 * missing from lastIdsList are fetched and appended.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.synoria.bean.PhotoIdPosBean;
import com.synoria.bean.PhotoIdWithRangeBean;
import com.synoria.map.adapters.OnlinePhotoAdapter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.OnlinePhotoBean;
import com.synoria.map.logics.BoobuzLogic;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's refresh listener, but only pull-up does any work because the list
 * is set to pull-up mode.
 */
public class SnapshotFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView refreshListView;
	private OnlinePhotoAdapter onlineAdapter;
	/**
	 * Backing list handed to the adapter when it is built; rows arrive through the adapter's
	 * addDatas rather than by writing here.
	 */
	private List<OnlinePhotoBean> mList = new ArrayList<OnlinePhotoBean>();
	/**
	 * Every id already requested, from the first load and from each load-more. Load-more compares
	 * against it so that a repeated id query yields only unseen photos.
	 */
	private List<Long> lastIdsList = new ArrayList<Long>();
	/**
	 * Scratch list that is cleared and refilled on every load-more run.
	 */
	private List<Long> newIdsList = new ArrayList<Long>();
	/**
	 * Message codes handled by mHandler; the codes from 201 up carry a PhotoIdPosBean array in
	 * msg.obj.
	 */
	private final int INIT_SNAPSHOT = 201;
	private final int INIT_MORE_SNAPSHOT = 202;
	private long initTime = System.currentTimeMillis();
	/**
	 * Written by the initSnapshot worker thread before it sends INIT_ONLINE_DATA, and read by the
	 * handler when that message arrives.
	 */
	private List<OnlinePhotoBean> onlineList;
	private final int INIT_ONLINE_DATA = 1;
	private final int NO_ONLINE_DATA = 2;
	private final int LOAD_MORE_ONLINE_DATA = 3;
	private final int NO_MORE_ONLINE_DATA = 4;
	private final int LOAD_FAIL = 6;
	private final int LOAD_MORE_DATA_FAIL = 5;
	private final int SHOW_TOAST = 7;
	private ProgressBar progView;
	private Activity mActivity;
	/**
	 * loadCount and range form the cursor for GetSnapPhotoAroundV2. Both start at 0, each
	 * successful query overwrites them with the returned nCount and nRange, and a retry resets
	 * them.
	 */
	private int loadCount;
	private int range;
	/**
	 * Filled by initMoreSnapshot before LOAD_MORE_ONLINE_DATA is sent, then consumed by the
	 * handler.
	 */
	private List<OnlinePhotoBean> loadMoreList;
	private View noResultView;
	private View loadFailView;
	/**
	 * Fallback summary for photos whose summary is empty. It is set in onActivityCreated before
	 * the first load starts.
	 */
	private String onlineName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.photo_nearby_fragment, container, false);
		noResultView = view.findViewById(R.id.no_result_view);
		progView = (ProgressBar) view.findViewById(R.id.progress_img);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.photo_refresh_list);
		refreshListView.setOnRefreshListener(this);
		// Pull-up only, so onPullDownToRefresh is never triggered and stays empty.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// The arguments (false, true) select only the end loading layout, the footer shown while
		// pulling up.
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getContext().getString(R.string.sPushToRefresh));
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		loadFailView = view.findViewById(R.id.layout_fail);
		loadFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFailView.setVisibility(View.GONE);
				progView.setVisibility(View.VISIBLE);
				// Retry restarts the first load from the initial range and loadCount.
				range = 0;
				loadCount = 0;
				getSnapshotOnlineData();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onlineName = getString(R.string.sSnapShot);
		// The adapter must exist before any load starts, because the handler adds rows to it.
		onlineAdapter = new OnlinePhotoAdapter(mActivity, mList);
		refreshListView.setAdapter(onlineAdapter);
		getSnapshotOnlineData();
	}
	
	private void getSnapshotOnlineData() {
		new Thread(){
			
			public void run() {
				// Runs off the UI thread; both CTopWnd calls happen here.
				MPoint mpoint = CTopWnd.GetPosition();
				PhotoIdWithRangeBean photoIdwithRangeBean = CTopWnd.GetSnapPhotoAroundV2(mpoint.x, mpoint.y, range, loadCount);
				if(photoIdwithRangeBean != null){
					// Storing the returned cursor lets the next pull-up continue from where this
					// query stopped.
					loadCount = photoIdwithRangeBean.nCount;
					range = photoIdwithRangeBean.nRange;
					final PhotoIdPosBean[] nSnapPhotoIds = photoIdwithRangeBean.photoIds;
					if(nSnapPhotoIds != null && nSnapPhotoIds.length > 0){
						// ProcessSnapPhoto runs on zorroHandler before the ids are passed to
						// mHandler. This keeps the processing ahead of the row lookup.
						CommonApplication.zorroHandler.post(new Runnable() {
							
							@Override
							public void run() {
								CTopWnd.ProcessSnapPhoto();
								Message message = mHandler.obtainMessage();
								message.what = INIT_SNAPSHOT;
								message.obj = nSnapPhotoIds;
								mHandler.sendMessage(message);
							}
						});
					}else{
						// An answer with no ids shows the empty view. A null answer (below) shows
						// the tappable failure view instead.
						mHandler.sendEmptyMessage(NO_ONLINE_DATA);
					}
				}else{
					mHandler.sendEmptyMessage(LOAD_FAIL);
				}

			};
		}.start();
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_SNAPSHOT:
				final PhotoIdPosBean[] nSnapPhotoIds = (PhotoIdPosBean[]) msg.obj;
				initSnapshot(nSnapPhotoIds);
				break;
			case INIT_MORE_SNAPSHOT:
				PhotoIdPosBean[] photoIdPosBeans = (PhotoIdPosBean[]) msg.obj;
				initMoreSnapshot(photoIdPosBeans);
				break;
			case INIT_ONLINE_DATA:
				loadFailView.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				// Rows sorted in initSnapshot with sortSnapPhoto are sorted again here with
				// sortOnlineSnap before they reach the adapter.
				BoobuzLogic.getInstance().sortOnlineSnap(onlineList);
				onlineAdapter.addDatas(onlineList, false);
				refreshListView.setVisibility(View.VISIBLE);
				progView.setVisibility(View.GONE);
				break;
			case NO_ONLINE_DATA:
				loadFailView.setVisibility(View.GONE);
				progView.setVisibility(View.GONE);
				noResultView.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
				break;
			// Each load-more outcome calls onRefreshComplete so the footer spinner stops, whether
			// rows arrived or not.
			case LOAD_MORE_ONLINE_DATA:
				BoobuzLogic.getInstance().sortOnlineSnap(loadMoreList);
				onlineAdapter.addDatas(loadMoreList, true);
				refreshListView.onRefreshComplete();
				break;
			case NO_MORE_ONLINE_DATA:
				refreshListView.onRefreshComplete();
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sNoMoreData, Toast.LENGTH_SHORT).show();
				break;
			case LOAD_MORE_DATA_FAIL:
				refreshListView.onRefreshComplete();
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sLoadFailed, Toast.LENGTH_SHORT).show();
				break;
			case LOAD_FAIL:
				progView.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.GONE);
				// The failure view's click listener in onCreateView restarts the first load.
				loadFailView.setVisibility(View.VISIBLE);
				break;
			case SHOW_TOAST:
				Toast.makeText(SynoriaApplication.getInstance(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	/**
	 * Network work for the first load, on its own thread. It ends by sending exactly one of
	 * INIT_ONLINE_DATA, NO_ONLINE_DATA or LOAD_FAIL.
	 */
	private void initSnapshot(final PhotoIdPosBean[] nSnapPhotoIds) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				BoobuzParameter param = new BoobuzParameter();
				param.setUserId(SettingUtil.getInstance().getUserId());
				List<BoobuzParamInfo> ids = new ArrayList<BoobuzParamInfo>();
				for(int i=0;i<nSnapPhotoIds.length;i++){
					// Every first-load id is marked as seen here, so a later pull-up that returns
					// the same ids asks for none of them again.
					lastIdsList.add(nSnapPhotoIds[i].m_lWazeObjId);
					BoobuzParamInfo paramInfo = new BoobuzParamInfo();
					paramInfo.setPoiId(nSnapPhotoIds[i].m_lWazeObjId);
					paramInfo.setPoiResourceType(2);
					ids.add(paramInfo);
				}
				param.setIdArray(ids);
				Gson gson = new Gson();
				String idsJsonStr = gson.toJson(param);
				// A null reply and an unparsable reply both end in LOAD_FAIL. A missing or empty
				// "infor" array ends in NO_ONLINE_DATA.
				String infoResult = CTopWnd.DirectSocketFunction(19, idsJsonStr);
				if(infoResult != null){
					try {
						JSONObject jsonObj = new JSONObject(infoResult);
						JSONArray infoArrs = jsonObj.optJSONArray("infor");
						if(infoArrs != null && infoArrs.length()>0){
							onlineList = new ArrayList<OnlinePhotoBean>();
							onlineList = gson.fromJson(infoArrs.toString(), new TypeToken<List<OnlinePhotoBean>>() {}.getType());
							for(int i=0;i<onlineList.size();i++){
								OnlinePhotoBean onlineBean = onlineList.get(i);
								// Any empty summary takes the localized snapshot name.
								if(TextUtils.isEmpty(onlineBean.getSummary())){
									onlineBean.setSummary(onlineName);
								}
								onlineBean.setPoiType(174);
								// Position is copied from the id bean whose id equals the row's
								// poi id. A row with no matching bean keeps the coordinates the
								// JSON gave it.
								for(PhotoIdPosBean photoBean : nSnapPhotoIds){
									if(photoBean.m_lWazeObjId == onlineBean.getPoiId()){
										onlineBean.setX(photoBean.m_fPtX);
										onlineBean.setY(photoBean.m_fPtY);
										break;
									}
								}
								// The poi id is swapped for the CTopWnd id only after the
								// coordinate match above, because that match compares against the
								// id the server returned.
								onlineBean.setPoiId(CTopWnd.GetPoiIdByOnLineId(onlineBean.getPoiId()) );
							}
							BoobuzLogic.getInstance().sortSnapPhoto(onlineList);
							mHandler.sendEmptyMessage(INIT_ONLINE_DATA);
						}else{
							mHandler.sendEmptyMessage(NO_ONLINE_DATA);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(LOAD_FAIL);
					}
				}else{
					mHandler.sendEmptyMessage(LOAD_FAIL);
				}
			}

			
		}.start();
		
	}
	
	
	private void loadMoreSnapOnlineData(){
		// Stops paging at a range of 20000 without querying. For example, if the last call
		// returned nRange 20000, the next pull-up reports no more data at once.
		if(range >= 20000){
			mHandler.sendEmptyMessage(NO_MORE_ONLINE_DATA);
		}else{
			new Thread(){
				@Override
				public void run() {
					MPoint mpoint = CTopWnd.GetPosition();
					// Reuses the range and loadCount stored by the previous successful query.
					PhotoIdWithRangeBean photoIdwithRangeBean = CTopWnd.GetSnapPhotoAroundV2(mpoint.x, mpoint.y, range, loadCount);
					if(photoIdwithRangeBean != null){
						loadCount = photoIdwithRangeBean.nCount;
						range = photoIdwithRangeBean.nRange;
						final PhotoIdPosBean[] nSnapPhotoIds = photoIdwithRangeBean.photoIds;
						if(nSnapPhotoIds != null && nSnapPhotoIds.length > 0){
							CommonApplication.zorroHandler.post(new Runnable() {
								
								@Override
								public void run() {
									CTopWnd.ProcessSnapPhoto();
									Message message = mHandler.obtainMessage();
									message.what = INIT_MORE_SNAPSHOT;
									message.obj = nSnapPhotoIds;
									mHandler.sendMessage(message);
								}
							});
						}else{
							mHandler.sendEmptyMessage(NO_MORE_ONLINE_DATA);
						} 
					}else{
						// A null query result leaves range and loadCount unchanged, so the next
						// pull-up repeats the same query.
						mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
					}
				}
			}.start();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The load-more starts one second later on mHandler's thread, which then spawns the worker
		// or sends the no-more message itself.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadMoreSnapOnlineData();
			}
		}, 1000);
	}

	/**
	 * Load-more counterpart of initSnapshot. It requests only ids missing from lastIdsList and
	 * ends by sending LOAD_MORE_ONLINE_DATA, NO_MORE_ONLINE_DATA or LOAD_MORE_DATA_FAIL.
	 */
	private void initMoreSnapshot(final PhotoIdPosBean[] nSnapPhotoIds) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				BoobuzParameter param = new BoobuzParameter();
				param.setUserId(SettingUtil.getInstance().getUserId());
				newIdsList.clear();
				for(int i=0;i<nSnapPhotoIds.length;i++){
					newIdsList.add(nSnapPhotoIds[i].m_lWazeObjId);
				}
				List<Long> diffIdsList = BoobuzLogic.getInstance().getDiffIds(lastIdsList, newIdsList);
				// A null or empty difference means every returned id was already shown, so nothing
				// is requested.
				if(diffIdsList == null || diffIdsList.size() <= 0){
					mHandler.sendEmptyMessage(NO_MORE_ONLINE_DATA);
					return;
				}
				// Beans for the new ids only. Coordinates below are matched against this list, not
				// the full array.
				List<PhotoIdPosBean> newSnapPhotoIds = BoobuzLogic.getInstance().getDiffPhotoIdsBeans(diffIdsList,nSnapPhotoIds);
				// New ids are marked as seen before the request is sent. A request that gets no
				// answer unmarks them, so a later pull-up can fetch them again.
				lastIdsList.addAll(diffIdsList);
				int size = diffIdsList.size();
				List<BoobuzParamInfo> paramIds = new ArrayList<BoobuzParamInfo>();
				// The request carries only the unseen ids, in the order getDiffIds returned them.
				for(int j=0;j<size;j++){
					BoobuzParamInfo paramInfo = new BoobuzParamInfo();
					paramInfo.setPoiId(diffIdsList.get(j));
					paramInfo.setPoiResourceType(2);
					paramIds.add(paramInfo);
				}
				param.setIdArray(paramIds);
				Gson gson = new Gson();
				String idsJsonStr = gson.toJson(param);
				String infoResult = CTopWnd.DirectSocketFunction(19, idsJsonStr);
				if(infoResult != null){
					try {
						JSONObject jsonObj = new JSONObject(infoResult);
						JSONArray infoArrs = jsonObj.optJSONArray("infor");
						if(infoArrs != null && infoArrs.length()>0){
							loadMoreList = gson.fromJson(infoArrs.toString(), new TypeToken<List<OnlinePhotoBean>>() {}.getType());
							int loadSize = loadMoreList.size();
							for(int i=0;i<loadSize;i++){
								OnlinePhotoBean onlineBean = loadMoreList.get(i);
								if(TextUtils.isEmpty(onlineBean.getSummary())){
									onlineBean.setSummary(onlineName);
								}
								onlineBean.setPoiType(174);
								// Linear search per row; a row with no matching id keeps its JSON
								// coordinates.
								int newLen = newSnapPhotoIds.size();
								for(int j=0;j<newLen;j++){
									PhotoIdPosBean photoBean = newSnapPhotoIds.get(j);
									if(photoBean.m_lWazeObjId == onlineBean.getPoiId()){
										onlineBean.setX(photoBean.m_fPtX);
										onlineBean.setY(photoBean.m_fPtY);
										break;
									}
								}
								// As in the first load, the id swap must follow the coordinate
								// match.
								onlineBean.setPoiId(CTopWnd.GetPoiIdByOnLineId(onlineBean.getPoiId()) );
							}
							BoobuzLogic.getInstance().sortSnapPhoto(loadMoreList);
							mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
						}else{
							mHandler.sendEmptyMessage(NO_MORE_ONLINE_DATA);
						}
					} catch (JSONException e) {
						// On a parse failure the ids stay in lastIdsList.
						mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
						e.printStackTrace();
					}
				}else{
					lastIdsList.removeAll(diffIdsList);
					mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
				}
			}

			
		}.start();
		
	}
	
}
