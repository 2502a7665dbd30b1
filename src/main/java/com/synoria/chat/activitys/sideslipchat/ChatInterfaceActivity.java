/*
 * Shows a set of chat conversations as swipeable pages, one per session passed in the launching
 * intent, with a row of tabs and a title that follow the current page. getIntentData loads the
 * sessions and puts the chosen one first, onCreate then drops later duplicates of the same
 * conversation, and addChatFragment builds the fragment, tab-name and icon lists in the same order
 * as chatList. setFragmentTabs3 inflates one tab per session and wires the ViewPager, so chatList
 * must be final before either runs or the indices stop matching. The field consts holds the
 * selected page index, and the group-manage button and onActivityResult both read it.
 */
package com.synoria.chat.activitys.sideslipchat;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.chat.activitys.ManageGroupActivity;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class ChatInterfaceActivity extends BaseFragmentActivity{


    /**
     * The three lists run in step with chatList: entry i of each belongs to session i.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    private List<String> names = new ArrayList<String>();
    /**
     * Each entry is {fromUserId, icon key}, where the icon key is the lower-cased room name for
     * call-center sessions and null for the others.
     */
    private List<Object[]> icons = new ArrayList<Object[]>();
    private PagerSlidingTabView pagerTabStrip;
    private ViewPager viewPager;
    private List<ChatSessionBean> chatList;
    private Intent intent;
    private boolean isFromNavi;
    private LinearLayout tabLayout;
    private TextView titletv;
    private ImageView groupImg;
    /**
     * Index of the page now shown; set by onPageSelected and read when opening group management
     * and when applying a rename.
     */
    private int consts = 0;


    /**
     * Tab-count thresholds: once there are at least this many sessions, each tab takes screen
     * width divided by this number instead of sharing the row equally.
     */
    public int landspaceNumber = 8;
    public int portraitNumber = 5;
    /**
     * Stays null until the background thread in onCreate assigns it, so early callers of
     * getTransferUtility can get null.
     */
    private TransferUtility transferUtility;

    public TransferUtility getTransferUtility() {
        return transferUtility;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_interface);

        // The transfer helper is built on a separate thread, so the layout setup below does not
        // wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                transferUtility = CommonAmazonS3Util.getTransferUtility(SynoriaApplication.getInstance());
            }
        }).start();

        ImageView img = (ImageView) findViewById(com.login.R.id.btnBack);
        titletv = (TextView) findViewById(com.login.R.id.title);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerTabStrip = (PagerSlidingTabView) findViewById(com.login.R.id.slidingTabStrip);
        tabLayout = (LinearLayout) findViewById(com.login.R.id.tab_layout);
        groupImg = (ImageView) findViewById(com.login.R.id.map_btn);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the loops below, because it fills chatList and moves the selected
        // session to index 0.
        getIntentData();

        for (int i = 0; i < chatList.size(); i++) {
            Log.e("==========",chatList.get(i).toString());
        }

        // Removes later sessions that repeat an earlier conversation: one-to-one chats match on
        // fromUserId, group chats on fromJid, and call-center chats on fromJid. j walks down from
        // the end, so a removal only shifts entries already checked. The earlier copy is kept, so
        // the session moved to the front survives. Example: [A(chat,7), B(groupChat), C(chat,7)]
        // loses C at i=0 and becomes [A, B].
        for (int i = 0; i < chatList.size(); i++){
            for (int j = chatList.size()-1; j > i; j--){
                if (chatList.get(i).getChatType().equals("chat")){
                    if (chatList.get(j).getChatType().equals("chat")
                    && chatList.get(j).getFromUserId() == chatList.get(i).getFromUserId()){
                        chatList.remove(j);
                    }
                }else if (chatList.get(i).getChatType().equals("groupChat")){
                    String fromJid = chatList.get(j).getFromJid();
                    String fromJid1 = chatList.get(i).getFromJid();
                    if (chatList.get(j).getChatType().equals("groupChat")
                            && fromJid.equals(fromJid1)){
                        chatList.remove(j);
                    }
                }else {
                    if (chatList.get(j).getChatType().equals("callcenterChat")
                    && chatList.get(j).getFromJid().equals(chatList.get(i).getFromJid())){
                        chatList.remove(j);
                    }
                }
            }
        }

        groupDisplayPictures();
        imgClick();

        addChatFragment();

        setFragmentTabs3(list,icons,names,null, 0);

    }

    /**
     * Reads the session list, position and isFromNavi from the intent. For type "contact" the
     * extra ChatSessionBean is put in front; otherwise the entry at position is moved to the
     * front. Example: position 2 of [A,B,C] gives [C,A,B]. Since setFragmentTabs3 is called with
     * showPos 0, the chosen session opens first.
     */
    private void getIntentData() {
        intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        isFromNavi = intent.getBooleanExtra("isFromNavi", false);
        chatList = (List<ChatSessionBean>) intent.getSerializableExtra("chatList");

        if (TextUtils.equals(intent.getStringExtra("type"), "contact")){
            ChatSessionBean chatSessionBean = (ChatSessionBean)intent.getSerializableExtra("ChatSessionBean");
            chatList.add(0,chatSessionBean);
        }else {
            ChatSessionBean chatSessionBean = chatList.get(position);
            chatList.remove(position);
            chatList.add(0, chatSessionBean);
        }
    }

    /**
     * Adds one fragment, tab name and icon entry per session, so all three lists keep chatList's
     * order. The fragment class depends on the chat type, and any type other than chat or
     * groupChat is treated as call-center.
     */
    private void addChatFragment(){
        // The same room bean from the intent is handed to every call-center fragment.
        CallCenterRoomBean callCenterRoomBean = (CallCenterRoomBean) intent.getSerializableExtra("CallCenterRoomBean");
        for (int i = 0; i < chatList.size(); i++) {
            ChatSessionBean bean = chatList.get(i);
            if (bean.getChatType().equals("chat")) {
                list.add(BaseSingleChatFragment.newInstance(bean.getFromUserId(), bean.getFromUserNickName(), isFromNavi));
                // A one-to-one tab falls back to the other side's nickname when the sender
                // nickname is empty.
                if (TextUtils.isEmpty(bean.getFromUserNickName())) {
                    names.add(bean.getToUserNickName());
                } else {
                    names.add(bean.getFromUserNickName());
                }
                icons.add(new Object[]{chatList.get(i).getFromUserId(), null});
            }else if (bean.getChatType().equals("groupChat")){
                names.add(bean.getRoomName());
                icons.add(new Object[]{chatList.get(i).getFromUserId(), null});
                list.add(BaseMultiChatFragment.newInstance(isFromNavi, bean));
            }else {
                names.add(bean.getRoomName());
                // The lower-cased room name is later looked up as a drawable resource name for the
                // tab icon.
                icons.add(new Object[]{chatList.get(i).getFromUserId(),bean.getRoomName().toLowerCase()});
                list.add(BaseCallcenterChatFragment.newInstance(bean, false, callCenterRoomBean));
            }
        }
    }

    /**
     * Opens group management for the session at consts with request code 1; onActivityResult
     * handles the returned name.
     */
    private void imgClick(){
        groupImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatInterfaceActivity.this, ManageGroupActivity.class);
                intent.putExtra("groupName", chatList.get(consts).getRoomName());
                intent.putExtra("roomId", chatList.get(consts).getRoomID());
                intent.putExtra("roomJid",chatList.get(consts).getRoomJid());
                startActivityForResult(intent, 1);

            }
        });
    }



    /**
     * Page 0 is shown first, so the group button starts visible only when the first session is a
     * group chat.
     */
    private void groupDisplayPictures(){
        if (chatList.get(0).getChatType().equals("groupChat")){
            groupImg.setVisibility(View.VISIBLE);
            consts = 0;
        }else {
            groupImg.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true only for landscape; portrait and any other orientation value give false.
     */
    public boolean isLandspace() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * Width in pixels of the default display, which setFragmentTabs3 divides among the tabs.
     */
    public int getScreenWidth(){
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        return display.getWidth();

    }

    /**
     * 下排带icon的多个tab切换
     *
     * @param listFragments fragment集合
     * @param iconNames     icon的名字
     * @param brandNames    tab名字
     * @param showPos       显示第几个Tab
     */
    public void setFragmentTabs3(final List<Fragment> listFragments, final List<Object[]> iconNames, List<String> brandNames, final List<String> strIds, int showPos) {
        // Copies the tab names into an array that is indexed in step with the fragments.
        String[] brandnames = new String[brandNames.size()];
        for (int i = 0; i < brandNames.size(); i++) {
            brandnames[i] = brandNames.get(i);
        }

        int size = listFragments.size();

        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.nearby_tab_title_item_s, null);
            int widthSize;
            // Portrait with at least portraitNumber sessions gives each tab width/portraitNumber,
            // and landscape with at least landspaceNumber gives width/landspaceNumber; otherwise
            // tabs split the width equally. Example: a 1080px portrait screen gives 360px each for
            // 3 sessions and 216px each for 7. The division by size only runs inside the loop, so
            // size is at least 1.
            if (size >= portraitNumber && isLandspace() == false) {

                widthSize = getScreenWidth() / (portraitNumber);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((getScreenWidth() / portraitNumber),
                        LinearLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
            } else if (size >= landspaceNumber && isLandspace()) {
                widthSize = getScreenWidth() / (landspaceNumber);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((getScreenWidth() / landspaceNumber),
                        LinearLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
            } else {
                widthSize = getScreenWidth() / (size);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
            }
            TextView tabName = (TextView) view.findViewById(com.login.R.id.tab_name);
            CircularImageView tabImg = (CircularImageView) view.findViewById(com.login.R.id.tab_img);
            ImageView singleImg = (ImageView) view.findViewById(R.id.singleImg);
            // The tab look depends on the session type: a group avatar for group chats, the user's
            // picture for one-to-one chats, and a drawable named after the room for call-center
            // chats.
            switch (chatList.get(i).getChatType()) {
                case "groupChat":
                    GroupChatAvatarLogic.getInstance().loadGroupImages(tabImg,chatList.get(i).getRoomID(),chatList.get(i).getRoomJid());
                    singleImg.setVisibility(View.GONE);
                    tabImg.setVisibility(View.VISIBLE);
                    tabName.setText(chatList.get(i).getRoomName());
                    break;
                case "chat":
                    singleImg.setVisibility(View.VISIBLE);
                    tabImg.setVisibility(View.GONE);
                    Tools.fillUserInfo(this,chatList.get(i).getFromUserId(),tabName,singleImg,null);
                    tabName.setText(brandnames[i]);
                    break;
                case "callcenterChat":
                    String name = names.get(i);
                    // The stored name is looked up as a string resource; getIdentifier returns 0
                    // when none exists, and the tab text is then left as the layout gives it.
                    int getIdentifier = getResources().getIdentifier(name,"string", getPackageName());
                    if (brandNames != null && i < brandnames.length && getIdentifier > 0) {

                        tabName.setText(getIdentifier);
                    }
                    singleImg.setVisibility(View.VISIBLE);
                    tabImg.setVisibility(View.GONE);
                    String iconName = (String) icons.get(i)[1];
                    singleImg.setImageResource(getResources().getIdentifier(iconName.toLowerCase(),"drawable",getPackageName()));
                    break;
                default:
                    break;


            }


            // The width computed above reaches the tab through the params passed to addView.
            tabLayout.addView(view, new LinearLayout.LayoutParams(widthSize, LinearLayout.LayoutParams.MATCH_PARENT));


        }


        // The adapter pages over listFragments in the same order as the tabs added above, and the
        // tab strip follows the pager.
        PagerSlidingTabAdapter slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(showPos, true);
        // The title shows the sender nickname, or the room name when that is empty, the same rule
        // used on each page change.
        if (TextUtils.isEmpty(chatList.get(0).getFromUserNickName())){
            titletv.setText(chatList.get(0).getRoomName());
        }else {
            titletv.setText(chatList.get(0).getFromUserNickName());
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps consts on the visible page so the group button and a later rename act on
                // this session.
                consts = position;
                if (chatList.get(position).getChatType().equals("groupChat")){
                    groupImg.setVisibility(View.VISIBLE);
                }else {
                    groupImg.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(chatList.get(position).getFromUserNickName())){

                    titletv.setText(chatList.get(position).getRoomName());
                }else {
                    titletv.setText(chatList.get(position).getFromUserNickName());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //group name been changed
        if (requestCode == 1 & resultCode == RESULT_OK){
            String name = data.getStringExtra("groupName");
            if (!name.isEmpty()){
                titletv.setText(name);
                List<View> list = pagerTabStrip.getList();
                TextView title = (TextView)list.get(consts).findViewById(com.login.R.id.tab_name);
                title.setText(name);
            }
        }
    }

}
