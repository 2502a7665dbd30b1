/*
 * Bottom action bar for a point of interest: it inflates its layout into itself, wires seven
 * tappable areas to one listener and forwards each tap's view id to a ClickCallback set by the
 * owner. It registers with the default EventBus when built. LikeEvent posts redraw the like count
 * and icon, and FavoriteEvent posts redraw the favorite icon and label. The bar keeps no like or
 * favorite state of its own, so each event fully sets its part.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class PoiActionbarView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    private View nav_layout;
    private View like_layout;
    private ImageView like_img;
    private TextView like_tv;
    private ProgressBar like_progress;
    private View share_layout;
    private View favorite_layout;
    private ImageView favorite_img;
    private TextView favorite_tv;

    private View search_nearby_layout;
    private View modifyInfoLayout;
    private TextView tvModifyInfo;
    private View layoutFollow;
    private ImageView ivFollow;
    private TextView tvFollow;
    private ClickCallback mClickCallback;
    public PoiActionbarView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PoiActionbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView(){
        // The isRegistered check keeps the bar from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(PoiActionbarView.this)){
            EventBus.getDefault().register(PoiActionbarView.this);
        }

        // With attachToRoot true the inflated tree is added to this view, and root_view is this
        // view, so every lookup below finds the bar's children.
        View root_view = LayoutInflater.from(mContext).inflate(R.layout.poi_bottom_actionbar_view, PoiActionbarView.this, true);
        like_layout = root_view.findViewById(R.id.like_layout);
        like_img = root_view.findViewById(R.id.like_img);
        like_tv = root_view.findViewById(R.id.like_tv);
        like_progress = root_view.findViewById(R.id.like_progress);

        favorite_layout = root_view.findViewById(R.id.favorite_layout);
        favorite_img = root_view.findViewById(R.id.favorite_img);
        favorite_tv = root_view.findViewById(R.id.favorite_tv);
        search_nearby_layout = root_view.findViewById(R.id.search_nearby_layout);
        
        
        modifyInfoLayout = root_view.findViewById(R.id.modifyInfoLayout);
        tvModifyInfo = root_view.findViewById(R.id.tvModifyInfo);
        layoutFollow = root_view.findViewById(R.id.layoutFollow);
        ivFollow = root_view.findViewById(R.id.ivFollow);
        tvFollow = root_view.findViewById(R.id.tvFollow);
        
        
        share_layout = root_view.findViewById(R.id.share_layout);
        nav_layout = root_view.findViewById(R.id.nav_layout);
        // Listeners are attached after every lookup because initListener dereferences the found
        // views, so all seven ids must exist in the layout.
        initListener();
    }

    private void initListener() {
        like_layout.setOnClickListener(this);
        favorite_layout.setOnClickListener(this);
        search_nearby_layout.setOnClickListener(this);
        modifyInfoLayout.setOnClickListener(this);
        layoutFollow.setOnClickListener(this);
        share_layout.setOnClickListener(this);
        nav_layout.setOnClickListener(this);
    }

    /**
     * Both handlers share a name and are told apart by parameter type; EventBus delivers each
     * event type to the matching one on the main thread, so posts from any thread touch views only
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(LikeEvent event) {
        // Appending an empty string turns the int into its decimal text, e.g. likeCount 12 shows
        // "12".
        like_tv.setText(event.likeCount + "");
        if (event.isSelfLike) {
            like_img.setImageResource(com.login.R.drawable.icon_like_selected_night);
        } else {
            like_img.setImageResource(com.login.R.drawable.icon_like);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(FavoriteEvent event) {
        if (event.isSelfFavorite) {
            favorite_img.setImageResource(com.login.R.drawable.icon_poi_collect_down);
            favorite_tv.setText(com.login.R.string.sAddedFavorite);
        } else {
            favorite_img.setImageResource(com.login.R.drawable.icon_poi_collect);
            favorite_tv.setText(com.login.R.string.sAddToFavorite);
        }
    }

    /**
     * Every wired area ends here; taps before setClickCallback is called are dropped.
     */
    @Override
    public void onClick(View v) {
        if (mClickCallback != null){
            mClickCallback.onClick(v.getId());
        }
    }

    public void setClickCallback(ClickCallback clickCallback) {
        mClickCallback = clickCallback;
    }

    /**
     * Receives the id of the tapped area, e.g. R.id.share_layout, so the owner compares it against
     * the layout ids.
     */
    public interface ClickCallback{
        void onClick(int viewId);
    }

    /**
     * These are inner, non-static and package-private classes, so creating one needs a
     * PoiActionbarView instance and code in this package.
     */
    class LikeEvent{
        public int likeCount;
        public boolean isSelfLike = false;
    }

    class FavoriteEvent{
        public boolean isSelfFavorite = false;
    }
}
