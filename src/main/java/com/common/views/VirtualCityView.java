/*
 * Section view that shows up to five landmark thumbnails with names in fixed slots, plus a "more"
 * control. Inflation and listener wiring happen once, guarded by a flag, whichever constructor
 * runs. setVirtualBeanList fills the slots from a list, showing or hiding each one by the list's
 * size. Every click is forwarded with the tapped view's id to the MainPageClickBack set through
 * setClickBack.
 */
package com.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.HeliVisitBean;
import com.common.callback.MainPageClickBack;
import com.common.utils.CommonUtils;
import com.common.utils.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class VirtualCityView extends LinearLayout implements View.OnClickListener {
    private MainPageClickBack mainPageClickBack;
    private Context mContext;
    private RoundedImageView virtualCity1;
    private RoundedImageView virtualCity2;
    private RoundedImageView virtualCity3;
    private RoundedImageView virtualCity4;
    private RoundedImageView virtualCity5;
    private TextView city1Name;
    private TextView city2Name;
    private TextView city3Name;
    private TextView city4Name;
    private TextView city5Name;
    private View virtualCityLayout;
    private View virtualCityViewMore;
    /**
     * Makes initView idempotent, so a later explicit call cannot inflate and add a second copy of
     * the layout.
     */
    private boolean isInit=false;
    public VirtualCityView(Context context) {
        super(context);
        initView(context);
    }

    public VirtualCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VirtualCityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Can be called at any time; clicks before a callback is set are ignored.
     */
    public void setClickBack(MainPageClickBack mainPageClickBack) {
        this.mainPageClickBack = mainPageClickBack;
    }

    public void initView(Context context) {
        if (isInit){
            return;
        }
        isInit=true;
        mContext = context;
        // Inflated without a parent and then added, so the layout's root becomes a child of this
        // LinearLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_virtual_city_layout, null, false);
        addView(view);
        virtualCity1 = (RoundedImageView) view.findViewById(R.id.city1_img);
        virtualCity1.setOnClickListener(this);
        virtualCity2 = (RoundedImageView) view.findViewById(R.id.city2_img);
        virtualCity2.setOnClickListener(this);
        virtualCity3 = (RoundedImageView) view.findViewById(R.id.city3_img);
        virtualCity3.setOnClickListener(this);
        virtualCity4 = (RoundedImageView) view.findViewById(R.id.city4_img);
        virtualCity4.setOnClickListener(this);
        virtualCity5 = (RoundedImageView) view.findViewById(R.id.city5_img);
        virtualCity5.setOnClickListener(this);
        city1Name = (TextView) view.findViewById(R.id.city1_name);
        city2Name = (TextView) view.findViewById(R.id.city2_name);
        city3Name = (TextView) view.findViewById(R.id.city3_name);
        city4Name = (TextView) view.findViewById(R.id.city4_name);
        city5Name = (TextView) view.findViewById(R.id.city5_name);
        virtualCityLayout = view.findViewById(R.id.city_virtual_layout);
        ((TextView)virtualCityLayout.findViewById(R.id.common_title)).setText(R.string.sVirtualCity);
        ((ImageView)virtualCityLayout.findViewById(R.id.img_title)).setImageResource(R.drawable.icon_menuview_helicopter_selected);
        virtualCityViewMore = virtualCityLayout.findViewById(R.id.view_more);
        // Taps on the more control reach onClick and are reported with their own id, just like the
        // slot images.
        view.findViewById(R.id.click_more_virtual_city).setOnClickListener(this);
    }

    /**
     * The list must be non-null. Width and height are only passed to CommonUtils.getLandMarkBitmap
     * for slots 2 to 5. An empty list hides the whole section and leaves every slot as it was.
     */
    public void setVirtualBeanList(List<HeliVisitBean> list, int width, int height) {
        if (list.size() > 0) {
            virtualCityLayout.setVisibility(VISIBLE);

            // Slots beyond the list's size are hidden. With size 3, slots 1 to 3 become visible and
            // slots 4 and 5 are hidden.
            int size=list.size();
            HeliVisitBean heliVisitBean1;
            // Always true here because size is above 0, which is why slot 1 has no hiding branch.
            // Slot 1 always shows the bundled heli_default image instead of the bean's picture,
            // and decodes it afresh on every call.
            if (0<size){
                heliVisitBean1=list.get(0);
                virtualCity1.setVisibility(VISIBLE);
                // An empty name leaves the name view's visibility and text as they were from the
                // layout or a previous call. The same holds for slots 2 to 5.
                if (!TextUtils.isEmpty(heliVisitBean1.getLandMarkName())) {
                    city1Name.setVisibility(VISIBLE);
                    city1Name.setText(heliVisitBean1.getLandMarkName());
                }
                if (virtualCity1 != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heli_default);
                    virtualCity1.setImageBitmap(bitmap);
                }
            }


            // Slot n reads list index n-1 only when size exceeds it. For size 2, this block shows
            // slot 2, and the three blocks below hide slots 3 to 5 together with their names.
            if (1<size){
                HeliVisitBean heliVisitBean2=list.get(1);
                Bitmap bitmap2=null;
                virtualCity2.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(heliVisitBean2.getLandMarkName())) {
                    city2Name.setVisibility(VISIBLE);
                    city2Name.setText(heliVisitBean2.getLandMarkName());
                }
                // A null bitmap keeps whatever image the slot already had. The slot can then still
                // show a landmark from an earlier list or the layout's default image.
                bitmap2=CommonUtils.getLandMarkBitmap(heliVisitBean2.getPicName(),width, height);
                if (virtualCity2!=null&&bitmap2!=null){
                    virtualCity2.setImageBitmap(bitmap2);
                }
            } else {
                virtualCity2.setVisibility(GONE);
                city2Name.setVisibility(GONE);
            }
            if (2<size){
                HeliVisitBean heliVisitBean3=list.get(2);
                Bitmap bitmap3=null;
                virtualCity3.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(heliVisitBean3.getLandMarkName())) {
                    city3Name.setVisibility(VISIBLE);
                    city3Name.setText(heliVisitBean3.getLandMarkName());
                }
                bitmap3=CommonUtils.getLandMarkBitmap(heliVisitBean3.getPicName(),width, height);
                if (virtualCity3!=null&&bitmap3!=null) {
                    virtualCity3.setImageBitmap(bitmap3);
                }
            } else {
                virtualCity3.setVisibility(GONE);
                city3Name.setVisibility(GONE);
            }
            if (3<size){
                HeliVisitBean heliVisitBean4=list.get(3);
                Bitmap bitmap4=null;
                virtualCity4.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(heliVisitBean4.getLandMarkName())) {
                    city4Name.setVisibility(VISIBLE);
                    city4Name.setText(heliVisitBean4.getLandMarkName());
                }
                bitmap4=CommonUtils.getLandMarkBitmap(heliVisitBean4.getPicName(),width, height);
                if (virtualCity4!=null&&bitmap4!=null) {
                    virtualCity4.setImageBitmap(bitmap4);
                }
            } else {
                virtualCity4.setVisibility(GONE);
                city4Name.setVisibility(GONE);
            }
            if (4<size){
                HeliVisitBean heliVisitBean5=list.get(4);
                Bitmap bitmap5=null;
                virtualCity5.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(heliVisitBean5.getLandMarkName())) {
                    city5Name.setVisibility(VISIBLE);
                    city5Name.setText(heliVisitBean5.getLandMarkName());
                }
                bitmap5=CommonUtils.getLandMarkBitmap(heliVisitBean5.getPicName(),width, height);
                if (virtualCity5!=null&&bitmap5!=null) {
                    virtualCity5.setImageBitmap(bitmap5);
                }
            } else {
                virtualCity5.setVisibility(GONE);
                city5Name.setVisibility(GONE);
            }
        } else {
            virtualCityLayout.setVisibility(GONE);
        }
    }

    /**
     * The second argument is always 0 from this view, so only the id tells which slot or the more
     * control was tapped.
     */
    @Override
    public void onClick(View view) {
        if (mainPageClickBack != null) {
            mainPageClickBack.clickBack(view.getId(),0);
        }
    }
}
