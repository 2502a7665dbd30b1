/*
 * Binds a list of trip-sharing entries to list rows. Each row shows the poster's avatar, name,
 * gender and country icons, the title, price, like and read counts, distance from a center point,
 * stay dates, an optional offer with a struck-through original price and discount badge, and a
 * horizontal photo strip. The list is filled through setData, refreshData, loadMoreData or
 * addDatas, and getView recycles rows through ViewHolder, whose fillItemView reads each bean and
 * writes its computed distance back into it. The distance center starts at CTopWnd.GetPosition and
 * can be moved by setCenter or addDatas. When a ListView and a ScrollToLastCallback are both set,
 * binding rows near the end fires the callback, and tapping a row copies the whole list into the
 * static SynoriaApplication.tripSharBeanList before the full info view opens.
 */
package com.synoria.tripsharing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.adapters.MomentRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomLayoutManager;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TripSharAdapter extends BaseAdapter {
    private ListView mListView;
    private ScrollToLastCallback callback;
    private LayoutInflater mInflater;
    private List<TripSharBean> mList;
    private Context mContext;
    private BitmapUtils bitmapUtils;
    /**
     * Center against which each row's distance is measured, paired with centery; it is set in the
     * constructor, by setCenter and by addDatas.
     */
    private float centerx;
    private float centery;
    private int sharType = -1;

    /**
     * The adapter keeps the given list object itself rather than a copy, so later clear and addAll
     * calls here change the caller's list as well.
     */
    public TripSharAdapter(Context context, List<TripSharBean> list) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(mContext));

        // The initial distance center is the position reported by CTopWnd at construction time.
        MPoint pos = CTopWnd.GetPosition();

        centerx = pos.x;
        centery = pos.y;

    }

    public void setSharType(int sharType) {
        this.sharType = sharType;
    }

    /**
     * The prefetch checks in getView and fillItemView run only when both this list view and the
     * callback have been set.
     */
    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    /**
     * Empties the list held so far, then adopts datas as the new backing list and redraws the
     * rows.
     */
    public void setData(List<TripSharBean> datas) {
        this.mList.clear();
        mList = datas;
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place and keeps the same list object; unlike loadMoreData it does
     * not call notifyDataSetChanged, so the redraw is left to the caller.
     */
    public void refreshData(List<TripSharBean> list) {
        mList.clear();
        mList.addAll(list);
    }

    public void loadMoreData(List<TripSharBean> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Like refreshData, this does not notify the view.
     */
    public void clearList() {
        mList.clear();
    }


    public List<TripSharBean> getTripBeans() {
        return mList;
    }


    /**
     * Only the stored center changes; rows already on screen keep their old distance text until
     * they are bound again.
     */
    public void setCenter(float centerx, float centery) {
        this.centerx = centerx;
        this.centery = centery;
    }

    public List<TripSharBean> getmList() {
        return mList;
    }

    public void setmList(List<TripSharBean> mList) {
        this.mList = mList;
    }

    /**
     * A type of 1 means refresh: the list is emptied and then refilled, while any other value
     * appends. Null or empty data adds nothing, so a refresh with no data leaves the list empty.
     * The center is updated first, so the redraw triggered by notifyDataSetChanged measures
     * distances from centrPos.
     */
    public void addDatas(List<TripSharBean> data, int type, MPoint centrPos) {
        centerx = centrPos.x;
        centery = centrPos.y;

        if (type == 1)//刷新获取的数据
        {
            mList.clear();
            if (data != null && data.size() > 0) {
                mList.addAll(data);

            }
        } else//加载更多的数据
        {
            if (data != null && data.size() > 0) {
                mList.addAll(data);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent. The strike-through flag below is set only
            // here, and recycled rows keep it because the same TextView is reused.
            convertView = mInflater.inflate(R.layout.item_tripshar, null);
            holder.rootView = convertView.findViewById(com.login.R.id.root_view);
            holder.ivTripsharUserimg = (SimpleDraweeView) convertView.findViewById(R.id.iv_tripshar_userimg);
            holder.tvTripsharUsername = (TextView) convertView.findViewById(R.id.tv_tripshar_username);
            holder.ivTripsharUsersex = (SimpleDraweeView) convertView.findViewById(R.id.iv_tripshar_usersex);
            holder.ivTripsharUsercountry = (SimpleDraweeView) convertView.findViewById(R.id.iv_tripshar_usercountry);
            holder.tvTripsharPrice = (TextView) convertView.findViewById(R.id.tv_tripshar_price);
            holder.tvTripsharTitle = (TextView) convertView.findViewById(R.id.tv_tripshar_title);

            holder.layoutHotelCoupon = (LinearLayout) convertView.findViewById(com.login.R.id.layout_hotel_coupon);
            holder.textviewOriginalPrice = (TextView) convertView.findViewById(com.login.R.id.textview_original_price);
            holder.textviewOriginalPrice.getPaint().setFlags(holder.textviewOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.couponText = (TextView) convertView.findViewById(com.login.R.id.coupon_text);
            holder.tvTripsharChecktype = (TextView) convertView.findViewById(R.id.tv_tripshar_checktype);
            holder.tvTripsharCountent = (TextView) convertView.findViewById(R.id.tv_tripshar_countent);
            holder.distanceView = (TextView) convertView.findViewById(com.login.R.id.textview_distance);
            holder.readNumber = (TextView) convertView.findViewById(com.login.R.id.textview_read);
            holder.likeNumber = (TextView) convertView.findViewById(com.login.R.id.textview_like);
            holder.divide = convertView.findViewById(R.id.divide);
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.trip_share_recycler);
            holder.textviewAddress = (TextView) convertView.findViewById(R.id.textview_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Prefetch trigger: it fires when the last visible position is within 20 of the end. For
        // example, with 50 items and last visible position 35, the test 30 <= 35 <= 50 holds, so
        // onScrollToLast(position) runs for every row bound in that state.
        if (mListView != null && callback != null) {
            int lastItemPosition = mListView.getLastVisiblePosition();

            int count = getCount();
            if (count - 20 <= lastItemPosition && lastItemPosition <= getCount()) {
                callback.onScrollToLast(position);
            }
        }

        // Binding is delegated to the holder, which reads the outer adapter's mList, mContext and
        // center fields.
        TripSharBean bean = mList.get(position);
        holder.fillItemView(bean, position);
        return convertView;
    }


    /**
     * Caches one row's child views. It is stored as the convertView tag, so findViewById runs only
     * when a row is first inflated.
     */
    public class ViewHolder {
        private SimpleDraweeView ivTripsharUserimg;
        private TextView tvTripsharUsername;
        private SimpleDraweeView ivTripsharUsersex;
        private SimpleDraweeView ivTripsharUsercountry;
        private TextView tvTripsharPrice;
        private TextView tvTripsharTitle;
        private LinearLayout layoutHotelCoupon;
        private TextView textviewOriginalPrice;
        private TextView couponText;
        private TextView tvTripsharChecktype;
        private TextView tvTripsharSource;
        private TextView tvTripsharCountent;
        private TextView distanceView;
        private TextView readNumber;
        private View rootView;
        private TextView likeNumber;
        private View divide;
        public RecyclerView recyclerView;
        private TextView textviewAddress;

        /**
         * Writes one bean into the cached views. The gender, offer, original-price and coupon
         * branches set visibility both ways because a recycled row still carries the previous
         * bean's state.
         */
        private void fillItemView(final TripSharBean tripSharBean, final int position) {
            BoobuzInfoBean boobuzInfoBean = tripSharBean.getBoobuzInfoBean();
            if (boobuzInfoBean != null) {
                Debuglog.i("TripSharAdapter中显示name", boobuzInfoBean.getNickname() + "=======" + boobuzInfoBean.getId());
                // An empty nickname shows a fixed placeholder text instead of a blank name.
                if (boobuzInfoBean.getNickname().equals("")) {
                    tvTripsharUsername.setText("用户名是空");
                } else {
                    tvTripsharUsername.setText(boobuzInfoBean.getNickname());
                }

                // A non-empty image URL is loaded; otherwise the default no-photo drawable is
                // shown.
                if (boobuzInfoBean != null && !"".equals(boobuzInfoBean.getImage())) {
                    ImageLoader.loadImage(ivTripsharUserimg, boobuzInfoBean.getImage());
                    Debuglog.i("TripSharAdapter中显示头像", "url=" + boobuzInfoBean.getImage() + "=======" + boobuzInfoBean.getId());
                } else {
                    ImageLoader.loadDrawable(ivTripsharUserimg, com.login.R.drawable.login_nophoto);

                    Debuglog.i("TripSharAdapter中显示头像", "空==========url=" + boobuzInfoBean.getImage() + "=======" + boobuzInfoBean.getId());
                }

                // Tapping the avatar opens the poster's page, using the bean's userId.
                ivTripsharUserimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.jump2BoobuzPage(mContext, tripSharBean.getUserId());
                    }
                });

                // A gender of 1 shows the male icon and 2 the female icon; any other value hides
                // the icon.
                switch (boobuzInfoBean.getGender()) {
                    case 1:
                        ivTripsharUsersex.setVisibility(View.VISIBLE);
                        ImageLoader.loadDrawable(ivTripsharUsersex, com.login.R.drawable.icon_male);
                        break;
                    case 2:
                        ivTripsharUsersex.setVisibility(View.VISIBLE);
                        ImageLoader.loadDrawable(ivTripsharUsersex, com.login.R.drawable.icon_female);
                        break;
                    default:
                        ivTripsharUsersex.setVisibility(View.GONE);
                        break;
                }
                if (!TextUtils.isEmpty(boobuzInfoBean.getCountry())) {
                    // The country code is parsed as an integer and turned into a drawable name, so
                    // a country of "3" looks up the drawable "country_3". getIdentifier returns 0
                    // when no drawable has that name.
                    int countryType = Integer.parseInt(boobuzInfoBean.getCountry());
                    int iconResource = mContext.getResources().getIdentifier("country_" + countryType, "drawable", mContext.getPackageName());

                    ImageLoader.loadDrawable(ivTripsharUsercountry, iconResource);
                }
            }


            tvTripsharTitle.setText(tripSharBean.getSharingName());


            // The sharing price is kept in price because the discount badge below compares it with
            // the original total.
            float price = tripSharBean.getSharingPrice();
            int currency = UnitConvert.getCurrencyByStr(tripSharBean.getCurrency());
            Tools.setPrice(mContext, tvTripsharPrice, price, currency, false, false, true);


            likeNumber.setText(tripSharBean.getLikeNum() + "");
            readNumber.setText(tripSharBean.getReadNum() + "");

            // 显示的位置距离
            String tmpDis = SearchLogic.getInstance().getDis((float) tripSharBean.getX(), (float) tripSharBean.getY(), centerx, centery);

            Debuglog.i("显示的位置", "=======" + tmpDis);
            // The distance string is computed from the bean's x/y and the adapter's current
            // center. It is stored back into the bean, so later readers of the bean see the same
            // value the row shows.
            tripSharBean.setDistance(tmpDis);
            distanceView.setText(tmpDis);


            /**
             * 设置到达日期等
             */
            if (tripSharBean.getCheckOutDate() != null) {
                // With a check-out date, both dates are shown after their labels; otherwise only
                // the check-in date is shown.
                tvTripsharChecktype.setText(mContext.getString(com.login.R.string.sCampingCheckInDate) + ": " + tripSharBean.getCheckInDate() + ", " + mContext.getString(com.login.R.string.sCampingCheckOutDate) + ": " + tripSharBean.getCheckOutDate());
            } else {
                tvTripsharChecktype.setText(mContext.getString(com.login.R.string.sCampingCheckInDate) + ": " + tripSharBean.getCheckInDate());
            }

            TripSharBean.AdditionInfoBean additionInfoBean = tripSharBean.getAdditionInfo();
            // Without addition info, the offer text, original price and coupon badge are hidden
            // but the address view is left as it was.
            if (additionInfoBean != null) {
                textviewAddress.setText(additionInfoBean.getAddress());
                if (!TextUtils.isEmpty(additionInfoBean.getYourOffer())) {
                    tvTripsharCountent.setText(additionInfoBean.getYourOffer());
                    tvTripsharCountent.setVisibility(View.VISIBLE);
                } else {
                    tvTripsharCountent.setVisibility(View.GONE);
                }

                float originalPrice = additionInfoBean.getTotalPrice();
                String currencyStr = additionInfoBean.getTotalPriceCurrency();
                // The original price is shown only when it is non-zero, and an empty currency
                // string falls back to currency 0.
                if (originalPrice != 0) {
                    int currency1 = 0;
                    if (!TextUtils.isEmpty(currencyStr)) {
                        currency1 = UnitConvert.getCurrencyByStr(currencyStr);
                    }
                    Tools.setPrice(mContext, textviewOriginalPrice, originalPrice, currency1, false, false, true);
                    textviewOriginalPrice.setVisibility(View.VISIBLE);
                } else {
                    textviewOriginalPrice.setVisibility(View.INVISIBLE);
                }

                // discount of the sharing price against the original total price
                int percent = 100 - (int) (price * 100 / originalPrice);
                // Worked example: a price of 60 against an original of 200 gives 60*100/200 = 30,
                // so percent is 70 and the badge reads -70%. A price of 0 gives 100, which is
                // shown as -99%. Discounts of 0 or 1 percent, a price above the original (negative
                // percent) and an original of 0 all hide the badge.
                if (originalPrice != 0 && percent > 1) {
                    couponText.setVisibility(View.VISIBLE);
                    if (percent == 100) {
                        couponText.setText("-99%");
                    } else {
                        couponText.setText("-" + percent + "%");
                    }
                } else {
                    couponText.setVisibility(View.GONE);
                }
            } else {
                // Here the offer text is INVISIBLE, while the branch above uses GONE, so its space
                // is kept in this case.
                tvTripsharCountent.setVisibility(View.INVISIBLE);
                textviewOriginalPrice.setVisibility(View.INVISIBLE);
                couponText.setVisibility(View.GONE);
            }

            fillPicture(tripSharBean, position);
            // A second end check that fires only when the very last item is visible. When both
            // this condition and the one in getView hold, the callback runs once from getView and
            // once here.
            if (mListView != null && callback != null) {

                int lastItemPosition = mListView.getLastVisiblePosition();

                if (lastItemPosition == getCount() - 1) {
                    callback.onScrollToLast(position);
                }
            }


            // On tap, the static SynoriaApplication.tripSharBeanList is created if needed and then
            // refilled with every bean in mList, so it mirrors the adapter at tap time.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SynoriaApplication.tripSharBeanList == null) {
                        SynoriaApplication.tripSharBeanList = new LinkedList<TripSharBean>();
                        SynoriaApplication.tripSharBeanList.addAll(mList);
                    } else {
                        SynoriaApplication.tripSharBeanList.clear();
                        SynoriaApplication.tripSharBeanList.addAll(mList);
                    }
                    // Distances in the shared copy are recomputed from the map center read at tap
                    // time, which may differ from centerx/centery used for the rows. addAll copies
                    // references, so the beans in mList receive the same new distance.
                    for (int i = 0; i < SynoriaApplication.tripSharBeanList.size(); i++) {
                        MPoint pos = CTopWnd.GetPosition();//获得地图中心点
                        TripSharBean tripSharBean = SynoriaApplication.tripSharBeanList.get(i);
                        String dis = SearchLogic.getInstance().getDis((float) tripSharBean.getX(), (float) tripSharBean.getY(), pos.x, pos.y);
                        SynoriaApplication.tripSharBeanList.get(i).setDistance(dis);
                    }

                    // Opens the full info view with the whole list and the tapped bean, both
                    // converted to infobar form, passing 1 and the tapped position. The cast
                    // requires mContext to be an Activity.
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,
                            PoiLogic.getInstance().tripShareList2Infobar(mList, mContext),
                            PoiLogic.getInstance().tripShareBean2Infobar(mList.get(position), mContext),
                            1,
                            position);
                }
            });


        }

        /**
         * Hides the strip when there are no photos. Otherwise a new horizontal layout manager and
         * MomentRecyclerAdapter are attached on each bind, so a recycled row never shows the
         * previous bean's photos.
         */
        public void fillPicture(final TripSharBean experienceBean, int position) {
            final List photos = experienceBean.getPhotos();
            if (photos == null || photos.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            MomentRecyclerAdapter adapter = new MomentRecyclerAdapter(photos, mContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setOnItemClickListener(new MomentRecyclerAdapter.ExpOnItemClickListener() {
                @Override
                public void onItemClick(int clickPos) {
                    // The preview receives the tapped index, the photo list and a detail title.
                    // The list is cast to Serializable for the extra, so its runtime type must
                    // implement Serializable or the cast throws.
                    Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", clickPos);
                    intent.putExtra("linePictures", (Serializable) photos);
                    intent.putExtra("title", mContext.getString(com.login.R.string.sExperienceDetail));
                    mContext.startActivity(intent);
                }
            });
        }

    }


    @Override
    public int getCount() {
        // A null list counts as empty here, while getItem and binding index mList directly.
        return mList == null ? 0 : mList.size();
    }


    @Override
    public Object getItem(int position) {

        return mList.get(position);
    }


    @Override
    public long getItemId(int position) {

        // Ids are list positions, so an item's id shifts when items before it are inserted or
        // removed.
        return position;
    }
}
