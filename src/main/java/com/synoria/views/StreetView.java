/*
 * Shows a tappable street-view thumbnail with a caption, and can look up the nearest street-view
 * node for a map position. getCurrStreetInfo turns a Mercator point into latitude and longitude
 * and queries the nearest node. On a parsed reply it stores the node's id and coordinates in the
 * fields, loads its small picture, and moves the map position to the node on the shared handler.
 * setPic is a separate path that builds a thumbnail URL and a full-size URL from a name. A tap on
 * the image hands the stored id, coordinates and full-size URL to the street-view activity.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.utils.CommonSynoriaHttpUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.StreetViewActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 街边图View
 */
public class StreetView extends LinearLayout implements View.OnClickListener {
    /**
     * Node id and coordinates from the last parsed reply; they stay 0 until one arrives, and
     * onClick forwards them as they are.
     */
    private ImageView streetImg;
    private long streetId;
    private float streetx,streety;
    /**
     * Full-size picture URL, set only by setPic; onClick sends it even if setPic was never called,
     * in which case it is null.
     */
    private String imgUrl;

    public StreetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public StreetView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        // Inflated with a null parent and then added to this layout, so the street_flag_layout
        // content becomes this view's only child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.street_flag_layout, null);
        streetImg = view.findViewById(R.id.street_img);
        streetImg.setOnClickListener(this);
        TextView streetTv = view.findViewById(R.id.street_tv);
        // The caption is the resource string plus a trailing " >".
        String streetText = getResources().getString(com.login.R.string.sStreetViewFull)+" >";
        streetTv.setText(streetText);
        addView(view);
    }

    /**
     * 根据服务器返回的名字来得到图片并显示出来
     */
    public final void setPic(String name){
        String shortImg = "http://images.example:8011/WEBP/jie/Ts/%s.jpg";
        imgUrl = "http://images.example:8011/WEBP/jie/T/%s.jpg";
        // Both templates are formatted with the same name: the thumbnail URL is loaded now, and
        // the full-size URL is kept in imgUrl for the click.
        String imgier = String.format(shortImg,name);
        imgUrl = String.format(imgUrl,name);
        Glide.with(this).load(imgier).
                apply(new RequestOptions().placeholder(com.login.R.drawable.poiphoto_loading).error(com.login.R.drawable.poiphoto_loading_fail)).into(streetImg);


    }

    /**
     * 根据当前的位置来获取该位置有没有具有街边图的图片并显示出来
     * x,y 表示墨卡托坐标
     */
    public final void getCurrStreetInfo(final float x, final float y){
        // Cancels pending requests with this class's tag, the same tag the new request below uses,
        // so only the latest lookup stays in flight.
        CommonSynoriaHttpUtils.cancelTagPost(StreetView.class.getSimpleName());
        Debuglog.i("position","x="+x+",y="+y);
        MPoint newPOINT=new MPoint();
        newPOINT.x=x;
        newPOINT.y=y;
        LatLngPoint latLngPoint = MathLib.Mercat2LatLon(newPOINT);
        //获取最近街边视图的节点
        OnlineMapLogic.streetViewNodebyPoly(StreetView.class.getSimpleName(), latLngPoint.dlat, latLngPoint.dlng, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean cache) {
                // The loading placeholder is shown for every success, but the reply is parsed only
                // when cache is true; otherwise the view stays on the placeholder.
                streetImg.setImageResource(com.login.R.drawable.poiphoto_loading);
                if(cache){
                    String response = (String) object;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A reply that is not valid JSON or lacks obj.streetViewNode ends here, and
                    // the fields keep their earlier values.
                    if(jsonObject==null)
                        return;
                    JSONObject objObject = jsonObject.optJSONObject("obj");
                    if(objObject==null)
                        return;
                    JSONObject streetViewNode = objObject.optJSONObject("streetViewNode");
                    if(streetViewNode==null)
                        return;
                    streetId = streetViewNode.optLong("id");
                    streetx = (float) streetViewNode.optDouble("x");
                    streety = (float) streetViewNode.optDouble("y");
                    String str=streetViewNode.optString("pictureSmall");
                    Glide.with(StreetView.this).load(str).apply(new RequestOptions()
                            .placeholder(com.login.R.drawable.poiphoto_loading).
                                    error(com.login.R.drawable.poiphoto_loading_fail)).into(streetImg);
                    JSONObject location = streetViewNode.optJSONObject("location");
                    String lon = location.optString("lon");
                    double lat=Double.parseDouble(location.optString("lat"));
                    double lon1=Double.parseDouble(lon);
                    // The node's latitude and longitude are converted back to Mercator, the same
                    // system getCurrStreetInfo receives.
                    final MPoint point = MathLib.LatLon2Mercat(lat, lon1);
                    Debuglog.i("position","getx="+point.x+",gety="+point.y);
                    //把定位点设置在当前街边图显示的点
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetPosition(point.x,point.y);
                            Debuglog.i("position","SetPositionx="+point.x+",SetPositiony="+point.y);
                            SynoriaApplication.m_topWnd.requestJavaUpdate();

                        }
                    });

                }
            }

            @Override
            public void onFailure(Exception e, String msg) {
                streetImg.setImageResource(com.login.R.drawable.poiphoto_loading_fail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the image has this listener, which is set in initView.
        if(v.getId()==R.id.street_img){
            Intent intent = new Intent(getContext(), StreetViewActivity.class);
            intent.putExtras(new Bundle());
            intent.putExtra("streetId", streetId);
            intent.putExtra("dataUrl",imgUrl);
            intent.putExtra("x",streetx);
            intent.putExtra("y",streety);
            getContext().startActivity(intent);
        }
    }
    public static class StreetEvent{
        boolean change;
    }
}
