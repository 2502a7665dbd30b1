/*
 * Binds ride comments into list rows, showing a star grade, a creation date and the comment text,
 * and asks a host callback for more data as the user nears the end. The host supplies the ListView
 * and the callback through setters, and no paging request is made unless both are set. New
 * comments are appended in place to the list passed to the constructor, so the caller's list grows
 * as well.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.taxi.bean.ECabCommentBean;
import com.synoria.worldlist.R;

import java.util.List;

public class ECabCommentListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<ECabCommentBean> mList;
    private ScrollToLastCallback callback;
    private ListView mListView;
    private Context mContext;

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public ECabCommentListAdapter(Context context, List<ECabCommentBean> eCabList) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.mList = eCabList;
    }

    public class ViewHolder {
        RatingBar rating;
        TextView time;
        TextView content;
        public void fillContent(ECabCommentBean eCabCommentBean) {
            rating.setRating(eCabCommentBean.getGrade());
            time.setText(eCabCommentBean.getCreateDate());
            content.setText(eCabCommentBean.getContent());
        }

    }


    /**
     * Appends rather than replaces, so mList must be non-null and mutable. Because it is the
     * constructor's list object, the caller sees the added beans too.
     */
    public void setData(List<ECabCommentBean> newBeans) {
        mList.addAll(newBeans);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;

    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        View oldView = view;
        if (oldView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.commnet_item_layout, null);
            viewHolder.rating = (RatingBar) view.findViewById(R.id.comment_rating);
            viewHolder.time = (TextView) view.findViewById(R.id.comment_time);
            viewHolder.content = (TextView) view.findViewById(R.id.comment_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) oldView.getTag();
            view = oldView;
        }

        // getCount tolerates a null list but this lookup does not, so rows are only requested
        // while mList holds data.
        viewHolder.fillContent(mList.get(position));
        //页面滑动到第mList.size() - 20条时加载下一页数据
        if (mListView != null && callback != null) {
            int visibleLastIndex = mListView.getLastVisiblePosition();
            // With 50 comments the window is a last visible position from 30 to 50, so every row
            // bound while the user is in that range fires the callback. With 15 comments the lower
            // bound is -5, so every bind fires it. The call repeats on each getView inside the
            // window rather than happening once.
            if ((getCount() - 20) <= visibleLastIndex && visibleLastIndex <= getCount()) {
                callback.onScrollToLast(position);
            }
        }

        return view;

    }
}
