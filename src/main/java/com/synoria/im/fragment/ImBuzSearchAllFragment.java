/*
 * Runs one search key against three sources and shows the results as sections of one combined
 * page: the stored contacts, the stored groups (including groups with a member whose name
 * matches), and a server user search. onCreateView sets up the views and loads all contacts and
 * groups into memory. If the arguments carry a key, it then starts initData; updateKey can start a
 * new search later. Filtering and the network call run on background executors, and each result
 * reaches the screen as a Message to mUpdateHandler, which copies it into the list an adapter
 * already holds and switches section visibility. The user-search case also removes users already
 * listed as contacts and decides whether the no-result tip shows.
 */
package com.synoria.im.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.im.activity.ImBuzSearchActivity;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.adapter.ImContactSearchResultAdapter;
import com.synoria.im.adapter.ImSearchFriendAdapter;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.login.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the section headers and the user 'more' row can switch tabs in the
 * hosting search activity.
 */
public class ImBuzSearchAllFragment extends Fragment implements View.OnClickListener
{
    private final String TAG = ImBuzSearchAllFragment.class.getSimpleName();
    private TextView textview_tip;
    private LinearLayout layout_contact,layout_group;
    private View moreContact,moreGroup;
    /**
     * Backing lists handed to the contact and group adapters. They are only cleared and refilled
     * inside mUpdateHandler, so each adapter keeps the same list object and only needs
     * notifyDataSetChanged.
     */
    private List<ContactSearchResultBean> contactSearchList = new ArrayList<ContactSearchResultBean>();
    private List<ContactSearchResultBean> gruopSearchList = new ArrayList<ContactSearchResultBean>();
    /**
     * Current server search results. A new user adapter is built on this list each time
     * INIT_DATA_BOOBUZ is handled, and user item clicks index into it.
     */
    private List<SearchUserResultBean> newFriendList = new ArrayList<SearchUserResultBean>();
    private CustomListView contactListView,groupListView,boobuzListView;
    private View  contactLayout;
    private View  groupLayout;
    private View  boobuzLayout;
    private View getMore;
    private View boobuzViewMore;
    private View boobuzMore;
    private ProgressBar progressBar;
    /**
     * Key of the latest user search started by searchUser. INIT_DATA_BOOBUZ messages carrying any
     * other key are discarded, and the user adapter highlights this text.
     */
    private String searchKey = "";
    /**
     * Set true once initData has queued a search, and cleared by updateKey when the fragment is
     * not visible and no search was started.
     */
    private boolean inited = false;

    private TypedArray typedArray;
    private Activity mActivity;

    private ImContactSearchResultAdapter contactAdapter,groupAdapter;

    /**
     * In-memory snapshots of all contacts and all groups, loaded once when the view is created and
     * then read by the background filter tasks.
     */
    private List<BaseContactBean> baseContactBeans,groupBeans;

    /**
     * Static, so one worker thread is shared by every instance of this fragment, and server
     * searches are submitted one at a time in order.
     */
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Message codes for mUpdateHandler; each matching message carries its result list in obj.
     */
    private final int INIT_DATA_CONTACT = 6;
    private final int INIT_DATA_BOOBUZ = 8;
    private final int INIT_DATA_GROUP = 100;
    private final int INIT_DATA_GROUP_DYNAMIC = 101;
    private LinearLayout layoutContact,layoutGroup,layoutBoobuz;
    /**
     * Key to search for, taken from the fragment arguments or set by updateKey; initData reads it
     * when it starts.
     */
    String intentKey;

    /**
     * Created without an explicit Looper, so it delivers to the thread that constructs the
     * fragment. All search results are applied to lists and views here rather than on the worker
     * threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUpdateHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // Replaces the contact results. The list view is shown even when empty, but the
                // contact section and its 'more' row only become visible when something matched.
                case INIT_DATA_CONTACT:
                    List<ContactSearchResultBean> datas = (List<ContactSearchResultBean>)msg.obj;
                    contactSearchList.clear();
                    contactSearchList.addAll(datas);
                    contactListView.setVisibility(View.VISIBLE);
                    if (contactSearchList.size() == 0) {
                        moreContact.setVisibility(View.GONE);
                    } else {
                        contactLayout.setVisibility(View.VISIBLE);
                        moreContact.setVisibility(View.VISIBLE);
                    }

                    if (contactAdapter != null) {
                        contactAdapter.notifyDataSetChanged();
                    }
                    break;
                // Same handling as the contact case, applied to the group list, the group section
                // and its 'more' row.
                case INIT_DATA_GROUP:
                    List<ContactSearchResultBean> groups = (List<ContactSearchResultBean>)msg.obj;
                    gruopSearchList.clear();
                    gruopSearchList.addAll(groups);
                    groupListView.setVisibility(View.VISIBLE);
                    if(gruopSearchList.size()==0){
                        moreGroup.setVisibility(View.GONE);
                    }else{
                        groupLayout.setVisibility(View.VISIBLE);
                        moreGroup.setVisibility(View.VISIBLE);
                    }

                    if (groupAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                    }
                    break;
                case INIT_DATA_GROUP_DYNAMIC:
                    List<ContactSearchResultBean> datas2 = (List<ContactSearchResultBean>)msg.obj;
                    gruopSearchList.clear();
                    gruopSearchList.addAll(datas2);
                    groupListView.setVisibility(View.VISIBLE);
                    moreContact.setVisibility(View.GONE);
                    if (gruopSearchList.size() > 0) {
                        groupLayout.setVisibility(View.VISIBLE);
                    }
                    if (groupAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                    }
                    break;
                case INIT_DATA_BOOBUZ:
                    // mActivity is only set in onCreateView, so a user result arriving before that
                    // is ignored completely.
                    if(mActivity==null) return;
                    // Results for an older key are dropped; the current ones replace the list here.
                    if (!TextUtils.equals(msg.getData().getString("key"), searchKey)) break;
                    progressBar.setVisibility(View.GONE);
                    newFriendList.clear();
                    newFriendList.addAll((List<SearchUserResultBean>) msg.obj);
                    // Theme attributes are fetched for each result and handed to the new adapter
                    // built below.
                    typedArray = ThemeChangeLogic.getViewTyped(mActivity);
                    // drop found users who are already in the contact results
                    for(int i=0;i<newFriendList.size();i++){
                        SearchUserResultBean searchUserResultBean  = newFriendList.get(i);
                        for(int j=0;j<contactSearchList.size();j++){
                            ContactSearchResultBean contactSearchResultBean = contactSearchList.get(j);
                            if(searchUserResultBean!=null && contactSearchResultBean!=null ){
                                if(searchUserResultBean.getUserId() == contactSearchResultBean.getId() ){
                                    // Removing at i shifts the next user into slot i, so i is
                                    // stepped back and the contact scan stops. For example, users
                                    // with ids [5, 7] against contact ids [7]: 5 stays, 7 is
                                    // removed at i=1, i becomes 0, and the loop's i++ then ends
                                    // the scan at size 1.
                                    newFriendList.remove(i);
                                    i--;
                                    break;
                                }
                            }
                        }
                    }
                    // A fresh adapter is built on newFriendList for every result instead of
                    // notifying an old one. It gets the current key to highlight and a maximum
                    // count of 1.
                    ImSearchFriendAdapter adapter =new ImSearchFriendAdapter(mActivity,newFriendList,typedArray) ;
                    adapter.setHighKey(searchKey);
                    adapter.setMaxCount(1);
                    boobuzListView.setVisibility(View.VISIBLE);
                    // The 'more' row that leads to the user tab shows whenever at least one user
                    // remains after contacts are removed.
                    if (newFriendList.size() >= 1) {
                        boobuzMore.setVisibility(View.VISIBLE);
                    } else{
                        boobuzMore.setVisibility(View.GONE);
                    }
                    boobuzLayout.setVisibility(View.VISIBLE);
                    boobuzListView.setAdapter(adapter);
                    // Despite their names, these flags are true when the list has results; each
                    // section header is shown only for a non-empty list.
                    boolean contactResultNone =  contactSearchList.size() > 0;
                    boolean groupResultNone =  gruopSearchList.size() > 0;
                    boolean userResultNone =  newFriendList.size() > 0;
                    if (contactResultNone) {
                        layout_contact.setVisibility(View.VISIBLE);
                    } else {
                        layout_contact.setVisibility(View.GONE);
                    }
                    if (groupResultNone) {
                        layout_group.setVisibility(View.VISIBLE);
                    }else{
                        layout_group.setVisibility(View.GONE);
                    }
                    if (userResultNone) {
                        layoutBoobuz.setVisibility(View.VISIBLE);
                    }else{
                        layoutBoobuz.setVisibility(View.GONE);
                    }
                    // The tip appears only when contacts, groups and users are all empty.
                    // getString needs the fragment to be attached, so the text is only set when
                    // isAdded() is true.
                    if(contactResultNone==false && groupResultNone==false && userResultNone==false){
                        if (isAdded()) {
                            textview_tip.setText(getString(R.string.sNoResult));
                        }
                        textview_tip.setVisibility(View.VISIBLE);
                    }else{
                        textview_tip.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_buz_search_all, container, false);
        mActivity = getActivity();
        initUserView(view);
        getIntentData();
        initContaceGroup();
        if (!TextUtils.isEmpty(intentKey)){
            initData();
        }

        return view;
    }

    /**
     * Shows the user-section spinner and stores the key; progressBar is null before onCreateView,
     * hence the check. A visible fragment searches at once; otherwise no search starts here and
     * inited is reset.
     */
    public void updateKey(String key){
        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }
        this.intentKey  = key;
        if (isVisible()) {
            initData();
        } else {
            inited = false;
        }
    }


    /**
     * Finds the three result sections. layout_contact, layout_group and layout_boobuz each serve
     * as the section container, the header click target and the visibility switch, and several
     * fields refer to the same layout.
     */
    private void initUserView(View view){
        layout_contact = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_contact);
        layout_group = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_group);

        layoutContact = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_contact);
        layoutContact.setOnClickListener(this);
        layoutContact = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_contact);
        layoutContact.setOnClickListener(this);
        layoutGroup = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_group);
        layoutGroup.setOnClickListener(this);
        layoutBoobuz = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.layout_boobuz);
        layoutBoobuz.setOnClickListener(this);
        // The user section starts hidden and is revealed by INIT_DATA_BOOBUZ.
        layoutBoobuz.setVisibility(View.GONE);
        groupLayout = view.findViewById(com.synoria.worldlist.R.id.layout_group);
        groupLayout.setOnClickListener(this);

        contactLayout = view.findViewById(com.synoria.worldlist.R.id.layout_contact);
        contactLayout.setOnClickListener(this);
        // The contact and group sections share a header layout with a textview_search title, so
        // each one is labelled here.
        TextView textContacts = (TextView)contactLayout.findViewById(com.synoria.worldlist.R.id.textview_search);
        textContacts.setText(getString(R.string.sContacts));

        TextView textGroups = (TextView)groupLayout.findViewById(com.synoria.worldlist.R.id.textview_search);
        textGroups.setText(getString(R.string.btnGroup));

        getMore =  contactLayout.findViewById(com.synoria.worldlist.R.id.textview_view_more);
        moreContact = view.findViewById(com.synoria.worldlist.R.id.layout_more_contact);
        moreGroup = view.findViewById(com.synoria.worldlist.R.id.layout_more_group);

        // All three lists share one touch listener. It returns false, so the lists keep their
        // normal scrolling and item clicks.
        groupListView = (CustomListView)view.findViewById(com.synoria.worldlist.R.id.listview_group);
        groupListView.setOnItemClickListener(groupItemClick);
        groupListView.setOnTouchListener(listTouchListener);
        contactListView = (CustomListView)view.findViewById(com.synoria.worldlist.R.id.listview_contact);
        contactListView.setOnItemClickListener(contactItemClick);
        contactListView.setOnTouchListener(listTouchListener);

        boobuzLayout = view.findViewById(com.synoria.worldlist.R.id.layout_boobuz);
        boobuzLayout.setOnClickListener(this);
        // The user section's 'more' row; onClick turns a tap on it into a switch to tab 2.
        boobuzMore = view.findViewById(com.synoria.worldlist.R.id.layout_more_boobuz);
        boobuzViewMore = boobuzMore.findViewById(com.synoria.worldlist.R.id.textview_boobuz_view_more);
        boobuzMore.setVisibility(View.VISIBLE);
        boobuzMore.setOnClickListener(this);
        boobuzViewMore.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar)boobuzLayout.findViewById(com.synoria.worldlist.R.id.progress);
        // Stays visible until the user search returns.
        progressBar.setVisibility(View.VISIBLE);

         boobuzListView = (CustomListView)view.findViewById(com.synoria.worldlist.R.id.listview_boobuz);
        boobuzListView.setOnItemClickListener(boobuzItemClick);
        boobuzListView.setOnTouchListener(listTouchListener);

        textview_tip = (TextView)view.findViewById(com.synoria.worldlist.R.id.textview_tip);
    }
    /**
     * Must run after initUserView, since both helpers set adapters on the list views found there.
     */
    private void initContaceGroup(){
        initContactData();
        initGroupData();
    }

    /**
     * Queues the contact filter, then the group filter, then a task that hands the user search
     * back to the handler thread.
     */
    private void initData(){
        initContactDisplay(intentKey,false);
        initGroupDisplay(intentKey,false);
        // The user search starts only after the contact and group results for this key have been
        // delivered, so INIT_DATA_BOOBUZ compares against them.
        final String key = intentKey;
        // The captured key is passed on rather than intentKey, so a later updateKey cannot change
        // which key this queued search uses.
        SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Posting makes searchUser, and so its write to searchKey, run on the handler's
                // thread, the same thread that compares searchKey in INIT_DATA_BOOBUZ.
                mUpdateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchUser(key);
                    }
                });
            }
        });
        // Set as soon as the tasks are queued, before any result arrives.
        inited = true;
    }
    /**
     * Runs on a worker thread and reads groupBeans and the database. Results go back only through
     * a Message, never by touching gruopSearchList here. The dynamic flag selects
     * INIT_DATA_GROUP_DYNAMIC instead of INIT_DATA_GROUP.
     */
    private void initGroupDisplay(final String key,final boolean dynamic){
        groupListView.setVisibility(View.VISIBLE);
        SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<ContactSearchResultBean> beans = new ArrayList<ContactSearchResultBean>();

                List<BaseContactBean> filtered = new ArrayList<BaseContactBean>();
                if (groupBeans != null && groupBeans.size() > 0) {
                    for (int i = 0; i < groupBeans.size(); i++) {
                        BaseContactBean baseContactBean = groupBeans.get(i);
                        String name = baseContactBean.getName();
                        // A group matches when its lower-cased name contains the key as given, or
                        // when its lower-cased pinyin contains the key's lower-cased pinyin.
                        if (name.toLowerCase().contains(key.toString()) || Tools.getPinYin(name).toLowerCase()
                                .contains(Tools.getPinYin("" + key).toLowerCase())) {
                            filtered.add(baseContactBean);
                        }
                    }
                }
                if (filtered.size() > 0) {
                    List<ContactSearchResultBean> matchList = new ArrayList<ContactSearchResultBean>();
                    for (int i = 0; i < filtered.size(); i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        BaseContactBean baseBean = filtered.get(i);
                        bean.setId(baseBean.getRid());
                        bean.setType(baseBean.getCtype());
                        bean.setName(baseBean.getName());
                        bean.setAvatarUrl(baseBean.getImage());

                        // Names that start with the key keep their original order at the front,
                        // and the other matches are sorted by name and appended. For key "an" and
                        // names Dan, Anna, Brian, the result is Anna, Brian, Dan.
                        if (bean.getName() != null && bean.getName().toLowerCase().startsWith(key.toLowerCase())) {
                            beans.add(bean);
                        }else{
                            matchList.add(bean);
                        }
                    }
                    Collections.sort(matchList, new Comparator<ContactSearchResultBean>() {
                        @Override
                        public int compare(ContactSearchResultBean contactSearchResultBean, ContactSearchResultBean t1) {
                            String name1 = contactSearchResultBean.getName();
                            String name2 = t1.getName();
                            if(name1 == null){
                                name1 =   Tools.getPinYin(contactSearchResultBean.getName()).toLowerCase();
                            }
                            if(name2 == null){
                                name2   = Tools.getPinYin(t1.getName()).toLowerCase();
                            }
                            return name1.compareTo(name2);
                        }
                    });
                    beans.addAll(matchList);
                }

                // groups whose members match the key, with the matching member names attached
                List<GroupMemberBean>  groupMemberBeans  = ImDb.searchGroupMember(key);
                if (groupMemberBeans!=null && groupMemberBeans.size()>0) {
                    for (GroupMemberBean groupMemberBean : groupMemberBeans) {
                        ContactSearchResultBean resultBean = new ContactSearchResultBean();
                        long groupId = groupMemberBean.groupid;
                        resultBean.setId(groupId);
                        resultBean.setType(2);
                        List<String> list = null;
                        // contains and indexOf use ContactSearchResultBean's equals to find an
                        // entry equal to this probe, which has the group id and type 2. When one
                        // is found, it is taken out and re-added at the end with this member's
                        // name appended, so one entry gathers the names of all matching members.
                        if(beans.contains(resultBean)){
                            int index = beans.indexOf(resultBean);
                            resultBean = beans.get(index);
                            list = resultBean.getMemberNames();
                            if (list == null) {
                                list = new ArrayList<String>();
                            }
                            // This moves a member-matched group to the end; for example, [G1, G2]
                            // with a member hit in G1 becomes [G2, G1].
                            beans.remove(resultBean);
                        }else{
                            // A group not already in the results is looked up in the database and
                            // skipped when it is missing or has no name.
                            BaseContactBean baseContactBean = ImDb.getContact(groupId,2);
                            if (baseContactBean==null) continue;
                            String name = baseContactBean.name;
                            if (TextUtils.isEmpty(name)) continue;
                            resultBean.setName(name);
                            list = new ArrayList<String>();
                        }
                        list.add(groupMemberBean.userName);
                        resultBean.setMemberNames(list);
                        beans.add(resultBean);
                    }
                }

                android.os.Message msg = mUpdateHandler.obtainMessage();
                msg.what = (dynamic == true) ? INIT_DATA_GROUP_DYNAMIC : INIT_DATA_GROUP;
                msg.obj = beans;
                mUpdateHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Binds the group adapter to gruopSearchList once, then copies every known group into
     * groupBeans. A null or empty result leaves groupBeans as an empty list, so the group filter
     * simply finds nothing.
     */
    private void initGroupData() {
        TypedArray typedArray = ThemeChangeLogic.getViewTyped(mActivity);
        groupAdapter = new ImContactSearchResultAdapter(mActivity, gruopSearchList, typedArray, 1);
        groupListView.setAdapter(groupAdapter);
        groupBeans = new ArrayList<BaseContactBean>();
        List<BaseContactBean> allGroups = BaseContactUtil.getInstance().getAllGroups();
        if(allGroups!=null && allGroups.size()>0){
            groupBeans.addAll(allGroups);
        }
    }

    /**
     * Binds the contact adapter to contactSearchList and keeps the full contact list for
     * filtering. A null result becomes an empty list so the filter loop can still run.
     */
    private void initContactData() {
        TypedArray typedArray = ThemeChangeLogic.getViewTyped(mActivity);
        contactAdapter = new ImContactSearchResultAdapter(mActivity, contactSearchList, typedArray, 1);
        contactListView.setAdapter(contactAdapter);
        baseContactBeans = BaseContactUtil.getInstance().getAllContact();
        if(baseContactBeans==null){
            baseContactBeans = new ArrayList<BaseContactBean>();
        }
    }

    /**
     * Uses the same name and pinyin matching and the same ordering as the group search, without
     * the member step. The result is always sent as INIT_DATA_CONTACT, even when empty, so a new
     * key clears the old contact results.
     */
    private void initContactDisplay(final String key,final boolean dynamic) {
        SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<ContactSearchResultBean> beans = new ArrayList<ContactSearchResultBean>();

                List<BaseContactBean> filtered = new ArrayList<BaseContactBean>();
                if (baseContactBeans != null && baseContactBeans.size() > 0) {
                    for (int i = 0; i < baseContactBeans.size(); i++) {
                        BaseContactBean baseContactBean = baseContactBeans.get(i);
                        String name = baseContactBean.getName();
                        if (name.toLowerCase().contains(key.toString()) || Tools.getPinYin(name).toLowerCase()
                                .contains(Tools.getPinYin("" + key).toLowerCase())) {
                            filtered.add(baseContactBean);
                        }
                    }
                }
                if (filtered.size() > 0) {
                    List<ContactSearchResultBean> matchList = new ArrayList<ContactSearchResultBean>();
                    for (int i = 0; i < filtered.size(); i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        BaseContactBean baseBean = filtered.get(i);
                        bean.setId(baseBean.getRid());
                        bean.setType(baseBean.getCtype());
                        bean.setName(baseBean.getName());
                        bean.setAvatarUrl(baseBean.getImage());

                        if (bean.getName() != null && bean.getName().toLowerCase().startsWith(key.toLowerCase())) {
                            beans.add(bean);
                        }else{
                            matchList.add(bean);
                        }
                    }
                    Collections.sort(matchList, new Comparator<ContactSearchResultBean>() {
                        @Override
                        public int compare(ContactSearchResultBean contactSearchResultBean, ContactSearchResultBean t1) {
                            String name1 = contactSearchResultBean.getName();
                            String name2 = t1.getName();
                            if(name1 == null){
                                 name1 =   Tools.getPinYin(contactSearchResultBean.getName()).toLowerCase();
                            }
                            if(name2 == null){
                                 name2   = Tools.getPinYin(t1.getName()).toLowerCase();
                            }
                            return name1.compareTo(name2);
                        }
                    });
                    beans.addAll(matchList);
                }

                android.os.Message msg = mUpdateHandler.obtainMessage();
                msg.what = INIT_DATA_CONTACT;
                msg.obj = beans;
                mUpdateHandler.sendMessage(msg);
            }

        });


    }
    /**
     * Reads the "key" argument. With no arguments, intentKey is left as it was, and onCreateView
     * then starts no search for a null or empty key.
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle==null)return;
        intentKey = bundle.getString("key");

    }

    /**
     * Opens the contact info page for the tapped user and passes the ids of all listed users in
     * list order. position indexes newFriendList, the list the current user adapter was built on.
     */
    private AdapterView.OnItemClickListener boobuzItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick (AdapterView<?> parent, View view,int position, long id){
            List<Long> userIds = new ArrayList<Long>();
            for (int i = 0; i < newFriendList.size(); i++) {
                userIds.add(newFriendList.get(i).getUserId());
            }
            SearchUserResultBean info = newFriendList.get(position);
            ContactLogic.getInstance().jump2ContactInfopage(getActivity(),userIds,info.getUserId(),null);
        }
    };

    /**
     * Y position of the most recent ACTION_DOWN on any of the three result lists.
     */
    private float downY;
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = motionEvent.getY();
                    if (Math.abs(y - downY) > Tools.dp2Px(getActivity(), 2)) {
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Type 1 entries open the contact info page with their id, name and avatar. Type 2 entries
     * open the chat screen with rid and ctype extras. Any other type is ignored.
     */
    private AdapterView.OnItemClickListener contactItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public  void onItemClick(AdapterView<?> parent, final View view,int position, long id){
            final  ContactSearchResultBean contactSearchResultBean =  contactSearchList.get(position);
            if(contactSearchResultBean.getType() == 1){
                ContactLogic.getInstance().jump2contactInfoPage(getActivity(),contactSearchResultBean.getId(), contactSearchResultBean.getName(), contactSearchResultBean.getAvatarUrl(),0);
            }else if(contactSearchResultBean.getType() == 2){
                Intent it = new Intent(getActivity(), ImTabChatActivity.class);
                it.putExtra("rid", contactSearchResultBean.getId());
                it.putExtra("ctype", contactSearchResultBean.getType());
                ImBuzSearchAllFragment.this.startActivity(it);
            }
        }
    };

    /**
     * Every group result opens the chat screen, keyed by its id and type.
     */
    private AdapterView.OnItemClickListener groupItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public  void onItemClick(AdapterView<?> parent, View view,int position, long id){
            final  ContactSearchResultBean contactSearchResultBean =  gruopSearchList.get(position);
            Intent it = new Intent(getActivity(), ImTabChatActivity.class);
            it.putExtra("rid", contactSearchResultBean.getId());
            it.putExtra("ctype", contactSearchResultBean.getType());
            ImBuzSearchAllFragment.this.startActivity(it);
        }
    };

    /**
     * Called on the handler's thread through the post in initData, which is why searchKey can be
     * set here directly.
     */
    private void searchUser(final String key) {
        searchKey  = key;
        // Results replace newFriendList and are filtered against contacts when INIT_DATA_BOOBUZ
        // for this key arrives.
        // The server is queried with the key's country code removed, while searchKey keeps the key
        // as typed for highlighting in the user list.
        final String numberKey = IDDCodeUtils.removeCountryCode(key);
        // The request goes through this class's own static executor, not the application executor
        // used for the local filters.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ChatHttpImp.search(numberKey, 0, 50, new ChatHttpImp.ChatCallback() {
                    @Override
                    public void onSuccess(Object object, boolean judge) {
                        // The progress bar is hidden on any success response. Results are posted
                        // only when judge is true and onFailure posts an empty result; when judge
                        // is false the user section keeps its previous state.
                        progressBar.setVisibility(View.GONE);
                        if (judge) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject((String) object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A missing or empty "obj" array gives an empty list. That list is
                            // still sent, so the handler hides the progress bar and can show the
                            // no-result tip.
                            JSONArray array = json.optJSONArray("obj");
                            List<SearchUserResultBean> arrayList = new LinkedList<>();
                            if (array!=null && array.length()>0) {
                                SearchUserResultBean info = null;
                                JSONObject jsonObject = null;
                                for (int i = 0, length = array.length(); i < length; i++) {
                                    jsonObject =array.optJSONObject(i);
                                    info =new SearchUserResultBean();
                                    // Each entry's userid, nickName and image become one
                                    // SearchUserResultBean; missing fields fall back to the
                                    // optLong and optString defaults.
                                    long userId = jsonObject.optLong("userid");
                                    String nickName = jsonObject.optString("nickName");
                                    String avatarUrl = jsonObject.optString("image");
                                    info.setUserId(userId);
                                    info.setNickName(nickName);
                                    info.setAvatarUrl(avatarUrl);
                                    arrayList.add(info);
                                }
                            }
                            Message msg = mUpdateHandler.obtainMessage();
                            msg.obj = arrayList;
                            msg.getData().putString("key", key);
                            msg.what = (INIT_DATA_BOOBUZ);
                            mUpdateHandler.sendMessage(msg);
                            return;

                        }
                    }

                    @Override
                    public void onFailure(Exception e, String msg) {
                        Message message = mUpdateHandler.obtainMessage();
                        message.obj = new LinkedList<SearchUserResultBean>();
                        message.getData().putString("key", key);
                        message.what = INIT_DATA_BOOBUZ;
                        mUpdateHandler.sendMessage(message);
                    }
                });
            }
        });
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.layout_contact) {
            ((ImBuzSearchActivity)getActivity()).changeTab(0);
        } else if (id == com.synoria.worldlist.R.id.layout_group) {
            ((ImBuzSearchActivity)getActivity()).changeTab(1);
        } else if (id == com.synoria.worldlist.R.id.layout_more_boobuz) {
            ((ImBuzSearchActivity)getActivity()).changeTab(2);
        }
    }

    /**
     * This and the lifecycle callbacks below only call super and log. None of them cancels queued
     * searches or pending handler messages.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
    }
}
