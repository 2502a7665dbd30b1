/*
 * Binds a list of product booking entries to list rows, each showing a thumbnail, name,
 * description, price with an optional percentage discount, and a quantity counter. getView
 * inflates or reuses a row, then the ViewHolder fills the picture, decides whether the options
 * text or the counter is visible, and fills the text and price. A counter change writes the new
 * count back into the entry, builds a cart entry, moves the shared CartUtils.cartPrice total by
 * one discounted unit, and hands everything to the count listener. Row taps go to the item click
 * listener with the row position. The list is held by reference and swapped through addDatas or
 * setData, both of which redraw.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.CartBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.AddCountView;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class BoobuzProductAdapter extends BaseAdapter
{
    /**
     * Entries shown by the adapter, held by reference rather than copied; a null list makes
     * getCount report zero rows.
     */
    private List<POIDetailBookInfoBean> bookInfos;
    private Context mContext;
    private OnCountChangedListener onChangedListener;
    /**
     * Cart entry built by the most recent counter callback of any row; each count change replaces
     * it, so it only reflects the last tapped product.
     */
    private CartBean cartBean;
    private OnItemViewClickListerner buttonClickListerner;
    private BitmapUtils bitmapUtils;
    private String hotelId;
    private boolean bPayNow;
    private int poiType;
    private ProductIntentBean productIntentBean;

    public void setProductIntentBean(ProductIntentBean productIntentBean)
    {
        this.productIntentBean = productIntentBean;
    }

    public void addDatas(List<POIDetailBookInfoBean> bookInfos)
    {
        this.bookInfos = bookInfos;
        notifyDataSetChanged();
    }

    public List<POIDetailBookInfoBean> getBookInfos()
    {
        return bookInfos;
    }

    public boolean isbPayNow()
    {
        return bPayNow;
    }

    public void setbPayNow(boolean bPayNow)
    {
        this.bPayNow = bPayNow;
    }

    public String getHotelId()
    {
        return hotelId;
    }

    public void setHotelId(String hotelId)
    {
        this.hotelId = hotelId;
    }


    /**
     * The list passed in is kept as is and becomes the adapter's data until addDatas or setData
     * replaces it.
     */
    public BoobuzProductAdapter(Context context, List<POIDetailBookInfoBean> datas)
    {
        this.bookInfos = datas;
        this.mContext = context;
        // The field is still null at this point, so the configured loader is taken from the call's
        // return value.
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(mContext));
    }

 /**
  * Same effect as addDatas: the reference is replaced and the list redraws.
  */
 public void setData(List<POIDetailBookInfoBean> datas){
    	this.bookInfos=datas;
    	notifyDataSetChanged();
    }
    @Override
    public int getCount()
    {
        return bookInfos == null ? 0 : bookInfos.size();
    }

    public int getPoiType() {
        return poiType;
    }

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    @Override
    public Object getItem(int position)
    {
        return bookInfos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids do not follow a product when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        View view;
        // A new row inflates the layout and caches its child views in a holder kept as the view
        // tag; a recycled row reads that holder back, so every visible field must be reset on each
        // bind because the view may still carry an earlier product's state.
        if (convertView == null)
        {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_boobuz_product_list, null);
            holder.nameTv = (TextView) view.findViewById(R.id.res_content_title);
            holder.priceTv = (TextView) view.findViewById(R.id.res_detail_price);
            holder.resDesc = (TextView) view.findViewById(R.id.res_content_desc);
            holder.hotelImg = (ImageView) view.findViewById(R.id.res_content_pic);
            holder.couponText = (TextView) view.findViewById(com.login.R.id.coupon_text);
            holder.cartView = (AddCountView) view.findViewById(R.id.cartview);
            holder.optionTv = (TextView) view.findViewById(R.id.textview_options);
            holder.score = (RatingBar) view.findViewById(R.id.reservation_rating);
            holder.avisText = (TextView) view.findViewById(R.id.avisNum);
            holder.playImg = (ImageView) view.findViewById(R.id.imageview_play_video);
            holder.netImg = (ImageView) view.findViewById(R.id.res_content_pic_net);
            holder.peopleImgeView = (ImageView) view.findViewById(R.id.imageview_people);
            holder.peopleLayout = view.findViewById(R.id.layout_people);
            holder.roomRemainTv = (TextView) view.findViewById(com.login.R.id.textview_room_remain);
            holder.origalPriceTv = (TextView) view.findViewById(com.login.R.id.textview_original_price);
            holder.couponLayout = view.findViewById(R.id.layout_coupon);
            holder.giftTv=(TextView) view.findViewById(com.login.R.id.textview_boobuz_gift);
            holder.freeCancelTv=(TextView)view.findViewById(R.id.textview_free_cancellation);
            holder.payLaterTv=(TextView)view.findViewById(R.id.textview_pay_later);
            holder.ratingLayout=view.findViewById(R.id.rating);
            holder.productImg = (SimpleDraweeView) view.findViewById(R.id.iv_product_img);
            holder.layout_price =  view.findViewById(R.id.layout_price);
            view.setTag(holder);
        } else
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.resDesc.setText("");
        final POIDetailBookInfoBean bookInfo = bookInfos.get(position);
        // Picture first, then options and cart visibility, then text and price; fillOnLineProduct
        // sets cartView visible last, except where setCountListener shows the options text instead.
        holder.fillProductPic(bookInfo, position);
        view.setClickable(true);
        holder.setCountListener(bookInfo, position);
        holder.fillOnLineProduct(bookInfo, position);

        // The listener is replaced on each bind so it captures this bind's position; the second
        // argument is always false here.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (buttonClickListerner != null)
                    buttonClickListerner.viewClick(position, false);
            }
        });

        return view;
    }

    public void setOnCountChangedListener(OnCountChangedListener onChangedListener)
    {
        this.onChangedListener = onChangedListener;
    }

    public void setOnItemViewClickListerner(OnItemViewClickListerner buttonClickListerner)
    {
        this.buttonClickListerner = buttonClickListerner;
    }

    public class ViewHolder
    {
        View peopleLayout;
        View ratingLayout;
        View couponLayout;
        TextView nameTv;
        TextView priceTv;
        TextView resDesc;
        TextView couponText;
        ImageView hotelImg;
        TextView optionTv;
        RatingBar score;
        TextView avisText;
        ImageView playImg;
        ImageView netImg;
        ImageView peopleImgeView;
        TextView roomRemainTv;
        TextView origalPriceTv;
        AddCountView cartView;
        TextView giftTv;
        TextView freeCancelTv;
        TextView payLaterTv;
        SimpleDraweeView productImg;
        View layout_price;

        public void fillOnLineProduct(final POIDetailBookInfoBean bookInfo, final int i)
        {
            // The remaining-rooms label is hidden on every bind, whatever the product.
            roomRemainTv.setVisibility(View.GONE);
            resDesc.setMaxLines(2);

            nameTv.setText(bookInfo.m_PartnerName);

            if (VersionDef.ENABLE_PRODUCT_PRICE_PAYMENT) {
                // A coupon of 0 hides the whole coupon block and shows the plain price.
                if(bookInfo.m_nCoupon==0){
                    couponLayout.setVisibility(View.GONE);
                    Tools.setPrice(mContext,priceTv, bookInfo.m_fPrice, bookInfo.m_nUnit,false,false,true);
                }else{
                    // A coupon of 100 keeps the coupon block visible but hides the percentage
                    // label, so the row shows a zero price beside the struck-through original.
                    if(bookInfo.m_nCoupon==100){
                        couponText.setVisibility(View.GONE);
                    } else {
                        couponText.setVisibility(View.VISIBLE);
                    }
                    couponLayout.setVisibility(View.VISIBLE);
                    couponText.setText("-"+bookInfo.m_nCoupon+"%");
                    // Discounted price is price times (100 - coupon) / 100; for example, a price
                    // of 40 with a coupon of 25 shows 30 here and 40 struck through below.
                    Tools.setPrice(mContext,priceTv, bookInfo.m_fPrice * (100 - bookInfo.m_nCoupon) / 100.0f, bookInfo.m_nUnit,false,false,true);
                    Tools.setPrice(mContext,origalPriceTv, bookInfo.m_fPrice, bookInfo.m_nUnit,false,false,true);
                }
            } else {
                couponLayout.setVisibility(View.GONE);
            }
            // In release builds both blocks become INVISIBLE, so they still take their space but
            // override whatever the branch above chose.
            if(CommonVersionDef.RELEASE_VERSION){
                couponLayout.setVisibility(View.INVISIBLE);
                layout_price.setVisibility(View.INVISIBLE);
            }


            resDesc.setText(bookInfo.m_Detailinfo);

            // Rating and review count are always hidden, even though their values are still filled
            // in below.
            score.setVisibility(View.GONE);
            avisText.setVisibility(View.GONE);
            // OR-ing the strike-through flag again on a recycled row changes nothing, so repeated
            // binds do not stack effects.
            origalPriceTv.getPaint().setFlags(origalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            score.setRating(bookInfo.m_fRank);
            avisText.setText(bookInfo.m_nReviewNumber + mContext.getString(com.login.R.string.sAvis));

            // This local entry hides the adapter's cartBean field and is used only to look up how
            // many of this product the cart holds; the selected count is copied only when
            // positive.
            CartBean cartBean = new CartBean();
            cartBean.setProductId(bookInfo.m_lProductId);
            cartBean.setType(0);
            cartBean.setUnit(bookInfo.m_nUnit);
            cartBean.setName(bookInfo.m_PartnerName);
            if (bookInfo.m_nSelectCount > 0) {
                cartBean.setCount(bookInfo.m_nSelectCount);
            }
            cartView.setCount(CartUtils.getProductCount(cartBean));
            // This is exactly the opposite of the case where setCountListener hides the counter,
            // so a counter hidden there stays hidden and is shown in every other case.
            if (!bookInfo.m_bHasOptions || bookInfo.m_MultiOptionsArray != null || bookInfo.m_bIsLocal) {
                cartView.setVisibility(View.VISIBLE);
            }
        }

        public void fillProductPic(final POIDetailBookInfoBean bookInfo, int position)
        {
            netImg.setTag(position);
            hotelImg.setTag(position);

            // A null or empty photo list throws here and falls back to the default picture;
            // playImg is then hidden.
            try {
                    // Only the first photo is used, both for the play marker and for the
                    // thumbnail.
                    PhotoInfo photoinfo = bookInfo.m_strOnlineUrl.get(0);
                    if (!TextUtils.isEmpty(photoinfo.getVideoUrl())) {
                        playImg.setVisibility(View.VISIBLE);
                    } else {
                        playImg.setVisibility(View.GONE);
                    }

                    // The thumbnail is loaded through the xUtils bitmap loader set up in the
                    // constructor.
                    bitmapUtils.display(hotelImg, photoinfo.getThumUrl());

            } catch (Exception e) {
                hotelImg.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.defaultroom));
                playImg.setVisibility(View.GONE);
            }
        }

        public void setCountListener(final POIDetailBookInfoBean bookInfo, final int position)
        {
            // A product with options but no option array shows the options text in place of the
            // counter. Local products hide the options text and keep the counter.
            if (bookInfo.m_bHasOptions && bookInfo.m_MultiOptionsArray == null) {
                if (!bookInfo.m_bIsLocal) {
                    optionTv.setVisibility(View.VISIBLE);
                    cartView.setVisibility(View.GONE);
                } else {
                    optionTv.setVisibility(View.GONE);
                }
            } else {
                optionTv.setVisibility(View.GONE);
                cartView.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind, so a recycled counter reports for the
            // product bound most recently.
            final AddCountView addCountView = cartView;
            addCountView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener()
            {

                @Override
                public void countSelect(final int count, boolean add)
                {
                    // Writing the count back into the entry lets fillOnLineProduct seed the cart
                    // lookup with it on later binds.
                    bookInfo.m_nSelectCount = count;

                    // Builds a full cart entry, including price, coupon, thumbnail and the entry
                    // itself, into the adapter-wide field.
                    cartBean = new CartBean();
                    cartBean.setProductId(bookInfo.m_lProductId);
                    cartBean.setType(0);
                    cartBean.setUnit(bookInfo.m_nUnit);
                    cartBean.setName(bookInfo.m_PartnerName);
                    cartBean.setPrice(bookInfo.m_fPrice);
                    // products without photos have no thumbnail to store
                    if (bookInfo.m_strOnlineUrl != null && !bookInfo.m_strOnlineUrl.isEmpty())
                    {
                        cartBean.setRoomUrl(bookInfo.m_strOnlineUrl.get(0).getThumUrl());
                    }
                    cartBean.setBookInfoStr(bookInfo.m_Detailinfo);
                    cartBean.setCoupon(bookInfo.m_nCoupon);
                    cartBean.setPoiDetailBookInfoBean(bookInfo);
                    cartBean.setCount(count);
                    if (add)
                    {
                        // Each callback moves the shared total by one discounted unit, whatever
                        // the count; a negative total is reset to zero before adding.
                        if (CartUtils.cartPrice < 0)
                        {
                            CartUtils.cartPrice = 0;
                        }
                        CartUtils.cartPrice += bookInfo.m_fPrice * (100 - bookInfo.m_nCoupon) / 100.0f;
                    } else
                    {
                        // Subtracting is clamped afterwards, so the total never drops below zero;
                        // for example, a total of 10 minus a price of 20 with a 50 coupon gives 0.
                        CartUtils.cartPrice -= bookInfo.m_fPrice * (100 - bookInfo.m_nCoupon) / 100.0f;
                        if (CartUtils.cartPrice < 0)
                        {
                            CartUtils.cartPrice = 0;
                        }
                    }
                    // The listener receives the counter view, the entry, the freshly built cart
                    // entry, the new count and the direction.
                    if (onChangedListener != null)
                    {
                        onChangedListener.countChange(addCountView, bookInfo, cartBean, count, add);
                    }
                }
            });

        }
    }

    /**
     * Implemented by the host to react to counter changes after the shared cart total has already
     * been updated.
     */
    public interface OnCountChangedListener
    {
        public void countChange(AddCountView view, POIDetailBookInfoBean bookInfo, CartBean bean, int count,
                boolean add);
    }

    public interface OnItemViewClickListerner
    {
        /**
         * getView always passes false for add, so row taps can be told apart from counter changes
         * by that flag.
         */
        public void viewClick(int position, boolean add);
    }
}
