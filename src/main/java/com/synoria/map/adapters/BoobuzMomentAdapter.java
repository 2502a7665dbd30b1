/*
 * Binds a list of MomentBean entries into a RecyclerView, mixing moment rows with status rows for
 * loading, no data, load failure and a load-more footer, each picked by the bean's own view type.
 * Moment rows use either a card holder with one cover image or a list holder with a horizontal
 * photo strip, depending on the waterfall flag and the item type. Address text is looked up by
 * posting work to CommonApplication.zorroHandler and is handed back through mHandler. mHandler
 * also drives sharing: a long press builds an InfoBarItem, resolves its address the same way, then
 * fills the shared share fields and opens the share dialog. Tapping a row copies the moment rows
 * into SynoriaApplication.momentBeanList and opens the full info view.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.adapters.MomentRecyclerAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.MomentListActivty;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.shopplatform.ui.views.RecyclerView.SuperViewHolder;
import com.synoria.views.ShareAppDialog;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends ListBaseAdapter, whose mDataList holds the beans. Each bean's getViewType decides
 * whether it is drawn as a moment or as a status row, so status rows are ordinary entries in the
 * same list.
 */
public class BoobuzMomentAdapter extends ListBaseAdapter<MomentBean> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Reference point for every distance label, read once in the constructor; later position
     * changes do not move it.
     */
    private float centerx;
    private float centery;
    /**
     * Set at construction and never changed here. It picks the holder layouts and decides whether
     * the list holder looks up and binds the cover image view.
     */
    private boolean isWaterfall;
    private ShareAppDialog dialog;
    /**
     * Share state written by mHandler on GET_ADDRESS and read later by the share dialog's click
     * listener. Each new share overwrites these fields, so only the latest share is kept.
     */
    String shareContent;
    String shareUrl;
    String webUrl;
    String userName;
    InfoBarItem shareItem;
    /**
     * Receives onCallBack(0) when the reload button of the load-failed row is tapped; it may be
     * null, in which case the tap does nothing.
     */
    private ClickCallBack clickCallBack;
    /**
     * Wrapper adapter that is notified after a local delete. It is set through setRecyclerAdapter,
     * and while it is null the removal is not announced to the view.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Only read when isWaterfall is true: 1 gives the card layout with one cover image, and any
     * other value gives the list layout with a photo strip.
     */
    private int type = 1;
    /**
     * Per-adapter guards for the status fillers. Each is set the first time its filler runs and is
     * never reset in this class.
     */
    private boolean isFillLoading = false;
    private boolean isLoadFailed = false;
    private boolean isLoadNoData = false;
    private boolean isLoadMore = false;
    /**
     * Message codes for mHandler: ADDR_CODE carries an address for a row's TextView, and
     * GET_ADDRESS carries a finished InfoBarItem for sharing.
     */
    private final int ADDR_CODE = 1;
    private final int GET_ADDRESS = 2;
    /**
     * Passed to MomentListActivty as the userId extra when the load-more footer is tapped.
     */
    private long userId;
    /**
     * Owner name used in the share text. It is set inside the posted runnable just before the
     * GET_ADDRESS message is sent, so mHandler reads the value for that same share.
     */
    private String  nickName = "";

    /**
     * Keeps the context for inflating layouts, reading strings and starting activities. gotoMoment
     * and the generic share option cast it to Activity, so those paths need an Activity context.
     */
    public BoobuzMomentAdapter(Context context,long userId,boolean isWaterfall) {
        super(context);
        this.userId = userId;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Snapshot of CTopWnd.GetPosition that serves as the origin for every distance label this
        // adapter draws.
        MPoint mPoint = CTopWnd.GetPosition();
        centerx = mPoint.x;
        centery = mPoint.y;
        this.isWaterfall = isWaterfall;
    }

    /**
     * onCreateViewHolder reads type only when a new holder is made, so existing holders keep their
     * layout. HolderView.fillView also reads it on each bind.
     */
    public void setItemType(int type){
        this.type = type;
    }

    /**
     * Must be called for delete refreshes and reload taps to reach the outside; without it, both
     * are skipped by their null checks.
     */
    public void setRecyclerAdapter(LRecyclerViewAdapter lRecyclerViewAdapter,ClickCallBack clickCallBack){
        this.lRecyclerViewAdapter = lRecyclerViewAdapter;
        this.clickCallBack = clickCallBack;
    }

    @Override
    public int getLayoutId() {
        // onCreateViewHolder below inflates its own layouts and does not call the base version, so
        // no single layout id is given here.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the bean itself: 0 for a moment, and 2 to 5 for the status rows
        // handled in onCreateViewHolder and onBindItemHolder.
        return mDataList.get(position).getViewType();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All status types share the review_container layout. The filler methods add the actual
        // content into its reviews_container child during binding.
        switch (viewType){
            case 4: // loading
                View loadingView = mInflater.inflate(com.synoria.worldlist.R.layout.review_container,null);
                return new SuperViewHolder(loadingView);
            case 2: // no data
                View noDataView = mInflater.inflate(com.synoria.worldlist.R.layout.review_container,null);
                return new SuperViewHolder(noDataView);
            case 3: // load failed
                // Inflating against parent without attaching gives the root its XML layout params.
                // The width is then forced to MATCH_PARENT so the failure row spans the list, and
                // a new MATCH_PARENT pair is used if no params came back.
                View loadFailView = mInflater.inflate(com.synoria.worldlist.R.layout.review_container,parent,false);
                ViewGroup.LayoutParams layoutParams   = loadFailView.getLayoutParams();
                if (layoutParams == null)
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                else
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                loadFailView.setLayoutParams(layoutParams);
                return new SuperViewHolder(loadFailView);
            case 5: // load more footer
                View loadMoreView = mInflater.inflate(com.synoria.worldlist.R.layout.review_container,null);
                return new SuperViewHolder(loadMoreView);
        }
        // Any other view type, including 0, gets a moment holder. It is the card WaterHolder only
        // when isWaterfall is true and type is 1; otherwise it is the list HolderView.
        View view = null;
        if (isWaterfall){
            if (type == 1){
                view = mInflater.inflate(com.synoria.worldlist.R.layout.item_moment_water,null);
                return new WaterHolder(view);
            }else {
                view = mInflater.inflate(com.synoria.worldlist.R.layout.item_moment_list,null);
                return new HolderView(view);
            }
        }else {
            view = mInflater.inflate(com.synoria.worldlist.R.layout.item_moment_list,null);
            return new HolderView(view);
        }
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        // Type 0 is served by either holder class, so the holder's runtime class, not the type,
        // chooses which fillView runs. Types outside 0 and 2 to 5 bind nothing.
        int viewType = getItemViewType(position);
        switch (viewType){
            case 2:
                fillNoDataView(holder,position);
                break;
            case 3:
                fillLoadFailed(holder,position);
                break;
            case 4:
                fillLoadingView(holder,position);
                break;
            case 5:
                fillLoadMore(holder,position);
                break;
            case 0:
                if (holder instanceof HolderView){
                    ((HolderView)holder).fillView(mDataList.get(position),position);
                }else if(holder instanceof WaterHolder){
                    ((WaterHolder) holder).fillView(mDataList.get(position),position);
                }
                break;
        }
    }

    /**
     * Each status filler appends a child view to the container. The adapter-wide flag makes that
     * happen at most once, so rebinding a recycled holder does not stack duplicates. Because the
     * flag is per adapter, a second holder of the same type stays empty, except for the load-failed
     * row, which is filled again when its own container is empty.
     */
    public void fillLoadingView(SuperViewHolder holder,int position){
        if (isFillLoading)
            return;
        isFillLoading = true;
        LinearLayout linearLayout = holder.getView(com.synoria.worldlist.R.id.reviews_container);
        // The loading row is a list footer with only its bottom divider shown.
        View inflate = mInflater.inflate(com.synoria.worldlist.R.layout.list_footer_view,null,false);
        inflate.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        linearLayout.addView(inflate);
    }

    public void fillLoadFailed(SuperViewHolder holder,int position){
        LinearLayout linearLayout = holder.getView(com.synoria.worldlist.R.id.reviews_container);
        if (isLoadFailed && linearLayout.getChildCount() > 0)
            return;
        isLoadFailed = true;
        // Inflated with a null root, so its layout params are normally null and the MATCH_PARENT
        // pair below is used.
        View inflate = mInflater.inflate(com.synoria.worldlist.R.layout.layout_load_fail,null,false);
        ViewGroup.LayoutParams layoutParams   = inflate.getLayoutParams();
        if (layoutParams == null)
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        else
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        inflate.setLayoutParams(layoutParams);
        // The reload tap only reports code 0 through clickCallBack; the adapter itself does not
        // reload anything.
        inflate.findViewById(com.synoria.worldlist.R.id.layout_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null)
                        clickCallBack.onCallBack(0);
            }
        });
        linearLayout.addView(inflate);
    }

    public void fillNoDataView(SuperViewHolder holder,int position){
        if (isLoadNoData)
            return;
        isLoadNoData = true;
        LinearLayout linearLayout = holder.getView(com.synoria.worldlist.R.id.reviews_container);
        View inflate = mInflater.inflate(com.synoria.worldlist.R.layout.list_footer_view,null,false);
        inflate.findViewById(com.synoria.worldlist.R.id.top_divider).setVisibility(View.VISIBLE);
        inflate.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        TextView notexttView = (TextView)inflate.findViewById(com.synoria.worldlist.R.id.more_text);
        // The status bean's content selects the message. Exactly "noPermission" shows the
        // not-allowed text; anything else, including null or empty, shows the no-more-data text.
        String content = mDataList.get(position).getContent();
        if (!TextUtils.isEmpty(content) && content.equals("noPermission")){
            notexttView.setText(mContext.getString(R.string.sNotAllowed));
        }else {
            notexttView.setText(mContext.getString(R.string.sNoMoreData));
        }
        linearLayout.addView(inflate);
    }

    public void fillLoadMore(SuperViewHolder holder,int position){
        if (isLoadMore)
            return;
        isLoadMore = true;
        LinearLayout linearLayout = holder.getView(com.synoria.worldlist.R.id.reviews_container);
        View inflate = mInflater.inflate(com.synoria.worldlist.R.layout.list_footer_view,null,false);
        inflate.findViewById(com.synoria.worldlist.R.id.top_divider).setVisibility(View.VISIBLE);
        inflate.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        TextView notexttView = (TextView)inflate.findViewById(com.synoria.worldlist.R.id.more_text);
        notexttView.setText(mContext.getString(R.string.sClickToGetMore));
        // Tapping the footer opens MomentListActivty for userId instead of paging more rows into
        // this list.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,MomentListActivty.class);
                intent.putExtra("userId",userId);
                mContext.startActivity(intent);
            }
        });
        linearLayout.addView(inflate);
    }


    /**
     * List-style moment row with avatar, owner, distance, address, counts, rating, two-line text
     * and a horizontal photo strip. In waterfall mode it also binds the cover ImageView.
     */
    class HolderView extends SuperViewHolder {
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView distanceTv;
        public View infoLayout;
        public TextView timeTv;
        public TextView addressTv;
        public TextView avisTv;
        public TextView watchTv;
        public TextView likeTv;
        public RecyclerView recyclerView;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;
        private ImageView experienceImg;

        public HolderView(View itemView) {
            super(itemView);
            imageView       = (CircleImageView) itemView.findViewById( com.synoria.worldlist.R.id.imageview_avart);
            owerTv          = (TextView) itemView.findViewById(R.id.textview_owner);
            distanceTv      = (TextView) itemView.findViewById(R.id.textview_distance);
            infoLayout      = itemView.findViewById( com.synoria.worldlist.R.id.layout_info);
            timeTv          = (TextView) itemView.findViewById(R.id.textview_time);
            addressTv       = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.textview_address);
            avisTv          = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.avis_tv);
            watchTv         = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.watch_num_tv);
            likeTv          = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.like_tv);
            recyclerView    = (RecyclerView) itemView.findViewById(com.synoria.worldlist.R.id.experience_recycler);
            ratingBar       = (RatingBar) itemView.findViewById(com.synoria.worldlist.R.id.rating_bar);
            descInfoTv      = (CustomUrlTextView) itemView.findViewById(com.synoria.worldlist.R.id.footprint_content);
            // experienceImg stays null unless isWaterfall is true, and every use of it in fillView
            // sits under the same check.
            if (isWaterfall)
                experienceImg = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.experience_rimg);

            // Text is capped at two lines with an ellipsis at the end; TruncateAt.valueOf("END")
            // resolves to TruncateAt.END.
            descInfoTv.setMovementMethod();
            descInfoTv.setMaxLines(2);
            descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }

        public void fillView(final MomentBean item, final int position) {
            // Tapping the text forwards to infoLayout, so it opens the moment the same way as
            // tapping the info area.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoLayout.performClick();
                }
            });
            // Tools.fillUserInfo gets the whole bean here, while WaterHolder passes only the user
            // id.
            Tools.fillUserInfo(mContext, item, owerTv, imageView, null);
            avisTv.setText(item.getCommentNum() + mContext.getString(R.string.sAvis));
            timeTv.setText(Tools.getChatShowTimeStr(mContext, item.getCreateTime() / 1000));

            // The tag records which position this TextView currently shows. mHandler compares it
            // with the position in an address message and drops replies meant for an earlier
            // binding of a recycled view. Clearing the text first keeps an old address from
            // showing in the meantime.
            addressTv.setTag(position);
            addressTv.setText("");
            distanceTv.setText("");
            // Both coordinates must be nonzero. For example, a moment at x 0 and y 30 gets no
            // distance, and its address view is hidden.
            if (item.getPosX() != 0 && item.getPosY() != 0) {
                final String dis = SearchLogic.getInstance().getDis(item.getPosX(), item.getPosY(), centerx, centery);
                distanceTv.setText(dis);
                // The address lookup runs through zorroHandler, and the text is applied through
                // mHandler, the handler created with the adapter, which is where the TextView is
                // updated.
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String addressFormServer = CTopWnd.GetAddressFromDBstrWithPos(item.getAddress(), item.getPosX(), item.getPosY());
                        Message message = mHandler.obtainMessage();
                        message.what = ADDR_CODE;
                        message.obj = addressTv;
                        // arg1 carries the bound position, which handleMessage compares against
                        // the view's tag.
                        message.arg1 = position;

                        Bundle bundle = new Bundle();
                        bundle.putString("addr",addressFormServer);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
            } else {
                // Once hidden here, addressTv is not made visible again by fillView; only an
                // ADDR_CODE reply in non-waterfall mode shows it.
                addressTv.setVisibility(View.GONE);
                addressTv.setText("");
            }
            // The trimmed text is written back into the bean, so later binds and the share title
            // see it without surrounding spaces. Text made only of spaces ends up hidden.
            if (item.getContent() != null) {
                item.setContent(item.getContent().trim());
            }
            if (!TextUtils.isEmpty(item.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(item.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            } else {
                descInfoTv.setVisibility(View.GONE);
            }

            // The view count shown is raised to the like count when lower, and the new value is
            // stored back in the bean. For 3 views and 5 likes, the row shows 5 and 5.
            if (item.getViewNum() < item.getLikeNum()) {
                item.setViewNum(item.getLikeNum());
            }
            watchTv.setText(item.getViewNum() + "");
            likeTv.setText(item.getLikeNum() + "");

            // A moment without comments shows a full five stars instead of its rank.
            if (item.getCommentNum() == 0) {
                ratingBar.setRating(5);
            } else {
                ratingBar.setRating(item.getRank());
            }

            // The cover image opens the moment the same way the info area does; the image exists
            // only in waterfall mode.
            if (isWaterfall)
                experienceImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoMoment(position);
                    }
                });


            List<PhotoInfo> photos = item.getAttachments();
            if (photos != null && photos.size() != 0) {
                if (isWaterfall){
                    // Card style inside this holder loads only the first attachment's thumbnail
                    // into the cover. DiskCacheStrategy.ALL caches both the source and the
                    // transformed image.
                    if (type == 1){
                        PhotoInfo photoInfo = photos.get(0);
                        RequestOptions options = new RequestOptions().placeholder(R.drawable.poiphoto_loading)
                                .fitCenter()
                                .centerCrop()
                                .error(R.drawable.poiphoto_loading_fail)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(mContext)
                                .load(photoInfo.getThumUrl())
                                .apply(options)
                                .into(experienceImg);
                    }else {
                        // Otherwise, a fresh MomentRecyclerAdapter and a horizontal
                        // CustomLayoutManager are set on every bind. The strip is shown again in
                        // case an earlier bind hid it.
                        final MomentRecyclerAdapter adapter = new MomentRecyclerAdapter(photos, mContext);
                        CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setOnItemClickListener(new MomentRecyclerAdapter.ExpOnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                                intent.putExtra("clickPos", position);
                                // A tapped photo opens ImgPreviewActivity at that index, with the
                                // whole attachment list as a Serializable extra. The cast throws
                                // at runtime if the list object is not Serializable.
                                intent.putExtra("linePictures", (Serializable) photos);
                                intent.putExtra("title", mContext.getString(R.string.sExperienceDetail));
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }else {
                    // Non-waterfall rows use the same photo strip setup as the branch above.
                    final MomentRecyclerAdapter adapter = new MomentRecyclerAdapter(photos, mContext);
                    CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setOnItemClickListener(new MomentRecyclerAdapter.ExpOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                            intent.putExtra("clickPos", position);
                            intent.putExtra("linePictures", (Serializable) photos);
                            intent.putExtra("title", mContext.getString(R.string.sExperienceDetail));
                            mContext.startActivity(intent);
                        }
                    });
                }

            } else {
                // With no photos, list mode hides the strip, and waterfall mode loads the
                // placeholder drawable into the cover so a recycled view does not keep an old
                // image.
                if (!isWaterfall){
                    if(recyclerView!=null){
                        recyclerView.setVisibility(View.GONE);
                    }
                }else {
                    Glide.with(mContext)
                            .load(R.drawable.moment_placeholder)
                            .into(experienceImg);
                }

            }
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The avatar opens the contact page for the moment's owner, passing the id
                    // both on its own and as a one-item list.
                    List<Long> friendIds = new LinkedList<Long>();
                    friendIds.add(item.getUserId());
                    ContactLogic.getInstance().jump2ContactInfopage(mContext,friendIds,item.getUserId(),null);
                }
            });
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoMoment(position);
                }
            });

            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A stored user id of -1 gives no menu, and returning false leaves the long
					// press unconsumed.
					if (SettingUtil.getInstance().getUserId() == -1) {
						return false;
					}
					final boolean isReleaseMode = !VersionDef.RELEASE_VERSION ;
                    final boolean canDelete = SettingUtil.getInstance().getUserId() == item.getUserId();
                    if (item.getMomentType() == 8 && !canDelete)//if this moment is activity moment and current login user isn't  moment release user, can't delete and share the moment
					{
						return false;
					}
                    // The resulting menus are: the owner of a moment that is not type 8 gets
                    // Delete and Share; the owner of a type 8 moment gets Delete only; anyone else
                    // gets Share only, and only for moments other than type 8.
                    final boolean canShare = item.getMomentType() != 8;

					if (!canDelete && !canShare)
					{
						return false;
					}

					final String[] menuItems;
                    if (canDelete)
                    {
	                    if (canShare)
	                    {
		                    menuItems = new String[]{mContext.getString(R
				                    .string.sDeleteMoments), mContext.getString(R.string.sShare)};
	                    }else
	                    {
		                    menuItems = new String[]{mContext.getString(R
				                    .string.sDeleteMoments)};
	                    }
                    }else{
	                    menuItems = new String[]{mContext.getString(R.string.sShare)};
                    }
					final GeneralDialog hDialog = new GeneralDialog(mContext);
					hDialog.setTitleStr(R.string.sMoments);
					hDialog.setCancelStr(R.string.sCancel);
					hDialog.setItems(menuItems, new GeneralDialog.OnDilagItemClickLister() {
						@Override
						public void onClick(int index)
						{
							// Choices are matched by their label text. An index outside the menu
							// leaves the empty string, which matches neither label and just closes
							// the dialog.
							String clickString = "";
							if (index >= 0 && index < menuItems.length){
								clickString = menuItems[index];
							}
							if (clickString.equals(mContext.getString(R.string.sDeleteMoments)))
							{
								// The row is removed and the wrapper notified before the server
								// call, so the list changes at once. The outcome of the request is
								// reported only by a toast.
								mDataList.remove(position);
								if (lRecyclerViewAdapter != null)
									lRecyclerViewAdapter.notifyDataSetChanged();
								hDialog.dismiss();
								HttpServicesImp.getInstance().deleteMoment(item.getMomentId(), item.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
									@Override
									public void onSuccess(String s, boolean b) {
										Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
									}

									@Override
									public void onFailure(HttpException e, String s) {
										Tools.showToast(mContext.getString(R.string.sDeleteFail));
									}
								});
							}else if (clickString.equals(mContext.getString(R.string.sShare))){
                                // Share data is gathered from the moment into an InfoBarItem: the
                                // city as a first address, the id, the coordinates, the text (or
                                // the moments title when the text is empty), and the first
                                // thumbnail if there is one.
                                final InfoBarItem infoItem = new InfoBarItem();
                                infoItem.poiAddress = item.getCity();
                                infoItem.snapShotId = item.getMomentId();
                                infoItem.m_fy = item.getPosY();
                                infoItem.m_fx = item.getPosX();
                                if (TextUtils.isEmpty(item.getContent())){
                                    infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
                                }else {
                                    infoItem.m_strSimpleName = item.getContent();
                                }
                                infoItem.m_OrigPoitype = 174;
                                infoItem.momentType = item.getMomentType();
                                if (item.getAttachments() != null && item.getAttachments().size() > 0)
                                    infoItem.photoString = item.getAttachments().get(0).getThumUrl();
                                // The owner name is read from the text view as it appears at click
                                // time, after fillUserInfo has filled it.
                                final String ownerName = owerTv.getText().toString();
                                CommonApplication.zorroHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The address is resolved again through zorroHandler and
                                        // replaces the city. The finished item then goes to
                                        // mHandler as GET_ADDRESS, which opens the share dialog.
                                        String address = CTopWnd.GetAddressFromDBstrWithPos(item.getAddress(),(float) infoItem.m_fx, (float) infoItem.m_fy);
                                        infoItem.poiAddress = address;
                                        nickName = ownerName;
                                        Message message = mHandler.obtainMessage();
                                        message.what = GET_ADDRESS;
                                        message.obj = infoItem;
                                        mHandler.sendMessage(message);
                                    }
                                });
                            }
							hDialog.dismiss();
						}
					});
					hDialog.show();
					return true;
				}
			});
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the adapter. Both message kinds end in UI work here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ADDR_CODE){
                TextView textView = (TextView) msg.obj;
                String addressFormServer = null;
                Bundle bundle = msg.getData();
                int position = msg.arg1;
                if (bundle != null)
                    addressFormServer = bundle.getString("addr");
                // All three checks must pass: a null lookup result, a missing view, or a tag for
                // another position leaves the text as it is. For example, a view bound for
                // position 3 and rebound for 7 before the reply ignores the reply with arg1 3.
                if (addressFormServer != null && textView != null && position == ((Integer)textView.getTag()).intValue()) {
                    textView.setText(addressFormServer);
                    // In waterfall mode the address view is not made visible here, so it stays
                    // hidden there.
                    if (!isWaterfall)
                        textView.setVisibility(View.VISIBLE);
                }
            }else if (msg.what == GET_ADDRESS){
                // Copies the item into the fields read by initDialog's listener. The title becomes
                // the share text, the first thumbnail URL becomes the picture, and userName is the
                // formatted link text with nickName.
                shareItem = (InfoBarItem) msg.obj;
                userName = Tools.formateString(R.string.sShareMomentLinkText,nickName);
                shareContent = shareItem.m_strSimpleName;
                shareUrl = shareItem.photoString;
                String isFrom = "&t=2";
                // The link combines the moment id with a fixed source suffix.
                webUrl = "http://www.moments-share.example/moment.html?i="+shareItem.snapShotId+isFrom;
                initDialog();
            }
        }
    };

    /**
     * Card-style moment with one cover image, owner, distance, shortened counts, rating and
     * two-line text; tapping anywhere on the card opens the moment.
     */
    class WaterHolder extends SuperViewHolder{
        ImageView moment_img;
        ImageView user_avatar_img;
        TextView user_name_tv,distance_tv,read_tv,like_tv,score_tv;
        RatingBar score_rating_bar;
        CustomUrlTextView content_tv;
        TextView address_tv;
        private View water_layout;
        public WaterHolder(View itemView) {
            super(itemView);
            water_layout    = itemView.findViewById(com.synoria.worldlist.R.id.water_layout);
            moment_img      = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.moment_img);
            user_avatar_img = (ImageView) itemView.findViewById(R.id.user_avatar_img);
            user_name_tv    = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.user_name_tv);
            distance_tv     = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.distance_tv);
            read_tv         = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.read_tv);
            like_tv         = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.like_tv);
            score_tv        = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.score_tv);
            score_rating_bar = (RatingBar) itemView.findViewById(com.synoria.worldlist.R.id.score_rating_bar);
            content_tv      = (CustomUrlTextView) itemView.findViewById(com.synoria.worldlist.R.id.content_tv);
            address_tv      = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.address_tv);

            content_tv.setMovementMethod();
            content_tv.setMaxLines(2);
            content_tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }

        public void fillView(final MomentBean data, final int position) {
            Tools.fillUserInfo(mContext,data.getUserId(),user_name_tv,user_avatar_img,null);
            address_tv.setTag(position);
            // The address view is hidden on every bind, and mHandler does not show it in waterfall
            // mode, so here it only receives text.
            address_tv.setVisibility(View.GONE);
            address_tv.setText("");
            distance_tv.setText("");
            score_tv.setText(data.getCommentNum() + mContext.getString(R.string.sAvis) );
            // Same rating rule as the list holder: no comments means five stars.
            if (data.getCommentNum() == 0)
                score_rating_bar.setRating(5);
            else
                score_rating_bar.setRating(data.getRank());
            // Counts pass through UnitConvert.ChangeNumK before display, unlike the list holder's
            // raw numbers. Here the view count is not raised to the like count.
            String readNum = UnitConvert.ChangeNumK(data.getViewNum());
            String likeNum = UnitConvert.ChangeNumK(data.getLikeNum());
            read_tv.setText(readNum);
            like_tv.setText(likeNum);

            // Same nonzero-coordinates rule and address round trip as the list holder. The lookup
            // is posted before the distance is set, but its text is applied only later, through
            // mHandler.
            if ( data.getPosX() != 0 && data.getPosY() != 0 ) {
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String addressFormServer = CTopWnd.GetAddressFromDBstrWithPos(data.getAddress(), data.getPosX(), data.getPosY());
                        Message message = mHandler.obtainMessage();
                        message.what = ADDR_CODE;
                        message.obj = address_tv;
                        message.arg1 = position;

                        Bundle bundle = new Bundle();
                        bundle.putString("addr", addressFormServer);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
                String dis = SearchLogic.getInstance().getDis(data.getPosX(), data.getPosY(),centerx, centery);
                distance_tv.setText(dis);
            }
            List<PhotoInfo> photoInfos = data.getAttachments();
            if (photoInfos != null && photoInfos.size() != 0){


                // Only the first attachment's thumbnail is shown. Without attachments, the
                // placeholder drawable replaces any image left over from a recycled binding.
                String photoUrl = photoInfos.get(0).getThumUrl();
                RequestOptions options = new RequestOptions().placeholder(R.drawable.poiphoto_loading)
                        .fitCenter()
                        .centerCrop()
                        .error(R.drawable.poiphoto_loading_fail)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(mContext).load(photoUrl).apply(options).into(moment_img);
            }else {
                Glide.with(mContext).load(R.drawable.moment_placeholder).into(moment_img);
            }
            water_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMoment(position);
                }
            });

            if (data.getContent() != null){
                // The trimmed text is stored back into the bean, as in the list holder.
                data.setContent(data.getContent().trim());
            }
            if (!TextUtils.isEmpty(data.getContent())){
                content_tv.setVisibility(View.VISIBLE);
                content_tv.setText(data.getContent());
                TextAutoLinkUtils.addLinks(content_tv);
            }else {
                // Empty text is made INVISIBLE rather than GONE, so the card keeps the space of
                // the text area.
                content_tv.setVisibility(View.INVISIBLE);
            }
            user_avatar_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<Long> friendIds = new LinkedList<Long>();
                    friendIds.add(data.getUserId());
                    ContactLogic.getInstance().jump2ContactInfopage(mContext,friendIds,data.getUserId(),null);
                }
            });
            // Tapping the text forwards to water_layout, so it opens the moment like a tap on the
            // card.
            content_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    water_layout.performClick();
                }
            });
        }
    }

    /**
     * A new ShareAppDialog is created and shown for each share. Its listener reads the share
     * fields set by mHandler, and each branch dismisses the dialog once its share is handed off.
     */
    private void initDialog() {
        dialog = new ShareAppDialog(mContext, true);
        dialog.show();
        dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {

            @Override
            public void onClick(int id) {
                // The friend and moment targets differ only in the first int passed to the
                // web-share helper: 0 here and 1 below.
                if (id == com.synoria.worldlist.R.id.share_wx_friend) {
                    // Text over 200 characters is cut to its first 199, so a 250-character title
                    // is sent as 199. The shortened text is stored back into shareContent.
                    if(shareContent.length() > 200){
                        shareContent = shareContent.substring(0, 199);
                    }

                    // Without a photo URL, the bundled share icon is decoded and scaled to 50 by
                    // 50 pixels, and the decoded bitmap is recycled before sharing.
                    if (TextUtils.isEmpty(shareUrl)){
                        Bitmap bmp= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_map_share);
                        int icon_w = 50;
                        int icon_h = 50;
                        Bitmap thumb_bmp= Bitmap.createScaledBitmap(bmp, icon_w, icon_h, true);
                        bmp.recycle();
                        Tools.wechatShareWeb(mContext, 0, webUrl,
                                userName, shareContent, thumb_bmp);

                        dialog.dismiss();
                    }else {
                        int icon_w = 50;
                        int icon_h = 50;
                        // With a URL, the picture is loaded at 50 by 50 through the Fresco helper.
                        // The share and the dismissal happen in its callback, so the dialog stays
                        // open until the image arrives.
                        ImageLoader.loadImage(mContext, shareUrl, icon_w, icon_h, new IResult<Bitmap>() {
                            @Override
                            public void onResult(Bitmap result) {
                                Tools.wechatShareWeb(mContext, 0, webUrl,
                                        userName, shareContent, result);

                                dialog.dismiss();
                            }
                        });
                    }
                } else if (id == com.synoria.worldlist.R.id.share_wx_moment) {
                    // Same steps as the friend branch, with 1 as the share target.
                    if(shareContent.length() > 200){
                        shareContent = shareContent.substring(0, 199);
                    }
                    if (TextUtils.isEmpty(shareUrl)){
                        Bitmap bmp= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_map_share);
                        int icon_w=50;
                        int icon_h=50;
                        Bitmap thumb_bmp= Bitmap.createScaledBitmap(bmp, icon_w, icon_h, true);
                        bmp.recycle();
                        Tools.wechatShareWeb(mContext, 1, webUrl,
                                userName, shareContent, thumb_bmp);

                        dialog.dismiss();
                    }else {
                        int icon_w = 50;
                        int icon_h = 50;
                        ImageLoader.loadImage(mContext, shareUrl, icon_w, icon_h, new IResult<Bitmap>() {
                            @Override
                            public void onResult(Bitmap result) {
                                Tools.wechatShareWeb(mContext, 1, webUrl,
                                        userName, shareContent, result);

                                dialog.dismiss();
                            }
                        });
                    }

                } else if (id == com.synoria.worldlist.R.id.more) {
                    // The generic option shares plain text: the formatted link text with nickName,
                    // a space, and webUrl. It is titled with the Activity's title, which requires
                    // mContext to be an Activity.
                    String linkText = Tools.formateString(R.string.sShareMomentLinkText,nickName);
                    String content = linkText + " " + webUrl;
                    Tools.shareMsg(mContext, "" + ((Activity) mContext).getTitle(), "", content, null);

                    dialog.dismiss();
                } else if(id == R.id.cancel){
                    dialog.dismiss();
                }else if (id == com.synoria.worldlist.R.id.share_buz_friend){
                    // Passes the whole stored InfoBarItem to Tools.sharePoi instead of the
                    // separate text fields.
                    Tools.sharePoi(mContext,shareItem);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Collects the moment rows (view type 0) in their order, leaving out status rows, and copies
     * them into SynoriaApplication.momentBeanList, creating that list first when it is null.
     */
    private void gotoMoment(int potion){
        List<MomentBean> setList = new LinkedList<>();
        for (int i = 0;i < mDataList.size();i++){
            if (mDataList.get(i).getViewType() == 0)
                setList.add(mDataList.get(i));
        }
        if (SynoriaApplication.momentBeanList == null){
            SynoriaApplication.momentBeanList = new LinkedList<>();
        }
        SynoriaApplication.momentBeanList.clear();
        SynoriaApplication.momentBeanList.addAll(setList);
        SynoriaApplication.momentBeanList = mDataList;
        // Opens the full info view on the Activity with every collected moment converted by
        // PoiLogic, the entry at potion, the value 1, and the moments title. The cast needs an
        // Activity context.
        SearchLogic.getInstance().clickItemShowFullPoiInfoWithTitle((Activity) mContext,
                PoiLogic.getInstance().moment2InfobarList(setList,mContext,"",""),
                PoiLogic.getInstance().moment2Infobar(setList.get(potion),mContext,"","")
                ,1,potion,mContext.getString(R.string.sMoments));
    }
}
