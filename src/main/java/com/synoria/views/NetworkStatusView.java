/*
 * Shows a banner while the device has no network connection and hides it when connectivity
 * returns; tapping the banner opens the system settings screen. initView sets the starting
 * visibility from Utils.isNetworkOK and registers a receiver for connectivity broadcasts, which
 * keeps the visibility and message current. The owner must call recycle to unregister that
 * receiver.
 */
package com.synoria.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.Utils;
import com.login.R;

public class NetworkStatusView extends LinearLayout {
    private Context mContext;
    private View view;
    private TextView mTextView;
    private ImageView mImageView;
    public NetworkStatusView(Context context) {
        super(context);
        initView(context);
    }

    public NetworkStatusView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public NetworkStatusView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        initView(context);
    }
    private void initView(Context context){

        mContext=context;
        LayoutInflater mInflater=LayoutInflater.from(mContext);
        // Inflated with this as parent but not attached, so its layout_ attributes are read; it is
        // then added with full width and wrapped height.
        view=mInflater.inflate(com.synoria.worldlist.R.layout.view_network_status,this,false);
        LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        addView(view,params);
        if(Utils.isNetworkOK(context)){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
        }
        mTextView=(TextView)view.findViewById(com.synoria.worldlist.R.id.textview_status);
        mImageView=(ImageView)view.findViewById(com.synoria.worldlist.R.id.imageview_icon);

        IntentFilter filter = new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the context passed in, and it stays registered until recycle is called.
        context.registerReceiver(mConnectivityChanged,filter );
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        addDebugLog(1);
    }
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(Utils.isNetworkOK(context)){
               setVisibility(GONE);
            }else{
                // The message is set only on the offline path; the initial visibility in initView
                // leaves the layout's own text in place.
                mTextView.setText(R.string.sInternetClosed);
                setVisibility(VISIBLE);
            }
            addDebugLog(2);
        }

    };

    /**
     * Unlike the receiver, this changes the visibility of the inflated child, not of this
     * container.
     */
    public void setStatus(){
        if(Utils.isNetworkOK(mContext)){
            view.setVisibility(GONE);
        }else{
            mTextView.setText(R.string.sInternetClosed);
            view.setVisibility(VISIBLE);
        }
        addDebugLog(3);
    }
    /**
     * Call this once when the view is discarded; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so a second call fails.
     */
    public void recycle(){
        mContext.unregisterReceiver(mConnectivityChanged);
    }

    /**
     * Called with 1 from initView, 2 from the receiver and 3 from setStatus.
     */
    public void addDebugLog(int logFlag){
    }
}
