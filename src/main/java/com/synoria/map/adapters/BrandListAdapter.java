/*
 * Shows a list of BrandInfoBean entries as rows with a name and a brand picture, reusing rows
 * through a HolderView stored in the row's tag. getView hides the route area on each bind, then
 * HolderView.fillView sets the name, hides distance and address, and chooses which picture to
 * load. isDayNight is read once in the constructor, so every row uses that picture variant for the
 * adapter's lifetime.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.jnibean.BrandInfoBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class BrandListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<BrandInfoBean> datas;//商家列表数据
    private boolean isDayNight;
    private Resources resources;
    private String packageName;
    public BrandListAdapter(Context context,List<BrandInfoBean> list){
        this.mContext = context;
        this.datas = list;

        mInflater = LayoutInflater.from(context);
        isDayNight = DateUtils.isDayNight();
        resources = context.getResources();
        packageName =context.getPackageName();
    }

    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return datas == null ? 0:datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // A recycled view with no tag has no HolderView to reuse, so a fresh row is inflated
        // instead of casting a null tag.
        if(convertView == null || convertView.getTag() == null){
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.near_list_item, null);
            holder.itemImg = (ImageView)convertView.findViewById(R.id.item_icon);
            holder.nameTv = (TextView)convertView.findViewById(R.id.item_name);
            holder.disTv = (TextView)convertView.findViewById(R.id.item_dis);
            holder.linearlayout_route = (LinearLayout) convertView.findViewById(R.id.linearlayout_route);
            holder.textviewAddress =  (TextView) convertView.findViewById(R.id.item_address);
            convertView.setTag(holder);
        }else{
            holder = (HolderView)convertView.getTag();
        }

        // Hidden on every bind, so a recycled row never shows the route area.
        holder.linearlayout_route.setVisibility(View.GONE);
        holder.fillView(datas.get(position));

        return convertView;
    }

    class HolderView{
        public ImageView itemImg;
        public TextView nameTv;
        public TextView disTv;
        private LinearLayout linearlayout_route;
        private TextView textviewAddress;

        public void fillView(BrandInfoBean brandInfoBean){
            // An empty or null name clears nameTv's text.
            if(!TextUtils.isEmpty(brandInfoBean.m_sName)){
                nameTv.setText(brandInfoBean.m_sName);
            }else{
                nameTv.setText("");
            }
            disTv.setVisibility(View.GONE);
            textviewAddress.setVisibility(View.GONE);
            // m_nSponsorId is used as the picture id only when Constant.isSponsorType accepts it;
            // any other value is replaced by m_nPoiTypePicId before the lookup.
            int type = brandInfoBean.m_nSponsorId;
            String picPath;
            // non-sponsored brands use the poi type picture
            if (!Constant.isSponsorType(type)){
                type = brandInfoBean.m_nPoiTypePicId;
            }
            // isDayNight true asks getPoiTypeImgId2 for variant 0, false for variant 1; the
            // resulting path goes to PoiLogic, which loads it into itemImg.
            if(isDayNight)
                picPath = Tools.getPoiTypeImgId2(type, 0);
            else
                picPath = Tools.getPoiTypeImgId2(type, 1);
			PoiLogic.getInstance().displayPoiBrandPic(mContext, picPath, null, itemImg, true);
        }
    }
}
