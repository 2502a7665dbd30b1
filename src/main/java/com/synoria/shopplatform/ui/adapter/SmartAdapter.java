/*
 * Binds a list of SmartBean items into RecyclerView rows, using either a single-column layout
 * (SmartHolderView) or a two-column layout (SmartWaterHolderView), chosen by showColumn when each
 * holder is created. Each bind shows a distance from the center point kept in centerx/centery, a
 * title and images. The rest of the row comes from one of two sources: POI details parsed from the
 * item's JSON poiMap, or the item's BaseBean user profile. Row, chat, POI-image and avatar clicks
 * go to a single OnItemClickListener. mHandler runs on the thread that built the adapter: it
 * writes an address into a TextView only if the view's tag still matches, and it stores share
 * fields taken from an InfoBarItem.
 */
package com.synoria.shopplatform.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.jnibean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.shopplatform.bean.SmartBean;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.ShareAppDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;
import com.dorlanor.bean.GuidObjBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reference point for every distance label. It is read during each bind, so a new center shows
     * only on rows that are bound again.
     */
    private float centerx, centery;
    private Context mContext;
    private List<SmartBean> mSmartList;
    private LayoutInflater mInflater;
    private OnItemClickListener itemClickListener;
    /**
     * 1 inflates smart_list_item with SmartHolderView, 2 inflates item_smart_water with
     * SmartWaterHolderView. It is read only in onCreateViewHolder.
     */
    private int showColumn = 1;
    /**
     * Message codes for mHandler: ADDR_CODE delivers an address for a row, GET_ADDRESS delivers an
     * InfoBarItem whose fields fill the share strings.
     */
    private final int ADDR_CODE = 1;
    private final int GET_ADDRESS = 2;
    /**
     * Configured in the constructor and passed to PoiLogic.setPoiListImgPicture2 when a row shows
     * a POI image.
     */
    BitmapUtils bitmapUtils;

    /**
     * Share strings, all written together by the GET_ADDRESS branch of mHandler.
     */
    String webUrl;
    String shareContent = null;
    String shareUrl = null;
    String userName;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * adapter, so handleMessage runs there. The annotation silences lint's warning that a
     * non-static inner Handler keeps the adapter reachable.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // For ADDR_CODE, msg.obj must be the target TextView, msg.arg1 the position it was
            // requested for, and the data bundle must carry the text under "addr".
            if (msg.what == ADDR_CODE) {
                // only apply the address if the view still shows the same position
                TextView textView = (TextView) msg.obj;
                Bundle bundle = msg.getData();
                int tag = msg.arg1;
                String addr = null;
                if (bundle != null) {
                    addr = bundle.getString("addr");
                }
                // Example: an address requested for position 3 arrives after the view has been
                // rebound and tagged 10, so 3 != 10 and the message is dropped. A missing bundle
                // or a missing "addr" string is also ignored.
                if (addr == null || textView == null || tag != (int) textView.getTag()) {
                    return;
                }
                textView.setText(addr);
                textView.setVisibility(View.VISIBLE);

            } else if (msg.what == GET_ADDRESS) {
                // For GET_ADDRESS, msg.obj must be an InfoBarItem. Concatenating nickName with ""
                // hands the formatter a String even when the field is not one.
                shareItem = (InfoBarItem) msg.obj;
                userName = Tools.formateString(R.string.sShareMomentLinkText, shareItem.nickName + "");
                shareContent = shareItem.m_strSimpleName;
                shareUrl = shareItem.photoString;
                // The moment link is built from the item's snapShotId and a fixed query parameter.
                webUrl = "http://www.moments.example/moment.html?i=" + shareItem.snapShotId + "&t=2";
            }
        }
    };
    /**
     * Last item received through GET_ADDRESS; its fields are copied into userName, shareContent,
     * shareUrl and webUrl.
     */
    InfoBarItem shareItem;
    private ShareAppDialog dialog;

    /**
     * centerPoint must be non-null, because only its x and y are copied. The loading image and the
     * failure image are the same drawable. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's
     * 4, at the cost of transparency.
     */
    public SmartAdapter(Context context, MPoint centerPoint) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        centerx = centerPoint.x;
        centery = centerPoint.y;
        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Only updates the stored coordinates and notifies nothing, so distances refresh as rows are
     * rebound.
     */
    public void setMPoint(MPoint centerPoint) {
        centerx = centerPoint.x;
        centery = centerPoint.y;

    }

    /**
     * Keeps the caller's list reference as is and sends no change notification, so the caller must
     * trigger a refresh. A null list makes getItemCount return 0.
     */
    public void setDatas(List<SmartBean> smartList) {
        mSmartList = smartList;
    }

    /**
     * Affects only holders created afterwards. Holders that already exist keep their layout,
     * because onBindViewHolder dispatches on holder class, not on showColumn.
     */
    public void setItemType(int showColumn) {
        this.showColumn = showColumn;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row created after a call uses the same layout, whatever
        // showColumn holds at that moment.
        if (showColumn == 1) {
            View view = mInflater.inflate(com.synoria.worldlist.R.layout.smart_list_item, parent, false);
            return new SmartHolderView(view);
        }else if(showColumn ==2){
            View view = mInflater.inflate(com.synoria.worldlist.R.layout.item_smart_water, parent, false);
            return new SmartWaterHolderView(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's own class decides which fillView runs, so holders from both layouts bind
        // correctly even after showColumn changes.
        if (holder instanceof SmartHolderView)
            ((SmartHolderView) holder).fillView(mSmartList.get(position), position);
        else if (holder instanceof SmartWaterHolderView) {
            ((SmartWaterHolderView) holder).fillView(mSmartList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setDatas.
        return mSmartList == null ? 0 : mSmartList.size();
    }

    /**
     * Single-column row: whole-row click, a horizontal photo strip, poiImg and an address line
     * that mHandler can fill.
     */
    public class SmartHolderView extends RecyclerView.ViewHolder {
        private TextView name_tv, distance_tv,chat_btn;
        private ImageView poiImg;
        public CircleImageView user_avatar_img;
        private ImageView levelImg;
        private RecyclerView recycler_view;
        public TextView score_tv, read_tv, like_tv,userTypeTv,address_tv;
        public RatingBar score_rating_bar;
        public CustomUrlTextView content_tv;
        private View itemView;
        LinearLayout userTypeLl;
        public View infoLayout;


        /**
         * Looks up the child views once per holder. content_tv is limited to two lines and
         * ellipsized at the end; valueOf("END") resolves to TruncateAt.END.
         */
        public SmartHolderView(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            recycler_view = (RecyclerView) itemView.findViewById(com.synoria.worldlist.R.id.recycler_view);
            user_avatar_img = (CircleImageView) itemView.findViewById(R.id.user_avatar_img);
            poiImg = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.poi_img);
            name_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.name_tv);
            chat_btn = (TextView) itemView.findViewById(R.id.chat_btn);

            distance_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.distance_tv);
            read_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.read_tv);
            like_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.like_tv);
            score_rating_bar = (RatingBar) itemView.findViewById(com.synoria.worldlist.R.id.score_rating_bar);
            score_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.score_tv);
            content_tv = (CustomUrlTextView) itemView.findViewById(com.synoria.worldlist.R.id.content_tv);
            address_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.address_tv);
            content_tv.setMovementMethod();
            content_tv.setMaxLines(2);
            content_tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

            userTypeLl = (LinearLayout) itemView.findViewById(com.synoria.worldlist.R.id.user_type_ll);
            levelImg = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.level_img);
            userTypeTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.user_type_tv);


        }

        /**
         * Every view is reset or rewritten on each call because holders are reused, and the
         * listeners are rebuilt to capture this bean and position. Two early returns (poiBean
         * null, or baseBean null) leave the fields below them as the previous binding set them.
         */
        public void fillView(SmartBean smartBean, final int position) {
            // The captured position is the one at bind time; if the list shifts without a rebind,
            // clicks report the old index.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(smartBean, position);
                    }
                }
            });
            chat_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(chat_btn, position);
                    }
                }
            });


            // The tag lets mHandler match a late address to this position. Hiding and clearing the
            // view keeps a recycled row from showing the previous item's address.
            address_tv.setTag(position);
            address_tv.setVisibility(View.GONE);
            address_tv.setText("");

            // A zero on either axis counts as "no location". For example, x=0 and y=5 gives an
            // empty distance label, not a distance to the origin.
            if (smartBean.getX() != 0 && smartBean.getY() != 0) {
                String distance = SearchLogic.getInstance().getDis((float) smartBean.getX(), (float) smartBean.getY(), centerx, centery);
                distance_tv.setText(distance);
            } else {
                distance_tv.setText("");
            }

            // The mall image goes into poiImg first; the photo and poiMap branches below may
            // replace it.
            Glide.with(mContext).load(smartBean.getMallImage()).apply(new RequestOptions().placeholder(R.drawable.poiphoto_loading).error(R.drawable.poiphoto_loading)).into(poiImg);


            name_tv.setText(smartBean.getTitle());

            // A new SmartRecyclerAdapter and horizontal LinearLayoutManager are built on every
            // bind, because the strip's contents belong to this item.
            final List<SmartBean.PoiCentradVo> photos = smartBean.getPoiCentradVo();
            if (photos != null && photos.size() != 0) {
                SmartRecyclerAdapter recyAdapter = new SmartRecyclerAdapter(mContext, photos);

                LinearLayoutManager layout = new LinearLayoutManager(mContext);
                layout.setOrientation(LinearLayoutManager.HORIZONTAL);

                recycler_view.setLayoutManager(layout);
                recycler_view.setAdapter(recyAdapter);
                recycler_view.setVisibility(View.VISIBLE);

                // The position parameter here is the index of the tapped photo and shadows the row
                // position. All photo URLs become PhotoInfo entries; the ArrayList cast to
                // Serializable lets the list travel in the Intent, with clickPos pointing at the
                // tapped photo.
                recyAdapter.setOnItemClickListener(new SmartRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        List<PhotoInfo> previewPhotos = new ArrayList<>();
                        for (SmartBean.PoiCentradVo item : photos) {
                            PhotoInfo photoInfo = new PhotoInfo();
                            photoInfo.setUrl(item.getImage());
                            previewPhotos.add(photoInfo);
                        }

                        Intent imgIntent = new Intent(mContext, ImgPreviewActivity.class);
                        imgIntent.putExtra("clickPos", position);
                        imgIntent.putExtra("linePictures", (Serializable) previewPhotos);
                        imgIntent.putExtra("title", mContext.getString(R.string.sExperienceDetail));
                        mContext.startActivity(imgIntent);
                    }
                });
            } else {
                // With no photos the strip is hidden and poiImg shows moment_placeholder.
                if (recycler_view != null) {
                    recycler_view.setVisibility(View.GONE);
                }

                Glide.with(mContext).load(R.drawable.moment_placeholder).into(poiImg);
            }


            SmartBean.BaseBean baseBean = smartBean.getBaseBean();




            // A non-empty poiMap selects POI mode: poiImg is shown and clickable, and the avatar
            // and user-type views are hidden.
            if (!TextUtils.isEmpty(smartBean.getPoiMap())) {
                poiImg.setVisibility(View.VISIBLE);
                poiImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onClick(poiImg, position);
                        }
                    }
                });

                user_avatar_img.setVisibility(View.GONE);
                userTypeLl.setVisibility(View.GONE);

                // poiMap is parsed with Gson into GuidObjBean and then turned into
                // POIDetailInfoBean. A null result returns early, so the image, score, counts,
                // summary and address below are not written for this bind.
                Gson gson = new Gson();
                GuidObjBean poiGuidBean = gson.fromJson(smartBean.getPoiMap(), new TypeToken<GuidObjBean>() {}.getType());
                final POIDetailInfoBean poiBean = PoiUtils.initPoiDetailBean(poiGuidBean);
                if (poiBean == null) {
                    return;
                }
                // z_favorite is set first; setPoiListImgPicture2 then loads the POI image into
                // poiImg through bitmapUtils. It uses an InfoBarItem flagged isLoadOnLineInfo
                // whose small-picture id is the guide's main photo, when guidebasic exists.
                poiImg.setImageResource(R.drawable.z_favorite);

                final InfoBarItem infoBarItem = PoiUtils.changePoiDetailbean2Infobar(poiBean, new InfoBarItem());
                infoBarItem.isLoadOnLineInfo = true;
                if (poiGuidBean.getGuidebasic() != null)
                    infoBarItem.m_nSmallPicId = poiGuidBean.getGuidebasic().getMainPhoto();
                PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, poiImg, infoBarItem);

                // The review count is concatenated with the sAvis string.
                score_tv.setText(poiBean.m_nReviewNum + mContext.getString(R.string.sAvis));
                score_rating_bar.setRating(poiBean.m_fRank);

                // Read and like counts are shown as formatted by UnitConvert.ChangeNumK, not as
                // raw numbers.
                String readNum = UnitConvert.ChangeNumK(poiBean.m_nReadNum);
                String likeNum = UnitConvert.ChangeNumK(poiBean.m_nLikeNum);

                read_tv.setText(readNum);
                like_tv.setText(likeNum);

                // An empty summary hides content_tv. Otherwise the text is set and then passed to
                // TextAutoLinkUtils.addLinks, which must run after setText to act on the new text.
                if (!TextUtils.isEmpty(poiBean.m_strSummary)) {
                    content_tv.setVisibility(View.VISIBLE);
                    content_tv.setText(poiBean.m_strSummary);
                    TextAutoLinkUtils.addLinks(content_tv);
                } else {
                    content_tv.setVisibility(View.GONE);
                }


                // There is no else branch: an empty address keeps the hidden, cleared state set at
                // the start of fillView.
                if (!TextUtils.isEmpty(poiBean.m_strAddress)){
                    address_tv.setVisibility(View.VISIBLE);
                    address_tv.setText(poiBean.m_strAddress);
                }


            } else {
                // User mode needs a BaseBean. Without one the bind stops here, with poiImg still
                // holding the images loaded above.
                if (baseBean == null) {
                    return;
                }
                poiImg.setVisibility(View.GONE);

                user_avatar_img.setVisibility(View.VISIBLE);
                userTypeLl.setVisibility(View.VISIBLE);

                // The avatar reports its own view to onClick, so the listener can tell it apart
                // from chat_btn and poiImg.
                user_avatar_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onClick(user_avatar_img, position);
                        }
                    }
                });

                // The avatar is loaded only when an image URL exists, so an empty URL leaves
                // whatever image the recycled view already had.
                if (!TextUtils.isEmpty(baseBean.getImage())) {
                    Glide.with(mContext).load(baseBean.getImage()).into(user_avatar_img);
                }
                // Gender 1 selects the male artwork. The level icon comes from
                // Constant.GetBoobuzHatByMile on the mile value, resolved to a drawable by
                // Tools.getBoobuzHatPicRes.
                boolean isMan = baseBean.getGender() == 1;
                int hepperie = Constant.GetBoobuzHatByMile(baseBean.getMile());
                int resId = Tools.getBoobuzHatPicRes(mContext.getResources(), isMan, hepperie);
                levelImg.setImageResource(resId);
                // The profile number is turned into display text by BoobuzLogic.getCategoryStr.
                int category = baseBean.getProfile();
                userTypeTv.setText(BoobuzLogic.getInstance().getCategoryStr(mContext, category));

                // Same score and count formatting as the POI branch, but fed from the BaseBean
                // fields.
                score_tv.setText(baseBean.getReviewNum() + mContext.getString(R.string.sAvis));
                score_rating_bar.setRating(baseBean.getRankeNum());

                String readNum = UnitConvert.ChangeNumK(baseBean.getViewNum());
                String likeNum = UnitConvert.ChangeNumK(baseBean.getLikeNum());

                read_tv.setText(readNum);
                like_tv.setText(likeNum);

                if (!TextUtils.isEmpty(baseBean.getContent())) {
                    content_tv.setVisibility(View.VISIBLE);
                    content_tv.setText(baseBean.getContent());
                    TextAutoLinkUtils.addLinks(content_tv);
                } else {
                    content_tv.setVisibility(View.GONE);
                }

                // Rows in user mode never show an address.
                address_tv.setVisibility(View.GONE);


            }

        }

    }

    /**
     * Two-column row: the click target is water_layout, a single cover image img replaces the
     * photo strip, and user_name_tv replaces name_tv in user mode. address_tv gets no position tag
     * here.
     */
    public class SmartWaterHolderView extends RecyclerView.ViewHolder {
        private TextView name_tv, distance_tv,chat_btn;
        private ImageView img;
        ImageView poiImg;
        ImageView user_avatar_img;
        private ImageView levelImg;
        private TextView user_name_tv;
        TextView score_tv, read_tv, like_tv,userTypeTv,address_tv;
        RatingBar score_rating_bar;
        CustomUrlTextView content_tv;
        LinearLayout userTypeLl;
        private View water_layout;


        /**
         * Same lookups as the list holder, plus water_layout, img and user_name_tv; content_tv
         * gets the same two-line end ellipsis.
         */
        public SmartWaterHolderView(@NonNull View itemView) {
            super(itemView);
            water_layout = itemView.findViewById(com.synoria.worldlist.R.id.water_layout);
            img = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.img);
            user_avatar_img = (ImageView) itemView.findViewById(R.id.user_avatar_img);
            poiImg = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.poi_img);
            name_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.name_tv);
            user_name_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.user_name_tv);
            chat_btn = (TextView) itemView.findViewById(R.id.chat_btn);
            distance_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.distance_tv);
            read_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.read_tv);
            like_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.like_tv);
            score_rating_bar = (RatingBar) itemView.findViewById(com.synoria.worldlist.R.id.score_rating_bar);
            score_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.score_tv);
            content_tv = (CustomUrlTextView) itemView.findViewById(com.synoria.worldlist.R.id.content_tv);
            address_tv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.address_tv);
            content_tv.setMovementMethod();
            content_tv.setMaxLines(2);
            content_tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

            userTypeLl = (LinearLayout) itemView.findViewById(com.synoria.worldlist.R.id.user_type_ll);
            levelImg = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.level_img);
            userTypeTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.user_type_tv);


        }

        /**
         * Follows the same two-mode logic as SmartHolderView.fillView, with visibility switches
         * between name_tv and user_name_tv. A null poiBean still returns early.
         */
        public void fillView(SmartBean smartBean, final int position) {
            // Unlike the list holder, the row click is attached to water_layout, not to the whole
            // itemView.
            water_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(smartBean, position);
                    }
                }
            });
            // The chat button reports its own view and the row position.
            chat_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(chat_btn, position);
                    }
                }
            });


            // The address is only hidden here, not cleared or tagged; the POI branch sets it again
            // when needed.
            address_tv.setVisibility(View.GONE);

            // Same zero-means-missing rule as the list holder; for example, x=0 and y=5 gives an
            // empty label.
            if (smartBean.getX() != 0 && smartBean.getY() != 0) {
                String distance = SearchLogic.getInstance().getDis((float) smartBean.getX(), (float) smartBean.getY(), centerx, centery);
                distance_tv.setText(distance);
            } else {
                distance_tv.setText("");
            }

            // The mall image is loaded into img first; the photo branch below replaces it when
            // photos exist.
            Glide.with(mContext).load(smartBean.getMallImage()).apply(new RequestOptions().placeholder(R.drawable.poiphoto_loading).error(R.drawable.poiphoto_loading)).into(img);


            name_tv.setText(smartBean.getTitle());
            // Both name views get the title; the mode branch decides which one is visible.
            user_name_tv.setText(smartBean.getTitle());

            final List<SmartBean.PoiCentradVo> photos = smartBean.getPoiCentradVo();
            // Only the first photo is used, as the cover in img, with a dedicated failure
            // drawable. DiskCacheStrategy.ALL caches both the original and the transformed image.
            if (photos != null && photos.size() != 0) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.poiphoto_loading)
                        .fitCenter()
                        .centerCrop()
                        .error(R.drawable.poiphoto_loading_fail)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(mContext).load(photos.get(0).getImage()).apply(options).into(img);
            } else {
                Glide.with(mContext).load(R.drawable.moment_placeholder).into(img);
                Glide.with(mContext).load(R.drawable.moment_placeholder).into(poiImg);


            }


            SmartBean.BaseBean baseBean = smartBean.getBaseBean();


            // POI mode shows name_tv and hides user_name_tv, the avatar and the user type.
            if (!TextUtils.isEmpty(smartBean.getPoiMap())) {
                poiImg.setVisibility(View.VISIBLE);
                poiImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onClick(poiImg, position);
                        }
                    }
                });

                user_avatar_img.setVisibility(View.GONE);
                userTypeLl.setVisibility(View.GONE);
                user_name_tv.setVisibility(View.GONE);
                name_tv.setVisibility(View.VISIBLE);

                Gson gson = new Gson();
                // poiMap is parsed through GuidObjBean into POIDetailInfoBean, as in the list
                // holder. A null result ends the bind before the POI fields are written.
                GuidObjBean poiGuidBean = gson.fromJson(smartBean.getPoiMap(), new TypeToken<GuidObjBean>() {}.getType());
                final POIDetailInfoBean poiBean = PoiUtils.initPoiDetailBean(poiGuidBean);
                if (poiBean == null) {
                    return;
                }
                // z_favorite is set first, then setPoiListImgPicture2 loads the POI image into
                // poiImg using the guide's main photo when guidebasic exists.
                poiImg.setImageResource(R.drawable.z_favorite);

                final InfoBarItem infoBarItem = PoiUtils.changePoiDetailbean2Infobar(poiBean, new InfoBarItem());
                infoBarItem.isLoadOnLineInfo = true;
                if (poiGuidBean.getGuidebasic() != null)
                    infoBarItem.m_nSmallPicId = poiGuidBean.getGuidebasic().getMainPhoto();
                PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, poiImg, infoBarItem);

                // The review count is joined to the sAvis string; read and like counts go through
                // UnitConvert.ChangeNumK.
                score_tv.setText(poiBean.m_nReviewNum + mContext.getString(R.string.sAvis));
                score_rating_bar.setRating(poiBean.m_fRank);

                String readNum = UnitConvert.ChangeNumK(poiBean.m_nReadNum);
                String likeNum = UnitConvert.ChangeNumK(poiBean.m_nLikeNum);

                read_tv.setText(readNum);
                like_tv.setText(likeNum);

                // addLinks runs after setText so that it acts on the new summary text.
                if (!TextUtils.isEmpty(poiBean.m_strSummary)) {
                    content_tv.setVisibility(View.VISIBLE);
                    content_tv.setText(poiBean.m_strSummary);
                    TextAutoLinkUtils.addLinks(content_tv);
                } else {
                    content_tv.setVisibility(View.GONE);
                }


                // Unlike the list holder, an empty address is hidden explicitly here.
                if (!TextUtils.isEmpty(poiBean.m_strAddress)){
                    address_tv.setVisibility(View.VISIBLE);
                    address_tv.setText(poiBean.m_strAddress);
                }else {
                    address_tv.setVisibility(View.GONE);
                }


            } else {

                // A null BaseBean skips the user section completely; nothing follows, so this acts
                // like the list holder's early return.
                if(baseBean != null) {
                    poiImg.setVisibility(View.GONE);

                    user_avatar_img.setVisibility(View.VISIBLE);
                    userTypeLl.setVisibility(View.VISIBLE);
                    user_name_tv.setVisibility(View.VISIBLE);
                    name_tv.setVisibility(View.GONE);

                    user_avatar_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onClick(user_avatar_img, position);
                            }
                        }
                    });

                    if (!TextUtils.isEmpty(baseBean.getImage())) {
                        Glide.with(mContext).load(baseBean.getImage()).into(user_avatar_img);
                    }
                    // Gender 1 selects the male hat artwork, and the mile value picks the hat
                    // level.
                    boolean isMan = baseBean.getGender() == 1;
                    int hepperie = Constant.GetBoobuzHatByMile(baseBean.getMile());
                    int resId = Tools.getBoobuzHatPicRes(mContext.getResources(), isMan, hepperie);
                    levelImg.setImageResource(resId);
                    int category = baseBean.getProfile();
                    userTypeTv.setText(BoobuzLogic.getInstance().getCategoryStr(mContext, category));

                    // Same score and count formatting as in POI mode, but read from BaseBean.
                    score_tv.setText(baseBean.getReviewNum() + mContext.getString(R.string.sAvis));
                    score_rating_bar.setRating(baseBean.getRankeNum());

                    String readNum = UnitConvert.ChangeNumK(baseBean.getViewNum());
                    String likeNum = UnitConvert.ChangeNumK(baseBean.getLikeNum());

                    read_tv.setText(readNum);
                    like_tv.setText(likeNum);

                    if (!TextUtils.isEmpty(baseBean.getContent())) {
                        content_tv.setVisibility(View.VISIBLE);
                        content_tv.setText(baseBean.getContent());
                        TextAutoLinkUtils.addLinks(content_tv);
                    } else {
                        content_tv.setVisibility(View.GONE);
                    }

                    address_tv.setVisibility(View.GONE);
                }


            }

        }

    }

    /**
     * Can be null or replaced at any time: each click reads the current field and does nothing
     * while it is null.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * onItemClick reports a row tap with its bean. onClick reports a tap on chat_btn, poiImg or
     * the avatar, so receivers tell them apart by the view passed in.
     */
    public interface OnItemClickListener {
        void onItemClick(SmartBean smartBean, int position);

        void onClick(View v, int position);
    }
}
