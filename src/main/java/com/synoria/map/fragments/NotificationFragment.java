/*
 * Shows the user's stored notifications in a list and reacts to taps and long presses on them.
 * Each time the fragment becomes visible, or a notification database change is broadcast, initData
 * reloads the rows from the notification database on a background task. On the UI thread it swaps
 * in both the full list and a copy de-duplicated by msgTypeId. A tap parses the row's JSON body
 * and, by its msgType, opens a match screen, a boobuz page or the map, then may mark the row read.
 * A long press opens a menu for deleting, marking read or, for "read boobuz" rows, banning the
 * sender.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.NotificationAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BanUserDialog;
import com.synoria.views.LongPressNotifiDialog;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Bundle key under which newInstance stores its text argument.
     */
    public static final String ARGUMENT = "argument";
    /**
     * Created and registered on the host activity in onCreateView and unregistered in onDestroy;
     * the null check keeps a recreated view from registering a second receiver for the same
     * fragment.
     */
    private ChatDbChangeReceiver dbChangeReceiver;
    private ListView mListView;
    private NotificationAdapter mAdapter;
    /**
     * Full list as loaded, duplicates included; the adapter shows it, so list positions from the
     * click handlers index into it. Null until the first initData finishes.
     */
    private List<NotificationBean> notificationList;
    /**
     * One bean per msgTypeId, first occurrence kept in load order; the click handlers build the
     * map and boobuz lists from it. A load that returns nothing leaves it unchanged, because
     * onPostExecute replaces it only when the background step built a new copy.
     */
    private List<NotificationBean> filterList;
    private Activity mActivity;
    private View noResultView;
    private TextView firstTooltipTv;
    private TextView secondTooltipTv;
    private ProgressBar mProgBar;
    private DialogUtil dialogUtil;
    private View sendMomentLayout;

    /**
     * Factory that stores the given text under ARGUMENT before the fragment is attached.
     */
    public static NotificationFragment newInstance(String text)
    {
        Bundle args = new Bundle();
        args.putString(ARGUMENT, text);
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field because the click handlers, dialogs and onDestroy all use it after this
        // method returns.
        mActivity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_notification_boobuz, container, false);
        mListView = (ListView) rootView.findViewById(R.id.notifi_boobuz_list_view);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mProgBar = (ProgressBar) rootView.findViewById(com.login.R.id.progress_img);
        firstTooltipTv = (TextView) rootView.findViewById(com.login.R.id.first_tooltip_tv);
        secondTooltipTv = (TextView) rootView.findViewById(com.login.R.id.second_tooltip_tv);
        // notificationList may still be null here; rows arrive later through setDatas in
        // onPostExecute.
        mAdapter = new NotificationAdapter(mActivity, notificationList);
        mListView.setAdapter(mAdapter);
        noResultView = rootView.findViewById(com.login.R.id.no_result_view);
        
        sendMomentLayout = rootView.findViewById(R.id.layout_bottom);
        // The filter lists three actions, but only "db.notification.action.change" leads to a
        // reload in dbChangeListener.
        if (dbChangeReceiver == null)
        {
            dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
            IntentFilter filter = new IntentFilter();
            filter.addAction("db.notification.action.change");
            filter.addAction("follower.action.change");
            filter.addAction("match.action.change");
            mActivity.registerReceiver(dbChangeReceiver, filter);
        }
        return rootView;
    }
    
    
    /**
     * The hint can change before the view exists, so the branch runs only once getView() is
     * non-null; onActivityCreated runs the same branch for a page that was already visible when
     * its view was built.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && getView() != null)
        {
            // A positive loginSuccess() counts as logged in; otherwise the list is hidden and the
            // login prompt with its extra tip is shown instead.
            if(SettingUtil.getInstance().loginSuccess() > 0)
            {
                noResultView.setVisibility(View.GONE);
                initData();
            }else
            {
                mProgBar.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                firstTooltipTv.setText(com.login.R.string.sFriendLogin);
                secondTooltipTv.setVisibility(View.VISIBLE);
                secondTooltipTv.setText(com.login.R.string.sFriendLoginTip);
            }
                
        }
        
    }
    
    /**
     * Runs after onCreateView, so every view field used below is already set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        if(getUserVisibleHint())
        {
            if(SettingUtil.getInstance().loginSuccess() > 0)
            {
                noResultView.setVisibility(View.GONE);
                initData();
            }else
            {
                mProgBar.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                firstTooltipTv.setText(com.login.R.string.sFriendLogin);
                secondTooltipTv.setVisibility(View.VISIBLE);
                secondTooltipTv.setText(com.login.R.string.sFriendLoginTip);
            }
                
        }

    }
    
    /**
     * Reads all notifications off the UI thread and publishes them in onPostExecute. Each call
     * starts a new task, so overlapping calls each replace the lists in the order their results
     * are posted.
     */
    @SuppressLint("StaticFieldLeak")
    public void initData()
    {
        new AsyncTask<String, Void, List<NotificationBean>>()
        {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes writes from the
            // background step visible to the post step.
            private List<NotificationBean> filtered;

            @Override
            protected List<NotificationBean> doInBackground(String... strings)
            {
                // The loaded list and its filtered copy are handed to notificationList and
                // filterList on the UI thread in onPostExecute, where the click handlers read them.
                List<NotificationBean> loaded = NotificationOperDb.getInstance().getAllNotification();
                // A null or empty load leaves filtered null, so filterList keeps its previous
                // value.
                if(loaded!=null&&loaded.size()>0)
                {
                    filtered = new ArrayList<>();
                    Set<Object> msgTypeIdSet= new HashSet<>();//过滤重复的消息
                    for(NotificationBean bean : loaded)
                    {
                        // Set.add returns false for an id already seen. Example: msgTypeIds 5, 7,
                        // 5, 9 keep the beans for 5, 7 and 9, and the second 5 is dropped.
                        if (msgTypeIdSet.add(bean.getMsgTypeId()))
                            filtered.add(bean);
                    }
                }
                // Returns the full list, not the filtered one; filtered travels to the UI thread
                // through the task field.
                return loaded;
            }

            @Override
            protected void onPostExecute(List<NotificationBean> notificationBeen)
            {
                super.onPostExecute(notificationBeen);
                // Replaced even with null or an empty list, so the click handlers always index the
                // same list the adapter was last given.
                notificationList = notificationBeen;
                if(filtered != null)
                    filterList = filtered;
                // Any exception from the view updates is swallowed; the progress bar is hidden
                // only when every step before it succeeds.
                try
                {
                    if(notificationList != null && notificationList.size()>0)
                    {
                        if(mListView != null)
                            mListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                        mAdapter.setDatas(notificationList);
                    }else
                    {
                        if(mListView != null)
                            mListView.setVisibility(View.GONE);
                        // Still hands the empty or null list to the adapter so rows from an
                        // earlier load are cleared.
                        noResultView.setVisibility(View.VISIBLE);
                        firstTooltipTv.setText(com.login.R.string.sNoNotifications);
                        secondTooltipTv.setVisibility(View.GONE);
                        mAdapter.setDatas(notificationList);
                    }


                    mProgBar.setVisibility(View.GONE);
                }catch (Exception e)
                {

                }

            }
        }.execute();
    }
    
    
    /**
     * Only the notification database action reloads; the follower and match actions registered in
     * onCreateView reach here but match no branch.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener()
    {
        @Override
        public void onChange(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("db.notification.action.change".equals(action))
            {

                initData();
            } else if ("user_id_change".equals(action))
            {
            }
        }
    };
    

    /**
     * Navigation happens inside clickNotification before any of the checks below, which only
     * decide whether the row is marked read. Example: a "snapshot published" row opens the map but
     * stays unread here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        final NotificationBean notificationBean = notificationList.get(i);
        String mSRradio = clickNotification(notificationBean.getMsgBody());
        // Removes this row's system notification whatever its type.
        Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);

        // A null msgType (unparsable body) or an empty one (no "msgType" field, since optString
        // yields an empty string) ends here, as does any tap while the navigation activity exists.
        if (ActivityUtils.isExitNavActivity() || TextUtils.isEmpty(mSRradio))
        return;

        if ("experience published".equals(mSRradio) || "boobuz update".equals(mSRradio)  || "snapshot published".equals(mSRradio))
            return;

        // Only unread rows (isReaded 0) are written back; this two-argument update runs on the UI
        // thread.
        if (notificationBean.getIsReaded()==0)
        {
            NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId(),notificationBean.getMsgType());
        }

    }

    /**
     * Parses the JSON body, opens the screen chosen by msgType and returns that msgType. If the
     * body is not valid JSON, msgType is still null when the exception is caught, so the caller
     * gets null. An unknown msgType opens nothing but is still returned.
     */
    private String clickNotification(String message)
    {
        String msgType = null;
        try
        {
            JSONObject jsonObject = new JSONObject(message);
            long fromId = jsonObject.optLong("from");
            jsonObject.optLong("to");
            String nickName = jsonObject.optString("nickName");
            msgType = jsonObject.optString("msgType");
            // Opens the match screen with the sender's id and nickname and the body's "image"
            // value.
            if ("match boobuz".equals(msgType))
            {
                String imgUrl = jsonObject.optString("image");
                Intent intent = new Intent(mActivity, BoobuzMatchActivity.class);
                intent.putExtra("userId", fromId);
                intent.putExtra("nickName", nickName);
                intent.putExtra("imgUrl", imgUrl);
                startActivity(intent);
            } else if ("like boobuz".equals(msgType))
            {
                jump2BoobuzPage(mActivity, fromId, filterList);
            } else if ("like snapshot".equals(msgType))
            {
                // Snapshot-type branches pass 2 and experience-type branches pass 8, the same
                // values replyAndLikeComm reads from objType.
                InfoBarItem clickItem = NotificationLogic.getInstance().moment2InfoBarItem(message, 2);
                List<InfoBarItem> list = new LinkedList<InfoBarItem>();
                // Every filterList entry is converted with the same code as the tapped row,
                // whatever that entry's own msgType.
                for (NotificationBean tmp : filterList)
                    list.add( NotificationLogic.getInstance().moment2InfoBarItem(tmp.getMsgBody(), 2));
                jumpToMap(mActivity, clickItem, list);
            } else if ("like experience".equals(msgType))
            {
                InfoBarItem clickItem = NotificationLogic.getInstance().moment2InfoBarItem(message, 8);
                List<InfoBarItem> list = new LinkedList<InfoBarItem>();
                for (NotificationBean tmp : filterList)
                    list.add( NotificationLogic.getInstance().moment2InfoBarItem(tmp.getMsgBody(), 8));
                jumpToMap(mActivity, clickItem, list);
            } else if ("comment boobuz".equals(msgType))
            {
                // Opens the current user's own page, not the sender's.
                jump2BoobuzPage(mActivity, SettingUtil.getInstance().getUserId(), filterList);
            } else if ("comment snapshot".equals(msgType))
            {
                InfoBarItem clickItem = NotificationLogic.getInstance().moment2InfoBarItem(message, 2);
                List<InfoBarItem> list = new LinkedList<InfoBarItem>();
                for (NotificationBean tmp : filterList)
                    list.add( NotificationLogic.getInstance().moment2InfoBarItem(tmp.getMsgBody(), 2));
                jumpToMap(mActivity, clickItem, list);
            } else if ("comment experience".equals(msgType))
            {
                InfoBarItem clickItem =NotificationLogic.getInstance().moment2InfoBarItem(message, 8);
                List<InfoBarItem> list = new LinkedList<InfoBarItem>();
                for(NotificationBean tmp:filterList)
                    list.add( NotificationLogic.getInstance().moment2InfoBarItem(tmp.getMsgBody(), 8));
                jumpToMap(mActivity, clickItem, list);
            } else if ("experience published".equals(msgType))
            {
                InfoBarItem clickItem = NotificationLogic.getInstance().moment2InfoBarItem(message, 8);
                List<InfoBarItem> list = new LinkedList<InfoBarItem>();
                for (NotificationBean tmp : filterList)
                    list.add( NotificationLogic.getInstance().moment2InfoBarItem(tmp.getMsgBody(), 8));
                jumpToMap(mActivity, clickItem, list);
            } else if ("boobuz update".equals(msgType))
            {
                jump2BoobuzPage(mActivity, fromId, filterList);
            } else if ("snapshot published".equals(msgType))
            {
                InfoBarItem clickItem = NotificationLogic.getInstance().moment2InfoBarItem(message, 2);
                List<InfoBarItem> list = new LinkedList<InfoBarItem>();
                for (NotificationBean tmp : filterList)
                    list.add( NotificationLogic.getInstance().moment2InfoBarItem(tmp.getMsgBody(), 2));
                jumpToMap(mActivity, clickItem, list);
            } else if ("famous boobuz".equals(msgType))
            {
                InfoBarItem clickItem = NotificationLogic.getInstance().moment2InfoBarItem(message, 2);
                List<InfoBarItem> list = new LinkedList<InfoBarItem>();
                for (NotificationBean tmp : filterList)
                    list.add( NotificationLogic.getInstance().moment2InfoBarItem(tmp.getMsgBody(), 2));
                jumpToMap(mActivity, clickItem, list);
            } else if ("famous snapshot".equals(msgType))
            {
                // Unlike "famous boobuz" above, which opens the map, this type opens the sender's
                // boobuz page.
                jump2BoobuzPage(mActivity, fromId, filterList);
            } else if ("reply comment".equals(msgType))
            {
                // Both comment types re-parse the body in replyAndLikeComm and branch on objType.
                replyAndLikeComm(mActivity, message);
            } else if ("like comment".equals(msgType))
            {
                replyAndLikeComm(mActivity, message);
            } else if ("read boobuz".equals(msgType))
            {
                jump2BoobuzPage(mActivity, fromId, filterList);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return msgType;
    }


    /**
     * Opens the target named by the body's objId: objType 3 opens that boobuz page, while 2 and 8
     * open the map with the matching conversion code. Any other objType, or 0 when the field is
     * missing, opens nothing. The parameter shadows the mActivity field.
     */
    private void replyAndLikeComm(Context mActivity, String message)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(message);
            int objType = jsonObject.optInt("objType");
            long objId = jsonObject.optLong("objId");
            switch (objType)
            {
                case 3:
                    jump2BoobuzPage(mActivity, objId, filterList);
                    break;
                case 2:
                {
                    InfoBarItem clickItem = NotificationLogic.getInstance().moment2InfoBarItem(message, 2);
                    List<InfoBarItem> list = new LinkedList<InfoBarItem>();
                    for (NotificationBean tmp : filterList)
                        list.add( NotificationLogic.getInstance().moment2InfoBarItem(tmp.getMsgBody(), 2));
                    jumpToMap(mActivity, clickItem, list);
                }
                break;
                case 8:
                {
                    InfoBarItem clickItem = NotificationLogic.getInstance().moment2InfoBarItem(message, 8);
                    List<InfoBarItem> list = new LinkedList<InfoBarItem>();
                    for (NotificationBean tmp : filterList)
                        list.add( NotificationLogic.getInstance().moment2InfoBarItem(tmp.getMsgBody(), 8));
                    jumpToMap(mActivity, clickItem, list);
                }
                break;
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * jump to boobuz page of the given user; requires a logged-in user
     *
     * @param context
     * @param userId
     */

    private void jump2BoobuzPage(Context context, long userId,List<NotificationBean> mlists)
    {
        // A user id of -1 means no one is signed in; the login prompt is shown as a toast and
        // nothing opens.
        if (SettingUtil.getInstance().getUserId() == -1)
        {
            Tools.showToast(com.login.R.string.sFriendLogin);
            return;
        }
        Tools.jump2BoobuzPage(context, userId);
    }

    /**
     * jump to map  when they needed some parameters, for example, InfoBarItem& inforList
     *
     * @param context
     * @param clickItem
     * @param infoList
     */
    private void jumpToMap(Context context, InfoBarItem clickItem, List<InfoBarItem> infoList)
    {
        // While the navigation activity exists, the map is not opened; a toast explains why.
        if (!ActivityUtils.isExitNavActivity())
        {
            // An existing map stack is cleared and the current highlight and flags removed before
            // a fresh MapActivity starts.
            if(ActivityUtils.isExist2Map())
                ActivityUtils.clearMap2Map();

            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
            Intent intent = new Intent(context, MapActivity.class);
            // NEW_TASK lets startActivity work even when the given Context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isShowFullPoi", true);
            intent.setAction("search_result");
            intent.putExtra("InfoBarItem", clickItem);
            // indexOf finds the clicked item by InfoBarItem.equals and yields -1 if no element
            // matches; the list and that index go to limitBeanMost20, and its result is sent as
            // "InfoBarList".
            intent.putExtra("InfoBarList", (Serializable) SearchLogic.getInstance().limitBeanMost20(infoList, infoList.indexOf(clickItem)));
            intent.putExtra("mode", 1);
            intent.putExtra("poiHighLight", 1);
            context.startActivity(intent);
        }else
        {
            Toast.makeText(context, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Returning true consumes the long press, so onItemClick does not also fire for it. "read
     * boobuz" rows get a dialog that adds a ban option; all other rows get the plain notification
     * menu. Both dialogs hide "mark as read" for rows whose isReaded is 1.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        final NotificationBean notificationBean = notificationList.get(i);
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(notificationBean.getMsgBody());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        final String msgType = jsonObject.optString("msgType");
        if("read boobuz".equals(msgType))
        {
            final BanUserDialog notifiDialog = new BanUserDialog(mActivity);
            if (notificationBean.getIsReaded() == 1)
                notifiDialog.setGoneView(R.id.marked_as_read_view);

            notifiDialog.showDelDialog(new BanUserDialog.NotificationDialogCallback()
            {
                @Override
                public void onClickBack(int id)
                {
                    JSONObject jsonObject;
                    if (id == R.id.ban_user_view)
                    {
                        // The progress dialog stays up until the ban request calls back; both
                        // callbacks dismiss it.
                        DialogShowLogic.showDialog(mActivity, getString(com.login.R.string.sProcessing), true);
                        try {
                            jsonObject = new JSONObject(notificationBean.getMsgBody());
                            // The ban uses the notification's owner id and the sender id from the
                            // body's "from" field.
                            long userId = jsonObject.optLong("from");
                            HttpServicesImp.getInstance().banUser(notificationBean.getUserId(), userId, new HttpServicesImp.HttpRequestCallBack() {
                                @Override
                                public void onSuccess(String result, boolean bool) {
                                    Tools.showToast(com.login.R.string.sSetSuccess);
                                    Intent intent = new Intent();
                                    intent.setAction("com.action.blacklist_change");
                                    // Broadcast app-wide so other screens can react to the
                                    // blacklist change.
                                    SynoriaApplication.getInstance().sendBroadcast(intent);
                                    DialogShowLogic.dimissDialog();
                                }

                                @Override
                                public void onFailure(HttpException ex, String strMsg) {
                                    Tools.showToast(com.login.R.string.sFailed);
                                    DialogShowLogic.dimissDialog();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifiDialog.dismiss();
                        }

                        // The menu closes as soon as the request is sent, without waiting for its
                        // result.
                        notifiDialog.dismiss();
                    } else if (id == R.id.del_view)
                    {
                        // Only the database changes here; the list on screen changes when initData
                        // runs again, for example on a notification database change broadcast.
                        NotificationOperDb.getInstance().deleteNotification(notificationBean.getId());
                        notifiDialog.dismiss();
                    } else if (id == R.id.delete_all_view)
                    {
                        NotificationOperDb.getInstance().deleteAllNotification();
                        notifiDialog.dismiss();
                    } else if (id == com.login.R.id.cancel_view)
                    {
                        notifiDialog.dismiss();
                    } else if (id == R.id.marked_as_read_view)
                    {
                        // The system notification is cancelled on the UI thread, while the
                        // database write runs on a plain thread so the menu closes without waiting
                        // for it.
                        Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId());
                            }
                        }).start();
                        notifiDialog.dismiss();
                    } else if (id == R.id.mark_all_as_read_view)
                    {
                        // Marks every row read in the database but cancels only this row's system
                        // notification.
                        Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                NotificationOperDb.getInstance().allUnreadToReaded();
                            }
                        }).start();
                        notifiDialog.dismiss();
                    }
                }
            });
        }else
        {
            final LongPressNotifiDialog notifiDialog = new LongPressNotifiDialog(mActivity,mActivity.getString(com.login.R.string.sMenuNotification));
            if (notificationBean.getIsReaded() == 1)
                notifiDialog.setGoneView(R.id.marked_as_read_view);
            notifiDialog.showDelDialog(new LongPressNotifiDialog.NotificationDialogCallback()
            {
                @Override
                public void onClickBack(int id)
                {
                    // Same actions as the ban menu above, minus the ban option.
                    if (id == R.id.del_view)
                    {
                        NotificationOperDb.getInstance().deleteNotification(notificationBean.getId());
                        notifiDialog.dismiss();
                    } else if (id == R.id.delete_all_view)
                    {
                        NotificationOperDb.getInstance().deleteAllNotification();
                        notifiDialog.dismiss();
                    } else if (id == com.login.R.id.cancel_view)
                    {
                        notifiDialog.dismiss();
                    } else if (id == R.id.marked_as_read_view)
                    {
                        Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId());
                            }
                        }).start();
                        notifiDialog.dismiss();
                    } else if (id == R.id.mark_all_as_read_view)
                    {
                        Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                NotificationOperDb.getInstance().allUnreadToReaded();
                            }
                        }).start();
                        notifiDialog.dismiss();
                    }
                }
            });
        }
        return true;
    }
    

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        if(dialogUtil != null)
            dialogUtil.initdialog(getActivity(), Gravity.CENTER , 50, 0 , 50, 0);
    }


    /**
     * Unregisters through the cached activity, matching the single registration made in
     * onCreateView.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        mActivity.unregisterReceiver(dbChangeReceiver);
        dbChangeListener = null;
    }
}
