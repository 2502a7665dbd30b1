/*
 * Lets the user pick members of a group chat or call-center room and remove them. getIntentData
 * copies the "contacts" extra into defaultList and keeps allList as the list the adapter shows.
 * initView wires a search box that refills allList from defaultList by nickname or pinyin, and
 * makes row taps toggle membership in selectList. The delete button runs the removal on a worker
 * thread, through CallCenterLogic when bCallCenter is set or otherwise through MultiChatLogic plus
 * local database cleanup. Results come back through mHandler, which on success returns selectList
 * to the caller with RESULT_OK.
 */
package com.synoria.chat.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.adapters.SearchContactAdapter;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.StarCheckBox;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RemoveContactActivity extends BaseActivity implements View.OnClickListener{
    private ListView mListView;
    private EditText mEditText;
    /**
     * The adapter's backing list, emptied and refilled in place by the search box; defaultList
     * keeps the unfiltered contacts.
     */
    private List<ContactBean> allList;
    private List<ContactBean> defaultList;
    /**
     * Shared with the adapter through setSelectList; contains and remove depend on ContactBean
     * equality.
     */
    private List<ContactBean> selectList;
    private SearchContactAdapter adapter;

    private final int SUCCESS = 1;
    private final int FAIL = 2;
	private   long roomId;
	private String roomName;
	private boolean bCallCenter;
	private String roomJid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_remove_contact);
        // getIntentData has to come first, since initData builds the adapter on allList.
        getIntentData();
        initView();
        initData();
    }
    private void initView() {
        SetTitleText(R.string.sChatDeleteMember);
        mListView = (ListView) findViewById(com.synoria.worldlist.R.id.mListView);
        mEditText = (EditText) findViewById(com.synoria.worldlist.R.id.edit_search);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilling the same list object lets notifyDataSetChanged show the result. An
                // empty query matches every non-null nickname, so it restores the full list, while
                // contacts with null names are dropped.
                allList.clear();
                for(int i=0;i<defaultList.size();i++){
                    ContactBean contactBean = defaultList.get(i);
                    String name = contactBean.getNickName();
                    if (name!=null&&(name.toLowerCase().contains(s.toString())||
                            Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin(s+"").toLowerCase()))){
                        allList.add(contactBean);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the current filtered allList, not defaultList.
                ContactBean contactBean = allList.get(position);
                // the current user cannot remove themselves
                if(contactBean.getUserId()==SettingUtil.getInstance().getUserId()){
                    return;
                }
                StarCheckBox checkbox_select = (StarCheckBox) view.findViewById(com.synoria.worldlist.R.id.checkbox_select);
                // The row's checkbox is toggled directly, and selectList is then updated to match
                // it.
                checkbox_select.toggle();

                if (selectList.contains(contactBean)){
                    selectList.remove(contactBean);
                }else {
                    selectList.add(contactBean);
                }
            }
        });

        TextView send_btn = (TextView) findViewById(R.id.send_btn);
        send_btn.setText(R.string.sDelete);
        send_btn.setVisibility(View.VISIBLE);
        send_btn.setOnClickListener(this);
    }

    private void initData() {
        selectList = new ArrayList<ContactBean>();
        adapter = new SearchContactAdapter(allList,this,true);
        adapter.setSelectList(selectList);
        mListView.setAdapter(adapter);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        allList = (List<ContactBean>) intent.getSerializableExtra("contacts");
        defaultList = new ArrayList<>();
        defaultList.addAll(allList);
		// roomId is 0 when the extra is absent.
		roomId=intent.getLongExtra("roomId",0);
		roomName=intent.getStringExtra("roomName");
		roomJid = intent.getStringExtra("roomJid");
		bCallCenter = intent.getBooleanExtra("bCallCenter", false);
    }
    
    /**
     * Created on the UI thread, so the worker's SUCCESS and FAIL messages are handled where
     * dialogs, toasts and finish can be called.
     */
    private Handler mHandler = new Handler() {

		@Override
		@SuppressLint("NewApi") 
		public void handleMessage(Message message) {
			switch (message.what) {
			case SUCCESS:
				// Skips the result if the activity was destroyed while the worker ran.
				if(isDestroyed()) {
					return;
				}
				if(DialogShowLogic.isDialogShowing()) {
					DialogShowLogic.dimissDialog();					
				}
				Intent intent = new Intent();			
				// The selected contacts go back to the caller so it can update its own member
				// list.
				intent.putExtra("contacts", (Serializable)selectList);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case FAIL:
				if(isDestroyed()) {
					return;
				}
				if(DialogShowLogic.isDialogShowing()) {
					DialogShowLogic.dimissDialog();					
				}
				Toast.makeText(RemoveContactActivity.this, getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_btn) {
                // Deleting with nothing selected does nothing.
                if (selectList==null||selectList.size()==0){
                    return;
                }
                DialogShowLogic.showDialog(this, getString(R.string.sLoading), false);

                new Thread(){
                    @Override
                    public void run() {
                        super.run();
						if(bCallCenter){
							// The call-center route sends plain user ids rather than XMPP JIDs.
							List<Long> callcenterid = new ArrayList<Long>();
			                for (int i=0;i<selectList.size();i++){
			                	callcenterid.add(selectList.get(i).getUserId());
			                }
			                if(CallCenterLogic.getInstance().callcenterDelMembers(roomJid, roomId, callcenterid, "",""))
			                {
			                	mHandler.sendEmptyMessage(SUCCESS);
			                }
							else
							{
								mHandler.sendEmptyMessage(FAIL);
							}
						}
						else
						{
							StringBuffer Names = new StringBuffer();
	                        List<String> jids = new ArrayList<String>();
	                        for (int i=0;i<selectList.size();i++){
	                            // Each JID is the user id plus "@" and
	                            // VersionDef.XMPP_SERVICE_NAME, e.g. 42 becomes "42@" followed by
	                            // that name.
	                            jids.add(selectList.get(i).getUserId()+"@"+ VersionDef.XMPP_SERVICE_NAME);
	                            Names.append(selectList.get(i).getNickName()+", ");
	                        }
	                        // Drops the trailing ", ", so "Ann, Bob, " becomes "Ann, Bob"; the
	                        // empty-selection check above makes the buffer at least two characters
	                        // long.
	                        String Name = Names.substring(0, Names.length() - 2);
	
	                        try {
	                            // Only when the server removal succeeds are the notice message
	                            // sent and both local member tables cleaned; a false result or a
	                            // JSONException leads to FAIL.
	                            if (MultiChatLogic.getInstance().deleteGroupMembers(jids, roomId)){
	                                MultiChatLogic.getInstance().sendRemoveGroupMemberMsg(roomJid,roomId,Name,roomName);
	                                for(int i=0; i<selectList.size(); i++){
	                                	MultiChatOperDb.getInstance().delGroupMember(selectList.get(i).getUserId(), roomId);
	                                    MultiChatOperDb.getInstance().delChatGroupMember(selectList.get(i).getUserId(), roomId);
	                                }
	                                mHandler.sendEmptyMessage(SUCCESS);
	                                return;
	                            }
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        }
	                        mHandler.sendEmptyMessage(FAIL);
						}
                        

                    }
                }.start();
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // Closes a dialog left open by an unfinished worker so it does not outlive the activity.
        if (DialogShowLogic.isDialogShowing()){        	
            DialogShowLogic.dimissDialog();
        }
    }
}
