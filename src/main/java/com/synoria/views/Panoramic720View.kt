/*
 * Shows a horizontal, snapping strip of 720° panorama items near the map's current position and
 * keeps the map in step with the chosen item. initData reads the map position from CTopWnd. It
 * reuses the loaded list when the last fetch point is no more than 5000 away, and otherwise
 * get720Data fetches items through OnlineMapLogic, parses them into StreetScapeBean objects and
 * passes them to the adapter. When a scroll settles, the snapped item's x/y is posted to
 * zorroHandler to move and refresh the map, and tapping an item opens jsWebActivity on a panorama
 * URL. goStreetScape fetches items for an InfoBarItem and opens NewStreetScape720Activity instead.
 */
package com.synoria.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.common.CommonApplication
import com.common.jnibean.MPoint
import com.common.utils.MathLib
import com.synoria.CTopWnd
import com.synoria.map.NewStreetScape720Activity
import com.synoria.map.adapters.PanoramicAdapter
import com.synoria.map.bean.InfoBarItem
import com.synoria.map.bean.StreetScapeBean
import com.synoria.map.jsbridge.jsWebActivity
import com.synoria.map.logics.DialogShowLogic
import com.synoria.map.logics.MapLogic
import com.synoria.utils.Debuglog
import com.synoria.utils.SettingUtil
import com.synoria.utils.Tools
import com.synoria.worldlist.R
import com.dorlanor.OnlineMapLogic

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Panoramic720View : LinearLayout {
    private lateinit var mContext: Context
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mInflater: LayoutInflater
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var panoramicAdapter: PanoramicAdapter
    /**
     * The list behind the strip; the click and scroll listeners read this field when they run, so
     * once get720Data assigns a new list they index that one.
     */
    private lateinit var streetScapeBeans: ArrayList<StreetScapeBean>
    private lateinit var snapHelper: LinearSnapHelper
    /**
     * Where the last fetch was made; it stays null until get720Data first runs and is the
     * reference point for the 5000 distance check in initData.
     */
    private var lastPoint: MPoint? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Every constructor calls this, and it must run before any other member is used because the
     * fields are lateinit.
     */
    private fun initView(context: Context) {
        mContext = context
        mInflater = LayoutInflater.from(context)
        // The layout is inflated without attaching and then added by hand, so the RecyclerView
        // becomes this layout's only child.
        mRecyclerView = mInflater.inflate(R.layout.panoramic_720_view, this, false) as RecyclerView
        addView(mRecyclerView)
        linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = linearLayoutManager
        streetScapeBeans = ArrayList()
        panoramicAdapter = PanoramicAdapter(context, streetScapeBeans)
        mRecyclerView.adapter = panoramicAdapter
        // The snap helper settles each fling with one item snapped into place, and the idle
        // handler below reads that item back.
        snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(mRecyclerView)
        panoramicAdapter.setOnRecyclerViewItemClickListener(object : PanoramicAdapter.OnRecyclerViewItemClickListener {
            override fun onItemClick(position: Int) {
                //点击进入全景
                val latLng = MathLib.Mercat2LatLon(streetScapeBeans[position].x.toFloat(), streetScapeBeans[position].y.toFloat())
                val intent = Intent(mContext, jsWebActivity::class.java)
                intent.putExtra("isTitle", true)
                // The panorama id always comes from idZh, whatever the language setting.
                val url = "panorama720?lon=" + latLng.dlng + "&lat=" + latLng.dlat + "&isWxapp=true&idZh=" + streetScapeBeans[position].idZh
                intent.putExtra("url", url)
                mContext.startActivity(intent)

            }
        })
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Debuglog.i("recScroll", "addOnScrollListener stat=" + newState)
                //这里的逻辑是滑动状态改变的时候,停下来定位到底部图片的位置
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val view = snapHelper.findSnapView(linearLayoutManager)
                    val position: Int = linearLayoutManager.getPosition(view!!)
                    // The adapter is told which item is selected before the map update, which only
                    // runs later on the handler.
                    panoramicAdapter.setCurrSelectPos(position)
                    // The map update is posted to zorroHandler and runs after this callback
                    // returns; position is captured now.
                    CommonApplication.zorroHandler.post {
                        //设置全景图位置
                        val streetScapeBeansTemp = streetScapeBeans
                        val streetScapeBean = streetScapeBeansTemp[position]
                        CTopWnd.SetPosition(streetScapeBean.x.toFloat(), streetScapeBean.y.toFloat())
                        //更新地图
                        MapLogic.refreshMap()
                    }
                    Debuglog.i("recScroll", "addOnScrollListener currentPosition=$position")
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Debuglog.i("recScroll", "onScrolled dx=$dx")
            }
        })
    }
    /**
     * initData reports back through callback: true when cached items are reused, and for a fresh
     * fetch whatever get720Data reports.
     */
    public fun initData(callback:InitDataCallback){
        val position: MPoint = CTopWnd.GetPosition()
        if (lastPoint != null && streetScapeBeans != null && streetScapeBeans.size > 0) {
            val dist = Tools.CalMeterDist(lastPoint!!.x, lastPoint!!.y,
                    position.x, position.y)
            // Example: if the last fetch point is 3000 from the current position, the cached list
            // is reused and reset to item 0; if it is 6000, the list is fetched again.
            if (dist > 5000) {
                //距离超过 5KM 重新获取 720 数据
                get720Data(position,callback)
            } else {
                mRecyclerView.visibility = View.VISIBLE
                mRecyclerView.scrollToPosition(0)
                panoramicAdapter.setCurrSelectPos(0)
                CommonApplication.zorroHandler.post {
                    val streetScapeBean = streetScapeBeans[0]
                    CTopWnd.SetPosition(streetScapeBean.x.toFloat(), streetScapeBean.y.toFloat())
                    //更新地图
                    MapLogic.refreshMap()
                }
                // The callback fires straight away, while the map move to item 0 is still waiting
                // on the handler.
                callback.initDataFinish(true)
            }
        } else {
            //联网获取全景图
            get720Data(position,callback)
        }
    }

    /**
     * 设置全景图是否显示
     */
    public fun setIsShow(isShow: Boolean) {
        // GONE also removes the strip from layout, while VISIBLE restores it; isShow reports only
        // the VISIBLE case.
        if (isShow) {
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否正在显示全景图
     */
    public fun isShow(): Boolean {
        return mRecyclerView.visibility == View.VISIBLE;
    }

    /**
     * lastPoint is recorded before the request, so a failed or empty fetch still becomes the
     * reference point; initData still fetches again while the list is empty.
     */
    private fun get720Data(position: MPoint, callback: InitDataCallback) {
        lastPoint = position
        var lanLng: com.synoria.bean.LatLngPoint = com.synoria.utils.MathLib.Mercat2LatLon(position)
        // The progress dialog stays up until onSuccess or onFailure dismisses it.
        DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), false);
        OnlineMapLogic.getSearchByPoly(lanLng.dlng, lanLng.dlat, object : OnlineMapLogic.OnlineMapCallback {
            override fun onSuccess(result: Any, isSuccess: Boolean) {
                // The dialog is dismissed first, even when isSuccess is false.
                DialogShowLogic.dimissDialog()

                if (isSuccess) {
                    try {
                        val json = result as String
                        Debuglog.i("kotlin", "result=" + json)
                        val jsonObject = JSONObject(json)
                        val obj = jsonObject.optJSONObject("obj")
                        if (obj != null) {
                            val jsonObject1 = obj.optJSONObject("realpic")
                            if (null != jsonObject1) {
                                val jsonArray = jsonObject1.optJSONArray("item")
                                if (null != jsonArray && jsonArray.length() > 0) {
                                    // A new list replaces the field here, and the adapter gets it
                                    // through setData further down.
                                    streetScapeBeans = ArrayList()
                                    val length = jsonArray.length()
                                    for (i in 0 until length) {
                                        Debuglog.i("kotlin", "result for=" + i)
                                        val streetScapeBean = StreetScapeBean()
                                        val jsonObject2 = jsonArray[i] as JSONObject
                                        // Language 0 takes the Chinese item name; any other value
                                        // takes the English one.
                                        if (SettingUtil.getInstance().language == 0) {
                                            streetScapeBean.name = jsonObject2.optString("itemNameZh")
                                        } else {
                                            streetScapeBean.name = jsonObject2.optString("itemNameEn")
                                        }
                                        streetScapeBean.thumb = jsonObject2.optString("url")
                                        streetScapeBean.url = jsonObject2.optString("url1")
                                        streetScapeBean.dataUrl = jsonObject2.optString("dataUrl")
                                        // optLong gives 0 for a missing or non-numeric coordinate,
                                        // which would place the map at 0,0.
                                        streetScapeBean.x = jsonObject2.optLong("x")
                                        streetScapeBean.y = jsonObject2.optLong("y")
                                        streetScapeBean.idZh = jsonObject2.optString("idZh")
                                        streetScapeBean.idEn = jsonObject2.optString("idEn")
                                        streetScapeBean.idFr = jsonObject2.optString("idFr")
                                        streetScapeBeans.add(streetScapeBean)
                                    }
                                    if (streetScapeBeans != null && streetScapeBeans.size > 0) {
                                        mRecyclerView.visibility = View.VISIBLE
                                        // The adapter is given the new list, since it was built
                                        // with the list from initView.
                                        panoramicAdapter.setData(streetScapeBeans!!)
                                        mRecyclerView.scrollToPosition(0)
                                        panoramicAdapter.setCurrSelectPos(0)
                                        // initDataFinish is called with true here and with false on
                                        // a request failure. An empty item array or a parse error
                                        // leaves the callback uncalled.
                                        callback.initDataFinish(true)
                                        // As in initData, a fresh list moves the map to the first
                                        // item after the callback has fired.
                                        CommonApplication.zorroHandler.post {
                                            val streetScapeBean = streetScapeBeans[0]
                                            CTopWnd.SetPosition(streetScapeBean.x.toFloat(), streetScapeBean.y.toFloat())
                                            //更新地图
                                            MapLogic.refreshMap()
                                        }
                                    }
                                }
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            // On a failed request initDataFinish receives false, and the dialog is closed first.
            override fun onFailure(ex: Exception, error: String) {
                Debuglog.i("kotlin", "result faild=$error")
                DialogShowLogic.dimissDialog()
                callback.initDataFinish(false)
            }
        })
    }

    /**
     * Implemented by the caller of initData; isHasData tells it whether items were shown.
     */
    public interface InitDataCallback {
        fun initDataFinish(isHasData:Boolean)
    }
    /**
     * A null curData does nothing: no dialog and no request.
     */
    public fun goStreetScape(curData: InfoBarItem?) {
        if (null != curData) {
            DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), false);
            // The lookup uses the item's static name and coordinates; the result goes to a new
            // screen and never to this strip.
            OnlineMapLogic.getRealpicByPositionNames(curData.m_sStaticName, curData.m_fx, curData.m_fy, 1, object : OnlineMapLogic.OnlineMapCallback {
                override fun onSuccess(result: Any, isSuccess: Boolean) {
                    DialogShowLogic.dimissDialog();
                    if (isSuccess) {
                        try {
                            val jsonObject = JSONObject(result as String)
                            val obj = jsonObject.optJSONObject("obj")
                            if (null != obj) {
                                val lrealpic = obj.optJSONArray("lrealpic")
                                if (null != lrealpic && lrealpic.length() > 0) {
                                    // Only the first entry of lrealpic is used.
                                    val jsonObject1 = lrealpic[0] as JSONObject
                                    val jsonArray = jsonObject1.optJSONArray("item")
                                    if (null != jsonArray && jsonArray.length() > 0) {
                                        // This local list shadows the field, so the strip and its
                                        // listeners are left untouched.
                                        var streetScapeBeans = ArrayList<StreetScapeBean>();
                                        val length = jsonArray.length()
                                        for (i in 0 until length) {
                                            val streetScapeBean = StreetScapeBean()
                                            val jsonObject2 = jsonArray[i] as JSONObject
                                            if (SettingUtil.getInstance().language == 0) {
                                                streetScapeBean.name = jsonObject2.optString("itemNameZh")
                                            } else {
                                                streetScapeBean.name = jsonObject2.optString("itemNameEn")
                                            }
                                            streetScapeBean.thumb = jsonObject2.optString("url")
                                            streetScapeBean.url = jsonObject2.optString("url1")
                                            // dataUrl is not set on these beans; the first item's
                                            // dataUrl is passed as a separate intent extra below.
                                            streetScapeBean.x = jsonObject2.optLong("x")
                                            streetScapeBean.y = jsonObject2.optLong("y")
                                            streetScapeBean.idZh = jsonObject2.optString("idZh")
                                            streetScapeBean.idEn = jsonObject2.optString("idEn")
                                            streetScapeBean.idFr = jsonObject2.optString("idFr")
                                            streetScapeBeans.add(streetScapeBean)
                                        }
                                        if (streetScapeBeans.size > 0) {
                                            val intent = Intent(mContext, NewStreetScape720Activity::class.java)
                                            val bundle = Bundle()
                                            // The whole list goes into the Bundle as a
                                            // Serializable, so each StreetScapeBean must be
                                            // serializable when the intent is marshalled.
                                            bundle.putSerializable("streetScapeBeans", streetScapeBeans);
                                            intent.putExtras(bundle);
                                            val jsonObject2 = jsonArray[0] as JSONObject
                                            intent.putExtra("dataUrl", jsonObject2.optString("dataUrl"));
                                            intent.putExtra("shopping", true);
                                            mContext.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                // A failure only closes the dialog; the caller gets no signal and no screen opens.
                override fun onFailure(ex: Exception, error: String) {
                    DialogShowLogic.dimissDialog();
                }
            })
        }
    }
}
