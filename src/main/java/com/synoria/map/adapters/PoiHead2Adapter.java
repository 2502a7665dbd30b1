/*
 * Shows a list of PoiHead2 entries as header rows, and the row's position, not its data, decides
 * both how the row is drawn and what a tap does. Rows 0-3 show the entry's drawable in the large
 * image. Rows 4-7 show it in the small image. Rows 8 and up load the entry's image URL into the
 * small image through PoiLogic. Taps on rows 0-7 build a Bundle for MapNewNearRecommendFragment
 * and pass it to MapActivity.startMapActivityWithNearSearchFragment. Taps on rows 8-11 call
 * PoiFragmentLogic.ClickBrandJump with fixed numbers and the entry's name, so the caller's list
 * order must match these position rules.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.MapActivity;
import com.synoria.map.fragments.MapNewNearRecommendFragment;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import java.util.List;

public class PoiHead2Adapter extends RecyclerView.Adapter {


    /**
     * Each index gets fixed rendering and click behaviour, so the order of the entries matters;
     * every element must be a PoiHead2 or the cast in onBindViewHolder throws ClassCastException.
     */
    private List<PoiHead2> data;

    /**
     * Used to load images during binding and, later, to start the map screen from click listeners.
     */
    private Context mContext;


    /**
     * Keeps the caller's list object itself instead of a copy; the raw List is assigned unchecked,
     * so element types are only checked when a row is bound.
     */
    public PoiHead2Adapter(Context mContext, List data) {
        this.mContext = mContext;
        this.data = data;
    }


    /**
     * Looks up the text view and both image views once for each inflated row, so binding a
     * recycled row doesn't repeat findViewById.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView textView;
        private ImageView imageview;
        private ImageView imageview_pa;

        public BodyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The ids come from item_near_head2; if that layout lacks one, the field stays null
            // and binding fails on it.
            this.textView = (TextView) itemView.findViewById(R.id.tv);
            this.imageview = (ImageView) itemView.findViewById(R.id.iv);
            this.imageview_pa = (ImageView) itemView.findViewById(R.id.ivPa);


        }

        public View getItemView() {
            return itemView;
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageView getImageViewSub() {
            return imageview;
        }

        public ImageView getImageViewPa() {
            return imageview_pa;
        }


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the attaching to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_near_head2, parent, false);
        return new BodyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast always holds because onCreateViewHolder returns a BodyViewHolder for every
        // viewType.
        BodyViewHolder bodyHolder = (BodyViewHolder) holder;
        TextView textView = bodyHolder.getTextView();
        ImageView imageview_pa = bodyHolder.getImageViewPa();//大的ImageView
        ImageView imageview_sub = bodyHolder.getImageViewSub();//小圆点ImageView

        // position is final so the click listener below can capture it; each bind installs a new
        // listener, so a recycled row never keeps the behaviour of its old position.
        final PoiHead2 poiInfo = data.get(position);

        // Both visibilities are set in each branch because a recycled holder may arrive with the
        // other image shown.
        if (position <= 3) {
            imageview_pa.setVisibility(View.VISIBLE);
            imageview_sub.setVisibility(View.GONE);

            // The drawable id is set by the three-argument PoiHead2 constructor; entries built
            // from a URL carry 0 here.
            imageview_pa.setBackgroundResource(poiInfo.getImageDrawble());
            textView.setText(data.get(position).getName());


        } else {
            imageview_pa.setVisibility(View.GONE);
            imageview_sub.setVisibility(View.VISIBLE);
            textView.setText(poiInfo.getName());
            // Rows 4-7 use the local drawable and rows 8 and up use imageUrl, e.g. position 5
            // draws getImageDrawble() while position 9 loads poiInfo.imageUrl.
            if (position >= 8) {
                PoiLogic.getInstance().displayPoiBrandPic(mContext, poiInfo.imageUrl, null, imageview_sub, true);
            } else {
                imageview_sub.setBackgroundResource(poiInfo.getImageDrawble());

            }

        }
        // The listener reads poiInfo and position as they were at bind time, not at tap time.
        bodyHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Intent(mContext, MapActivity.class);
                Bundle bundle;
                // Cases 0-3 and 4-7 pair up: position 1 and position 5 both send bigHotType 3003
                // and the s3003 string, and differ only in sortType (0 vs 6); the same holds for
                // 0/4, 2/6 and 3/7.
                switch (position) {
                    case 0:
                        bundle = new Bundle();
                        bundle.putInt("showPos", 0);
                        bundle.putInt("bigHotType", 3002);
                        bundle.putBoolean("showBrand", true);
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        // canScroll is read from SynoriaApplication.currState when the tap
                        // happens, and is true only while it equals Constant.STATE_DEFAULT; every
                        // case from 0 to 7 repeats this test.
                        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                            bundle.putBoolean("canScroll", true);
                        } else {
                            bundle.putBoolean("canScroll", false);
                        }
                        // category and nameResId both carry the same string resource id; only case
                        // 0 also sends showNear as false.
                        bundle.putInt("category", com.login.R.string.s3002);
                        bundle.putBoolean("showNear", false);
                        bundle.putInt("nameResId", com.login.R.string.s3002);
                        bundle.putInt("sortType", 0);
                        // fragmentName tells MapActivity which fragment to show; the bundle is the
                        // only data passed along.
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                        break;
                    case 1:
                        bundle = new Bundle();
                        bundle.putInt("showPos", 0);
                        bundle.putInt("bigHotType", 3003);
                        bundle.putBoolean("showBrand", true);
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                            bundle.putBoolean("canScroll", true);
                        } else {
                            bundle.putBoolean("canScroll", false);
                        }
                        bundle.putInt("category", com.login.R.string.s3003);
                        bundle.putInt("nameResId", com.login.R.string.s3003);
                        bundle.putInt("sortType", 0);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                        break;
                    case 2:
                        bundle = new Bundle();
                        bundle.putInt("showPos", 0);
                        bundle.putInt("bigHotType", 3001);
                        bundle.putBoolean("showBrand", true);
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                            bundle.putBoolean("canScroll", true);
                        } else {
                            bundle.putBoolean("canScroll", false);
                        }
                        bundle.putInt("category", com.login.R.string.s3001);
                        bundle.putInt("nameResId", com.login.R.string.s3001);
                        bundle.putInt("sortType", 0);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                        break;
                    case 3:
                        bundle = new Bundle();
                        bundle.putInt("showPos", 0);
                        // Unlike cases 0-2, this case puts no bigHotType, so the receiver sees
                        // that key as absent.
                        bundle.putBoolean("showBrand", true);
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                            bundle.putBoolean("canScroll", true);
                        } else {
                            bundle.putBoolean("canScroll", false);
                        }
                        bundle.putInt("category", com.login.R.string.s3005);
                        bundle.putInt("nameResId", com.login.R.string.s3005);
                        bundle.putInt("sortType", 0);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                        break;
                    case 4:
                        bundle = new Bundle();
                        bundle.putInt("showPos", 0);
                        bundle.putInt("bigHotType", 3002);
                        bundle.putBoolean("showBrand", true);
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                            bundle.putBoolean("canScroll", true);
                        } else {
                            bundle.putBoolean("canScroll", false);
                        }
                        bundle.putInt("category", com.login.R.string.s3002);
                        bundle.putInt("nameResId", com.login.R.string.s3002);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                        break;
                    case 5:
                        bundle = new Bundle();
                        bundle.putInt("showPos", 0);
                        bundle.putInt("bigHotType", 3003);
                        bundle.putBoolean("showBrand", true);
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                            bundle.putBoolean("canScroll", true);
                        } else {
                            bundle.putBoolean("canScroll", false);
                        }
                        bundle.putInt("category", com.login.R.string.s3003);
                        bundle.putInt("nameResId", com.login.R.string.s3003);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                        break;
                    case 6:
                        bundle = new Bundle();
                        bundle.putInt("showPos", 0);
                        bundle.putInt("bigHotType", 3001);
                        bundle.putBoolean("showBrand", true);
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                            bundle.putBoolean("canScroll", true);
                        } else {
                            bundle.putBoolean("canScroll", false);
                        }
                        bundle.putInt("category", com.login.R.string.s3001);
                        bundle.putInt("nameResId", com.login.R.string.s3001);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                        break;
                    case 7:
                        bundle = new Bundle();
                        bundle.putInt("showPos", 0);
                        // Like case 3, no bigHotType is put; only sortType 6 sets it apart from
                        // case 3.
                        bundle.putBoolean("showBrand", true);
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                            bundle.putBoolean("canScroll", true);
                        } else {
                            bundle.putBoolean("canScroll", false);
                        }
                        bundle.putInt("category", com.login.R.string.s3005);
                        bundle.putInt("nameResId", com.login.R.string.s3005);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                        break;
                    // Rows 8-11 skip the bundle and hand ClickBrandJump three fixed numbers per
                    // row together with the entry's name; the numbers appear only in this switch.
                    case 8:
                        PoiFragmentLogic.getInstance().ClickBrandJump(mContext, 50, 15295, 2, poiInfo.name);
                        break;
                    case 9:
                        PoiFragmentLogic.getInstance().ClickBrandJump(mContext, 51, 15193, 1566, poiInfo.name);
                        break;
                    case 10:
                        PoiFragmentLogic.getInstance().ClickBrandJump(mContext, 53, 15238, 1396, poiInfo.name);
                        break;
                    case 11:
                        PoiFragmentLogic.getInstance().ClickBrandJump(mContext, 40, 15322, 1106, poiInfo.name);
                        break;
                    // Rows past 11 still render, with URL images, but a tap does nothing.
                    default:
                        break;
                }
            }
        });
    }


    /**
     * One row per list entry; onBindViewHolder reads data.get(position) for each.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds one header entry: its label, a local drawable id, an image URL and a type; the adapter
     * reads the label, the drawable id (rows 0-7) and the URL (rows 8 and up).
     */
    public static class PoiHead2 {

        private String name;
        private int imageDrawble;
        private String imageUrl;
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * For rows drawn from a local drawable; imageUrl stays null.
         */
        public PoiHead2(String name, int type, int imageDrawble) {
            this.name = name;
            this.type = type;
            this.imageDrawble = imageDrawble;
        }

        /**
         * For rows whose image comes from a URL, which the adapter uses from position 8 onward;
         * imageDrawble stays 0.
         */
        public PoiHead2(String name, String imageUrl) {
            this.name = name;
            this.imageUrl = imageUrl;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getImageDrawble() {
            return imageDrawble;
        }

        public void setImageDrawble(int imageDrawble) {
            this.imageDrawble = imageDrawble;
        }
    }


}
