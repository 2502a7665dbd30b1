/*
 * Shows flash-sale goods in a RecyclerView, one item_seckill row per SecKillBean, in one of two
 * modes chosen for the whole list by setDatas. While the sale is running, each row gets a red buy
 * button and a sold-percentage bar. Otherwise it gets a green remind button whose label flips
 * between remind and cancel on each tap. Tapping a row turns the whole current list into
 * MenubarGoodsRsp entries carrying only id and image, then opens ProductDetailActivity with them
 * and the tapped position. getItemCount reports zero until setDatas or addDatas supplies a list.
 */
package com.synoria.shopplatform.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.bean.SecKillBean;
import com.synoria.shopplatform.ui.activity.ProductDetailActivity;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeckillListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: setDatas keeps the caller's list object, so a later addDatas appends into
     * that same list.
     */
    private List<SecKillBean> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickTabListener onItemclickListener;
    /**
     * Mode flag for every row, read in fillView; true selects the running-sale layout. Only
     * setDatas changes it, so addDatas keeps the current mode.
     */
    private boolean isInTheSnap;


    public SeckillListAdapter(Context mContext) {
        this.mContext=mContext;
        this.mInflater=LayoutInflater.from(this.mContext);
    }
    public void setOnItemclickListener(OnItemClickTabListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }
    /**
     * Replaces the list and the mode together and redraws all rows; passing null empties the list,
     * since getItemCount then returns zero.
     */
    public void setDatas(List<SecKillBean>list,boolean isInTheSnap){
        this.isInTheSnap=isInTheSnap;
        this.mList=list;
        notifyDataSetChanged();
    }
    /**
     * Appends to the current list, creating one on first use so adding before setDatas works; the
     * argument must be non-null because addAll rejects null, and all rows are redrawn, not just
     * the new ones.
     */
    public void addDatas(List<SecKillBean>list){
        if(mList!=null){
            mList.addAll(list);
        }else{
            mList=new ArrayList<>();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.item_seckill,parent,false);
        return new SeckillListAdapter.SeckillHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only builds SeckillHolder, so the cast
        // holds.
        SeckillListAdapter.SeckillHolder seckillHolder = (SeckillListAdapter.SeckillHolder) holder;
        // A fresh listener is set on each bind so a recycled row opens the goods for its new
        // position instead of its old one.
        seckillHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the detail screen needs an Activity context here; with any other
                // context a tap does nothing.
                if(mContext instanceof Activity){
                    Intent intent = new Intent(mContext, ProductDetailActivity.class);
                    // Built at tap time from mList, so rows added later are included; entries keep
                    // list order, so the tapped position indexes the same goods in this list.
                    List<MenubarGoodsRsp> goodsRsps = new ArrayList<>();
                    for(int i = 0;i<mList.size();i++){
                        MenubarGoodsRsp menubarGoodsRsp = new MenubarGoodsRsp();
                        menubarGoodsRsp.setId(mList.get(i).getGoodsId());
                        menubarGoodsRsp.setImage(mList.get(i).getImage());
                        goodsRsps.add(menubarGoodsRsp);
                    }
                    Bundle bundle = new Bundle();
                    // The ArrayList goes in as Serializable under the key product, with the tapped
                    // index under position.
                    bundle.putSerializable("product", (Serializable) goodsRsps);
                    bundle.putInt("position",position);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        seckillHolder.fillView(mList.get(position),position);
    }

    @Override
    public int getItemCount() {
        return mList==null?0:mList.size();
    }

    public interface OnItemClickTabListener{
        void onItemClick(View view, int position,Object obj);
    }
    /**
     * Inner, non-static class so fillView can read mContext and isInTheSnap from the adapter; the
     * view lookups run once per holder and are reused on every bind.
     */
    public class SeckillHolder extends RecyclerView.ViewHolder {

        private ImageView productImg;
        private TextView productNameTv,rateInfoTv,seckillPriceTv;
        private TextView originalPriceTv;
        private TextView seckillBtn,lowestPriceDaysInfoTv;
        private TextView seckillPromtTv;
        private ProgressBar progress;
        private LinearLayout rl_progress;//显示进度条容器
        private TextView tv_remind_number;//显示提醒数量
        private View itemView;
        public SeckillHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            productImg=itemView.findViewById(R.id.product_img_view);
            productNameTv=itemView.findViewById(R.id.product_name_tv);
            rateInfoTv=itemView.findViewById(R.id.rate_info_tv);
            seckillPriceTv=itemView.findViewById(R.id.seckill_price_tv);
            originalPriceTv=itemView.findViewById(R.id.original_price_tv);
            seckillBtn=itemView.findViewById(R.id.seckill_btn);
            seckillPromtTv=itemView.findViewById(R.id.seckill_promt_tv);
            rl_progress=itemView.findViewById(R.id.rl_progress);
            tv_remind_number=itemView.findViewById(R.id.tv_remind_number);
            lowestPriceDaysInfoTv=itemView.findViewById(R.id.lowest_price_days_info_tv);
            progress=itemView.findViewById(R.id.progress);
        }
        public void fillView(final SecKillBean bean, final int position){
            // Every field is set on each bind because holders are recycled; leaving one out would
            // show the previous goods' value.
            Glide.with(mContext).load(bean.getImage()).into(productImg);
            productNameTv.setText(bean.getName());
            rateInfoTv.setText(bean.getTag());
            seckillPriceTv.setText("￥"+bean.getMsPrice());
            // ORs in the strike-through bit and keeps the paint's other flags; repeating it on
            // each bind just sets the same bit again.
            originalPriceTv.getPaint().setFlags(originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceTv.setText("￥"+bean.getPrice());
            lowestPriceDaysInfoTv.setVisibility(View.GONE);
            if(isInTheSnap){
                seckillBtn.setText("立即抢购"+"");
                seckillBtn.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
                seckillBtn.setBackgroundResource(R.drawable.alick_bg_btn_red);
                rl_progress.setVisibility(View.VISIBLE);
                tv_remind_number.setVisibility(View.GONE);
                // setOnClickListener(null) leaves the button clickable, so it is made unclickable
                // again and a tap on it reaches the row, which opens the goods.
                seckillBtn.setOnClickListener(null);
                seckillBtn.setClickable(false);
                // Reset before the checks below so a recycled row whose goods fail them shows no
                // text and an empty bar rather than the last row's numbers.
                seckillPromtTv.setText("");
                progress.setProgress(0);
                // num must be positive to avoid dividing by zero, and at least salesNum so the
                // percentage stays at most 100. For example, num 200 and salesNum 50 give
                // 50*100/200 = 25, shown as 已售25% with the bar at 50 of 200. Integer division
                // truncates, so 1 of 3 shows 33%.
                if(bean.getNum()>0){
                    if(bean.getNum()>=bean.getSalesNum()){
                        seckillPromtTv.setText("已售"+bean.getSalesNum()*100/bean.getNum()+"%");
                        progress.setMax(bean.getNum());
                        progress.setProgress(bean.getSalesNum());
                    }
                }


            }else{
                // The label is reset on every bind, so a row toggled to cancel goes back to remind
                // when rebound; the toggle lives only in the button text.
                seckillBtn.setText("提醒我"+"");
                seckillBtn.setBackgroundResource(R.drawable.alick_bg_btn_green);
                seckillBtn.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
                rl_progress.setVisibility(View.GONE);
                tv_remind_number.setVisibility(View.VISIBLE);
                // The count is the row position plus 30, so the first row shows 30已设置提醒; it is not
                // read from the bean.
                tv_remind_number.setText((position+30)+"已设置提醒");
                seckillBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks the next state by comparing the current label, which must equal
                        // 提醒我 exactly: the first tap gives the outlined green 取消提醒 button, and the
                        // next tap restores the filled one.
                        if("提醒我".equals(seckillBtn.getText().toString())){
                            seckillBtn.setBackgroundResource(R.drawable.alick_bg_line_btn_green);
                            seckillBtn.setText("取消提醒");
                            seckillBtn.setTextColor(mContext.getResources().getColor(com.login.R.color.green));
                        }else{
                            seckillBtn.setText("提醒我");
                            seckillBtn.setBackgroundResource(R.drawable.alick_bg_btn_green);
                            seckillBtn.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
                        }

                    }
                });
            }

        }


    }
}
