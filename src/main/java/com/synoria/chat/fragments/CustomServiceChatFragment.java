/*
 * Shows the chat history with one fixed customer-service conversation in a list and sends text,
 * voice, file, location, image and video messages into that conversation through MessageLogic. On
 * creation the view is built, the adapter is attached with an empty list, and a background thread
 * then loads the stored records and hands them to the main-thread handler, which pushes them into
 * the adapter and scrolls to the end. Outside callers add or change single rows through insertMsg
 * and updateMsg. The bottom flag, kept current by the list's scroll callbacks, decides whether a
 * newly inserted row pulls the view down.
 */
package com.synoria.chat.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravifen.logic.MediaInfo;
import com.dravifen.logic.MessageLogic;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.chat.adapters.CustomServiceChatAdapter;
import com.synoria.chat.views.ChatRecyclerView;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class CustomServiceChatFragment extends Fragment {

    private ChatRecyclerView recyclerView;
    private List<CustomerChatBean> mList;
    private CustomServiceChatAdapter mAdapter;
    /**
     * Message code the loader thread sends to the handler once the stored records are in mList.
     */
    private final int HANDLER_MSGS = 100;
    private HideInputViewClickListener hideInputViewClickListener;
    /**
     * True while the list reports it is scrolled to its end; insertMsg only auto-scrolls in that
     * case so a user reading older messages is not pulled away.
     */
    private boolean bottom;
    /**
     * Built on the thread that creates the fragment, so the adapter update in handleMessage runs
     * there rather than on the loader thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSGS:
                    // mList at this point is the list the loader thread assigned, not the empty
                    // list the adapter was constructed with, so setMsgs is what makes the records
                    // appear.
                    mAdapter.setMsgs(mList);
                    // The scroll waits 200 ms, giving the list time to lay out the new rows before
                    // jumping to the last one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(mList.size() - 1);
                        }
                    }, 200);
                    break;

                default:
                    break;
            }
        }
    };
    private boolean longClickble = true;
    public OnLongClickListener onLongClickListener;

    public void insertMsg(final CustomerChatBean ecb) {
        // The row is added through the adapter only; the scroll target is still read from mList.
        mAdapter.insertMsg(ecb);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bottom) {
                    recyclerView.scrollToPosition(mList.size() - 1);
                }
            }
        }, 200);
    }

    public void updateMsg(CustomerChatBean ecb) {
        mAdapter.updateMsg(ecb);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout is not attached to the container here; the
        // fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_custom_service_chat, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = (ChatRecyclerView) view.findViewById(R.id.chatview);
        // initData needs recyclerView already found, and clickListener needs it too, so the lookup
        // must come first.
        initData();
        clickListener();
    }

    public void initData() {
        // Starts empty so the adapter created below has a list to hold before loading finishes.
        mList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; a null result is replaced with an empty list so later
                // size() calls and setMsgs never get null.
                mList = MessageLogic.getInstance().getChatRecordList(SynoriaApplication.getInstance(),
                        Constant.CUSTOMER_SERVICE_TOKEN,
                        "synoria_kefu", true);
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                handler.sendMessage(handler.obtainMessage(HANDLER_MSGS));
            }
        }).start();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter is created right away with the still-empty list; the loaded records arrive
        // later through the handler.
        mAdapter = new CustomServiceChatAdapter(getActivity(), mList, recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        // This first scroll may run before loading finishes; the handler repeats the scroll after
        // the data arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(mList.size() - 1);
            }
        }, 200);
    }


    public void setLongClickble(boolean longClickble) {
        this.longClickble = longClickble;
    }

    public interface OnLongClickListener {
        void onLongClick();
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }


    // 发送语音
    public void sendVoice(String path, long length) {
        MessageLogic.getInstance().sendVoiceMsg(SynoriaApplication.getInstance(),
                Constant.CUSTOMER_SERVICE_TOKEN,
                "synoria_kefu", path, length);
    }

    /**
     * Each item is sent as its own message in list order, routed by its isVideo flag.
     */
    public void sendImgOrVideo(List<ImageItem> imageItemList) {
        for (int i = 0; i < imageItemList.size(); i++) {
            if (imageItemList.get(i).isVideo()) {
                sendVideo(imageItemList.get(i));
            } else {
                sendImg(imageItemList.get(i));
            }
        }
    }

    public void sendFile(String path) {
        MessageLogic.getInstance().sendFileMsg(SynoriaApplication.getInstance(),
                Constant.CUSTOMER_SERVICE_TOKEN, "synoria_kefu", path);
    }

    public void sharePoi(String poiPath) {
        MessageLogic.getInstance().sendSharePoiMsg(SynoriaApplication.getInstance(),
                Constant.CUSTOMER_SERVICE_TOKEN, "synoria_kefu", poiPath);
    }

    /**
     * Image messages carry only the compressed and source paths plus dimensions.
     */
    public void sendImg(ImageItem imageItem) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setZipPath(imageItem.getZipPath());
        mediaInfo.setSourcePath(imageItem.getSourcePath());
        mediaInfo.setHeight(imageItem.getHeight());
        mediaInfo.setWidth(imageItem.getWidth());
        MessageLogic.getInstance().sendImageMsg(SynoriaApplication.getInstance(),
                Constant.CUSTOMER_SERVICE_TOKEN, "synoria_kefu", mediaInfo);
    }

    /**
     * Unlike sendImg, the video message also carries the thumbnail path, duration and length.
     */
    public void sendVideo(ImageItem imageItem) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setZipPath(imageItem.getZipPath());
        mediaInfo.setSourcePath(imageItem.getSourcePath());
        mediaInfo.setVideoThumbPath(imageItem.getVideoThumbPath());
        mediaInfo.setVideoDuration(imageItem.getVideoDuration());
        mediaInfo.setLength(imageItem.getLength());
        mediaInfo.setHeight(imageItem.getHeight());
        mediaInfo.setWidth(imageItem.getWidth());
        MessageLogic.getInstance().sendVideoMsg(SynoriaApplication.getInstance(),
                Constant.CUSTOMER_SERVICE_TOKEN, "synoria_kefu", mediaInfo);
    }

    private void clickListener() {
        recyclerView.setOnBottomCallback(new ChatRecyclerView.OnBottomCallback() {
            @Override
            public void onBottom() {
                bottom = true;
            }

            @Override
            public void onMiddle() {
                bottom = false;
            }
        });
        recyclerView.setOnLongClickListener(new ChatRecyclerView.OnLongClickListener() {
            @Override
            public void onLongClick() {
            }
        });
        recyclerView.setOnClickListener(new ChatRecyclerView.OnClickListener() {
            @Override
            public void onClick() {
                // Called without a null check, so setHideInputViewClickListener must be called
                // before the user can tap the list.
                hideInputViewClickListener.hideInputViewClick();
            }
        });
        recyclerView.setSizeChangedListener(new ChatRecyclerView.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Fires only when the height shrinks by more than 400, as when a soft keyboard
                // opens: going from 1800 to 1200 shrinks by 600 and scrolls to the last message,
                // while going from 1800 to 1600 shrinks by only 200 and leaves the position alone.
                if (h < oldh && Math.abs(h - oldh) > 400) {
                    recyclerView.scrollToPosition(mList.size() - 1);
                }
            }
        });
    }

    public void setHideInputViewClickListener(
            HideInputViewClickListener hideInputViewClickListener) {
        this.hideInputViewClickListener = hideInputViewClickListener;
    }

    /**
     * Like the other send methods, this only passes the message to MessageLogic for the fixed
     * token and conversation id and does not touch mAdapter.
     */
    public void sendMsg(String message) {
        MessageLogic.getInstance().sendMsgText(SynoriaApplication.getInstance(),
                Constant.CUSTOMER_SERVICE_TOKEN,
                "synoria_kefu", message);
    }

    public interface HideInputViewClickListener {
        void hideInputViewClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Has the adapter rebuild its dialog after a rotation or other configuration change;
        // mAdapter must already exist, which holds once onCreateView has run.
        mAdapter.initdialog();
    }
}
