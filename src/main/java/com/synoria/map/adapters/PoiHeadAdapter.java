/*
 * Builds the header rows of the nearby-search categories from an array of POI type values, with
 * one row per array entry. Rows 0-4 show a label and large icon fixed by position. Rows 5 and up
 * look up their label through Tools.getPoiTypeTextId and their icon by the drawable name "z_" plus
 * the type. Rows 5-9 show the icon small on a per-position background, and later rows show it in a
 * third image view. A tap on rows 0-4 goes through headStartJie, which sends poitypes[position]
 * with one of the static subtypes; a tap on later rows asks CTopWnd for the subtype and parent
 * category. Both paths start MapActivity with MapNearFragment, and canScroll follows
 * SynoriaApplication.currState at tap time.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.map.MapActivity;
import com.synoria.map.fragments.MapNearFragment;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

/*
*周边搜索分类的头Adapter
* */
public class PoiHeadAdapter extends RecyclerView.Adapter {

    /**
     * Used for resource lookups while binding and to start MapActivity from click listeners.
     */
    private Context mContext;
    /**
     * Overwritten on each tap of a row at position 5 or later, just before being put in the
     * bundle, so it only ever holds the last such row's parent category.
     */
    private int nPoiCategory;
    /**
     * One entry per row; entries 0-4 are sent as categories by headStartJie, and later entries are
     * used both for display lookups and for the CTopWnd calls.
     */
    private int[] poitypes;
    /**
     * Static, so every adapter instance shares one value of each; headStartJie reads them at tap
     * time (fiType for row 0 through fiveType for row 4), and any never assigned is sent as Java's
     * default 0.
     */
    public static int  fiType,sType,tType,fType,fiveType;

    public PoiHeadAdapter(Context mContext, int[] poitypes) {
        this.mContext = mContext;
        this.poitypes = poitypes;
    }


    /**
     * Caches the text view and three image views per inflated row; which image shows depends on
     * the row's position.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView textView;
        private ImageView imageview_sub;
        private ImageView imageview_pa;
        private ImageView imageview_third;

        public ImageView getImageview_third() {
            return imageview_third;
        }

        public void setImageview_third(ImageView imageview_third) {
            this.imageview_third = imageview_third;
        }

        public BodyViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            this.textView = (TextView) itemView.findViewById(R.id.tv);
            this.imageview_sub = (ImageView) itemView.findViewById(R.id.iv);
            this.imageview_pa = (ImageView) itemView.findViewById(R.id.ivPa);
            // The third image is used only for rows at position 10 and up.
            this.imageview_third=(ImageView)itemView.findViewById(R.id.ivThird);

        }

        public View getItemView() {
            return itemView;
        }

        public TextView getTextView(){
            return textView;
        }

        public ImageView getImageViewSub(){
            return imageview_sub;
        }
        public ImageView getImageViewPa(){
            return imageview_pa;
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_near_head with attachToRoot false, so RecyclerView does the attaching.
        View itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_near_head,parent,false);
       return new BodyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder always returns a BodyViewHolder.
        BodyViewHolder bodyHolder=(BodyViewHolder)holder;
        TextView textView=bodyHolder.getTextView();
        ImageView imageview_sub=bodyHolder.getImageViewSub();//小圆点ImageView
        ImageView imageview_pa=bodyHolder.getImageViewPa();//大的ImageView
        ImageView imageview_third=bodyHolder.getImageview_third();

        // These five labels and icons are fixed and ignore poitypes, e.g. row 3 shows s41 with
        // icon_poitype_3007 and row 4 shows s72 with icon_poitype_3005; the other two images are
        // hidden since the holder may be recycled.
        if (position<=4){//搜索全城点击显示效果
            imageview_pa.setVisibility(View.VISIBLE);
            imageview_sub.setVisibility(View.GONE);
            imageview_third.setVisibility(View.GONE);

            switch (position){
                case 0:
                    textView.setText(mContext.getString(com.login.R.string.s3002));
                    imageview_pa.setImageResource(com.login.R.drawable.icon_poitype_3002);
                    break;
                case 1:
                    textView.setText(mContext.getString(com.login.R.string.s3003));
                    imageview_pa.setImageResource(com.login.R.drawable.icon_poitype_3003);

                    break;
                case 2:
                    textView.setText(mContext.getString(com.login.R.string.s3001));
                    imageview_pa.setImageResource(com.login.R.drawable.icon_poitype_3001);
                    break;
                case 3:
                    textView.setText(mContext.getString(com.login.R.string.s41));
                    imageview_pa.setImageResource(com.login.R.drawable.icon_poitype_3007);
                    break;
                case 4:
                    textView.setText(mContext.getString(com.login.R.string.s72));
                    imageview_pa.setImageResource(com.login.R.drawable.icon_poitype_3005);
                    break;
            }
        }else {
            // A result above 0 is treated as a found string; otherwise the text is cleared so a
            // recycled row doesn't keep an old label.
            int textId = Tools.getPoiTypeTextId(mContext.getResources(), poitypes[position],mContext.getPackageName());
            if (textId>0){
                textView.setText(textId);
            }else {
                textView.setText("");
            }
            // getIdentifier returns 0 when no drawable has that name; e.g. a type of 1234 looks up
            // "z_1234" in this package.
            int logoId = mContext.getResources().getIdentifier("z_" + poitypes[position], "drawable", mContext.getPackageName());
            if (logoId>0){
                // Rows 5-9 each get their own background, bg_1 for row 5 up to bg_5 for row 9,
                // e.g. row 7 shows the icon on icon_poitype_bg_3.
                if (position>=5&&position<=9){
                    imageview_pa.setVisibility(View.GONE);//隐藏大的
                    imageview_third.setVisibility(View.GONE);
                    imageview_sub.setVisibility(View.VISIBLE);//显示小圆点
                    imageview_sub.setImageResource(logoId);
                    if(position==5){
                        imageview_sub.setBackgroundResource(R.drawable.icon_poitype_bg_1);
                    }else if(position==6){
                        imageview_sub.setBackgroundResource(R.drawable.icon_poitype_bg_2);
                    }else if(position==7){
                        imageview_sub.setBackgroundResource(R.drawable.icon_poitype_bg_3);
                    }else if(position==8){
                        imageview_sub.setBackgroundResource(R.drawable.icon_poitype_bg_4);
                    }else if(position==9){
                        imageview_sub.setBackgroundResource(R.drawable.icon_poitype_bg_5);
                    }
                }else{
                    // Rows 10 and up show the icon in the third image, with no per-position
                    // background.
                    imageview_pa.setVisibility(View.GONE);
                    imageview_sub.setVisibility(View.GONE);
                    imageview_third.setVisibility(View.VISIBLE);
                    imageview_third.setImageResource(logoId);
                }
            }else {
                // With no matching drawable, all three images are hidden and the row shows only
                // its text.
                imageview_pa.setVisibility(View.GONE);
                imageview_sub.setVisibility(View.GONE);
                imageview_third.setVisibility(View.GONE);
            }
        }
        // Each bind replaces the listener, so the captured position always matches the row being
        // shown.
        bodyHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canScroll is true only while currState equals Constant.STATE_DEFAULT at tap
                // time.
                if (position <= 4) {
                    if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                        headStartJie(position, true);
                    } else {
                        headStartJie(position, false);
                    }

                } else {
                    //取二级分类
                    int subtype = CTopWnd.GetCategoryInfoPoiTypes(poitypes[position], true);
                    // Kept in the field nPoiCategory and sent as category, with subtype sent as
                    // subType.
                    nPoiCategory = CTopWnd.GetParentPoiCategoryByType(poitypes[position]);

                    // The two branches build the same bundle and differ only in canScroll.
                    if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("category", nPoiCategory);
                        bundle.putInt("subType", subtype);
                        bundle.putBoolean("canScroll", true);
                        bundle.putString("fragmentName", MapNearFragment.class.getName());
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("category", nPoiCategory);
                        bundle.putInt("subType", subtype);
                        bundle.putBoolean("canScroll", false);
                        bundle.putString("fragmentName", MapNearFragment.class.getName());
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    }
                }
            }
        });
    }

    /**
     * Takes only positions 0-4 from its caller, and for any other value none of the cases match,
     * so nothing happens. Each case sends poitypes[position] as category and the matching static
     * subtype, e.g. position 2 sends poitypes[2] with tType.
     */
    private void headStartJie(int position, boolean canScroll) {
        Bundle bundle;
        switch (position) {
            case 0:
                bundle = new Bundle();
                bundle.putBoolean("canScroll", canScroll);
                // The row shows a label fixed by position while this sends poitypes[position], so
                // the two agree only if the caller's first five entries follow the same order.
                bundle.putInt("category", poitypes[position]);
                bundle.putInt("subType", fiType);
                bundle.putString("fragmentName",
                        MapNearFragment.class.getName());
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                break;
            case 1:
                bundle = new Bundle();
                bundle.putBoolean("canScroll", canScroll);

                bundle.putInt("category", poitypes[position]);
                bundle.putInt("subType", sType);
                bundle.putString("fragmentName", MapNearFragment.class.getName());
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);

                break;
            case 2:

                bundle = new Bundle();
                bundle.putBoolean("canScroll", canScroll);
                bundle.putInt("category", poitypes[position]);
                bundle.putInt("subType", tType);
                bundle.putString("fragmentName", MapNearFragment.class.getName());
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);

                break;
            case 3:

                bundle = new Bundle();
                bundle.putBoolean("canScroll", canScroll);
                bundle.putInt("category", poitypes[position]);
                bundle.putInt("subType", fType);
                bundle.putString("fragmentName", MapNearFragment.class.getName());
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);

                break;
            case 4:


                bundle = new Bundle();
                bundle.putBoolean("canScroll", canScroll);
                bundle.putInt("category", poitypes[position]);
                bundle.putInt("subType", fiveType);
                bundle.putString("fragmentName", MapNearFragment.class.getName());
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);

                break;
        }
    }


    /**
     * The row count is the array length; rows 0-4 need poitypes entries for headStartJie, and
     * later rows index poitypes[position] when bound.
     */
    @Override
    public int getItemCount() {
        return poitypes.length;
    }
}
