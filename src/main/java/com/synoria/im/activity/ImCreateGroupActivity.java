/*
 * Lets the user pick contacts and groups from a sorted, searchable list, then opens a chat,
 * creates a group, invites the picks into an existing conversation, forwards a message, shares a
 * location or hands the picks back to the caller. onCreate reads the intent extras, binds the
 * views and loads contacts on a worker thread, whose GET_CONTACT message makes mHandler build both
 * adapters on the main thread. The current picks live in selectList and are mirrored by a strip of
 * avatar views in containerLayout, each tagged "group" plus rid for ctype 2 or 3 and "contact"
 * plus rid otherwise. Network and worker results come back to mHandler as message codes, and
 * isDestroy stops late results from acting after teardown.
 */
package com.synoria.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.im.adapter.ImContactAdapter;
import com.synoria.im.adapter.ImSearchContactAdapter;
import com.synoria.im.baseutil.BaseChatMsgBeanUtil;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.MaxWidthHorizontalScrollView;
import com.synoria.views.SortListView.LetterListView;
import com.synoria.views.StarCheckBox;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * create group activity
 * 
 */
public class ImCreateGroupActivity extends BaseActivity implements View.OnClickListener
{
	public static int boobcontent;
	private MaxWidthHorizontalScrollView mHorizontalScrollView;
	private LinearLayout containerLayout;
	private TextView doneTv;
	private EditText searchEt;
	private LetterListView mListView;
	private ImContactAdapter contactAdapter;
	/**
	 * Set in onDestroy and checked by the create handlers, so a result that arrives after teardown
	 * neither finishes the screen nor shows a toast.
	 */
	private boolean isDestroy = false;
	private LayoutInflater mInflater;
	/**
	 * Message codes for mHandler: CREATE_CODE is 1, CREATE_FAIL 2, GET_CONTACT 3, FORWARD_SUCCESS
	 * 5 and SHARE_SUCCESS 6.
	 */
	private final int CREATE_CODE = 0x01;
	private final int CREATE_FAIL = CREATE_CODE + 1;
	private final int GET_CONTACT = CREATE_FAIL + 1;
	private final int FORWARD_SUCCESS = GET_CONTACT + 2;
	private final int SHARE_SUCCESS = FORWARD_SUCCESS + 1;
	/**
	 * While checkflag is true the select-all listener ignores changes, so the checkbox can be set
	 * from code without rewriting the selection; a tap on bottom_layout clears it again.
	 */
	private boolean checkflag, bSelectAll;
	private BitmapUtils bitmapUtils;
	private Context mContext;
	private ListView searchLv;
	private ImSearchContactAdapter searchAdapter;
	/**
	 * selectList holds the current picks and is shared with both adapters; searchList holds the
	 * filtered matches shown in searchLv.
	 */
	private List<BaseContactBean> selectList, searchList;
	/**
	 * total goes up on each added avatar and down on each removed one; itemWidth is the side of an
	 * avatar square, one eighth of the screen width.
	 */
	private int total, itemWidth;
	/**
	 * Entries from the "contacts" extra; taps on them are ignored, so they can never be toggled.
	 */
	private List<BaseContactBean> selectedList;
	private boolean bAddNewContact, bForward;
	/**
	 * Starts as the "rid" extra and is overwritten with the id of a newly created group before
	 * CREATE_CODE opens its chat.
	 */
	private long mRid;
	private String msg_type, content;
	private int ctype;
	private Object forwardBean;
	private boolean bOnlySelectContacts, bReturnContactList;
	/**
	 * Picks passed in under "list"; they seed selectList and the avatar strip.
	 */
	private List<BaseContactBean> intentList;
	private boolean bPoi, bShareBoobuz;// bShareBoobuz: boobuz share
	private StarCheckBox checkbox_select;
	private List<BaseContactBean> allList ;
	private RelativeLayout bottom_layout;
	private View noResultView;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.worldlist.R.layout.activity_create_group);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		// The order matters: initView reads bSelectAll from the intent, and initData must come
		// last because its worker posts GET_CONTACT, which uses the views.
		getIntentData();
		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Runs the shared back handling, then lets the default key handling close the screen.
			JumpUtils.dealBackLogic(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Expects a non-empty selectList, which onClick checks first; the rids are joined with commas
	 * and the trailing comma is cut, so rids 11 and 22 give "11,22," and then "11,22".
	 */
	private void createGroup()
	{
		DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
		StringBuffer buffer = new StringBuffer();
		BaseContactBean bean;
		for (int i = 0, size = selectList.size(); i < size; i++)
		{
			bean = selectList.get(i);
			buffer.append(bean.rid + ",");
		}
		String rids = buffer.substring(0, buffer.length() - 1);
		// Without the invite flag a new group is created; otherwise the picks are invited into the
		// conversation mRid of type ctype.
		if (!bAddNewContact)
		{
			ChatHttpImp.createGroup(rids, new ChatHttpImp.ChatCallback()
			{
				@Override
				public void onSuccess(final Object response, boolean bForReverse)
				{
					// When the callback flag is true, the JSON body is parsed on a worker thread,
					// because the members and the group contact are written to the local database
					// before CREATE_CODE is sent.
					if (bForReverse)
					{
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								String responseData = (String) response;
								JSONObject obj = null;
								try
								{
									obj = new JSONObject(responseData);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								JSONObject objForJson = obj == null ? null : obj.optJSONObject("obj");
								// a malformed response counts as a failed creation
								if (objForJson == null)
								{
									mHandler.sendEmptyMessage(CREATE_FAIL);
									return;
								}
								long rid = objForJson.optLong("id");
								// mRid must hold the new id before CREATE_CODE runs, since the
								// handler opens the chat with it.
								mRid = rid;
								String name = objForJson.optString("name");
								String image = objForJson.optString("image");
								long ctime = objForJson.optLong("ct");
								long owner = objForJson.optLong("owner");
								String groupMemStr = objForJson.optString("groupMem");
								// The "groupMem" field is a JSON array string, which Gson turns
								// into member beans; each is stamped with the group id before
								// saving.
								List<GroupMemberBean> groupMemberList = new Gson().fromJson(groupMemStr, new TypeToken<List<GroupMemberBean>>()
								{
								}.getType());
								for (GroupMemberBean memberBean : groupMemberList)
								{
									memberBean.groupid = mRid;
								}
								ImDb.saveGroupMemberList(groupMemberList);
								BaseContactBean bean = new BaseContactBean();
								bean.rid = rid;
								// The created group is stored as a contact of ctype 2, the type
								// the handler opens it with.
								bean.ctype = 2;
								bean.name = name;
								bean.image = image;
								bean.owner = owner;
								bean.setGroupmembers(groupMemberList);
								ImDb.insertContact(bean);
								mHandler.sendEmptyMessage(CREATE_CODE);
							}
						}).start();
					} else
					{
						mHandler.sendEmptyMessage(CREATE_FAIL);
					}
				}

				@Override
				public void onFailure(Exception e, String msg)
				{
					mHandler.sendEmptyMessage(CREATE_FAIL);
				}
			});
		} else
		{
			BaseContactUtil.getInstance().inviteFriends(rids, mRid, ctype, new ChatHttpImp.ChatCallback()
			{

				@Override
				public void onSuccess(Object response, boolean bForReverse)
				{
					if (bForReverse)
					{
						mHandler.sendEmptyMessage(CREATE_CODE);
					} else
					{
						mHandler.sendEmptyMessage(CREATE_FAIL);
					}
				}

				@Override
				public void onFailure(Exception e, String msg)
				{
					mHandler.sendEmptyMessage(CREATE_FAIL);
				}

			});
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
		isDestroy = true;
		// Drops create results still queued; a worker that sends later is stopped by isDestroy
		// instead.
		mHandler.removeMessages(CREATE_CODE);
		mHandler.removeMessages(CREATE_FAIL);
		if (DialogShowLogic.isDialogShowing())
			DialogShowLogic.dimissDialog();
	}

	private void initView()
	{
		SetTitleText(R.string.sContact);
		findViewById(R.id.btnBack).setOnClickListener(this);
		mListView = (LetterListView) findViewById(com.synoria.worldlist.R.id.listview_contact);
		doneTv = (TextView) findViewById(R.id.send_btn);
		doneTv.setText(R.string.sDone);
		doneTv.setVisibility(View.INVISIBLE);
		doneTv.setOnClickListener(this);
		containerLayout = (LinearLayout) findViewById(com.synoria.worldlist.R.id.layout_container);
		mHorizontalScrollView = (MaxWidthHorizontalScrollView) findViewById(com.synoria.worldlist.R.id.scroll_view);
		// The avatar strip is capped at three quarters of the screen width, so on a 1080 px screen
		// it stops at 810 px and scrolls beyond that.
		mHorizontalScrollView.setMaxWidth(Tools.getScreenWidth(mContext) * 3 / 4);
		searchLv = (ListView) findViewById(com.synoria.worldlist.R.id.listView_search);
		noResultView = findViewById(R.id.no_result_view);
		searchEt = (EditText) findViewById(com.synoria.worldlist.R.id.edit_search);
		bottom_layout = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.bottom_layout);
		checkbox_select = (StarCheckBox) findViewById(com.synoria.worldlist.R.id.checkbox_select);
		// The select-all bar is shown only when the caller asked for it.
		if (bSelectAll)
		{
			bottom_layout.setVisibility(View.VISIBLE);
		}
		bottom_layout.setOnClickListener(this);
		checkbox_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (checkflag)
					return;

				// Checking replaces the selection with every loaded entry and rebuilds the strip
				// from scratch; unchecking empties both.
				if (isChecked)
				{
					selectList.clear();
					containerLayout.removeAllViews();
					selectList.addAll(allList);
					contactAdapter.setSelectedList(selectList);
					contactAdapter.notifyDataSetChanged();

					BaseContactBean bean;
					for (int i = 0, size = selectList.size(); i < size; i++)
					{
						bean = selectList.get(i);
						String tag = (bean.ctype.intValue() == 2 || bean.ctype.intValue() == 3 ? "group" : "contact") + bean.rid;
						addPicById(bean, tag);
					}

				} else
				{
					selectList.clear();
					contactAdapter.setSelectedList(selectList);
					contactAdapter.notifyDataSetChanged();
					containerLayout.removeAllViews();
				}
			}
		});
		searchEt.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Both lists are null until initListView has run, so typing before the contacts
				// load does nothing.
				if (allList == null || searchList == null)
					return;
				// Clearing the text returns to the full lettered list.
				if (TextUtils.isEmpty(s))
				{
					noResultView.setVisibility(View.GONE);
					searchLv.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					return;
				}
				searchList.clear();
				for (int i = 0; i < allList.size(); i++)
				{
					BaseContactBean bean = allList.get(i);
					String name = bean.name;
					// The lowercased name is matched against the typed text as is, while the
					// pinyin comparison lowercases both sides.
					if (name.toLowerCase().contains(s.toString()) || Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin(s + "").toLowerCase()))
					{
						searchList.add(bean);
					}
				}
				// With no match, both lists are hidden and only the no-result view shows.
				if (searchList.size() == 0)
				{
					noResultView.setVisibility(View.VISIBLE);
					searchLv.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					return;
				}
				noResultView.setVisibility(View.GONE);
				searchLv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				searchAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	private void getIntentData()
	{
		Intent intent = getIntent();
		selectedList = (List<BaseContactBean>) intent.getSerializableExtra("contacts");
		bAddNewContact = intent.getBooleanExtra("bAddNewContact", false);
		bForward = intent.getBooleanExtra("bForward", false);
		bPoi = intent.getBooleanExtra("bPoi", false);
		bSelectAll = intent.getBooleanExtra("bSelectAll", false);
		// A location share goes through the forward path, with bPoi choosing the sending call
		// there.
		if (bPoi)
		{
			bForward = true;
		}
		content = intent.getStringExtra("content");
		mRid = intent.getLongExtra("rid", 0);
		ctype = intent.getIntExtra("ctype", 0);
		forwardBean = intent.getSerializableExtra("forwardText");
		bOnlySelectContacts = intent.getBooleanExtra("bOnlySelectContacts", false);
		bReturnContactList = intent.getBooleanExtra("bReturnContactList", false);
		intentList = (List<BaseContactBean>) intent.getSerializableExtra("list");
		bShareBoobuz = intent.getBooleanExtra("bShareBoobuz", false);
	}

	private void initData()
	{
		bitmapUtils = new BitmapUtils(this, Tools.getPhotoPath(mContext));
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// With bOnlySelectContacts groups are left out; the list is sorted before the main
				// thread gets it.
				if(bOnlySelectContacts)
				{
					allList = BaseContactUtil.getInstance().getAllContact();
				}else
				{
					allList = BaseContactUtil.getInstance().getAllContactAndGroup();
				}
				BaseContactUtil.getInstance().sortContact(allList);
				mHandler.sendEmptyMessage(GET_CONTACT);
			}
		}).start();
	}

	private void initListView()
	{
		// The default avatar for loading and for failed loads follows the day or night mode.
		if(DateUtils.isDayNight())
		{
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		}
		else
		{
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
		int digree = 8;
		// With 8 avatars per screen width, a 1080 px screen gives 135 px squares.
		itemWidth = Tools.getScreenWidth(this) / digree;
		selectList = new ArrayList<BaseContactBean>();
		if (intentList != null && intentList.size() != 0)
		{
			selectList.addAll(intentList);
		}

		// In share mode the adapter is built with false as its third argument, and a tap returns
		// that one contact at once.
		if (bShareBoobuz)
		{
			contactAdapter = new ImContactAdapter(allList, mContext, false, 0, 0);
		} else
		{
			contactAdapter = new ImContactAdapter(allList, mContext, true, 0, 0);
		}
		contactAdapter.setSelectList(selectList);
		contactAdapter.setSelectedList(selectedList);
		// When every loaded entry was passed in preselected, the checkbox is ticked with checkflag
		// set, so the listener leaves selectList untouched.
		if (bSelectAll && intentList != null && allList != null)
		{
			if (intentList.size() == allList.size())
			{
				checkflag = true;
				checkbox_select.setChecked(true);
			}
		}
		mListView.setAdapter(contactAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				BaseContactBean bean = (BaseContactBean) contactAdapter.getItem(position);
				// Letter header rows in the sorted list are not contacts and ignore taps.
				if (bean.isbLetter())
				{
					return;
				}
				if (bShareBoobuz)
				{
					Intent intent = new Intent();
					intent.putExtra("contact", bean);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				// Entries that are already chosen, such as existing members, cannot be toggled.
				if (selectedList != null && selectedList.contains(bean))
				{
					return;
				}
				StarCheckBox checkBox = (StarCheckBox) view.findViewById(com.synoria.worldlist.R.id.checkbox_select);
				String tag = null;
				if (bean.ctype.intValue() == 1)
				{
					tag = "contact" + bean.rid;
				} else if (bean.ctype.intValue() == 2 || bean.ctype.intValue() == 3)
				{
					tag = "group" + bean.rid;
				}
				// The row's checkbox state decides whether this tap removes or adds the entry; the
				// box is then flipped to match.
				if (checkBox != null && checkBox.isChecked())
				{
					selectList.remove(bean);
					deletePicById(tag);
				} else
				{
					selectList.add(bean);
					addPicById(bean, tag);
				}
				checkBox.toggle();
			}
		});
		searchList = new ArrayList<BaseContactBean>();
		searchAdapter = new ImSearchContactAdapter(searchList, this, true);
		searchAdapter.setSelectList(selectList);
		searchAdapter.setSelectedList(selectedList);
		searchLv.setAdapter(searchAdapter);
		searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A search tap toggles by membership in selectList, then clears the search and
				// goes back to the full list, whose adapter is refreshed so its checks match.
				BaseContactBean bean = searchList.get(position);
				if (bShareBoobuz)
				{
					Intent intent = new Intent();
					intent.putExtra("contact", bean);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				if (selectedList != null && selectedList.contains(bean))
				{
					return;
				}
				String tag = null;
				if (bean.ctype.intValue() == 1)
				{
					tag = "contact" + bean.rid;
				} else if (bean.ctype.intValue() == 2 || bean.ctype.intValue() == 3)
				{
					tag = "group" + bean.rid;
				}
				if (selectList.contains(bean))
				{
					selectList.remove(bean);
					deletePicById(tag);
				} else
				{
					selectList.add(bean);
					addPicById(bean, tag);
				}
				searchEt.getText().clear();
				searchLv.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				contactAdapter.notifyDataSetChanged();
			}
		});
		// Avatars for the preselected entries are added after selectList already holds them, so
		// the done button shows.
		if(intentList != null)
		{
			BaseContactBean bean;
			for (int i = 0, size = intentList.size(); i < size; i++)
			{
				bean = intentList.get(i);
				String tag = (bean.ctype.intValue() == 2 || bean.ctype.intValue() == 3 ? "group" : "contact") + bean.rid;
				addPicById(bean, tag);
			}
		}
	}

	/**
	 * Created on the main thread with the activity, so every message, including those from
	 * workers, is handled on the UI thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case CREATE_CODE:
				if (isDestroy)
					return;
				if (DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				Intent intent = new Intent();
				// In invite mode the picks go back to the caller; otherwise the chat of the new
				// group opens, using the id saved in mRid.
				if (bAddNewContact)
				{
					intent.putExtra("contacts", (Serializable) selectList);
					setResult(RESULT_OK, intent);
					finish();
				} else
				{
					intent.setClass(mContext, ImTabChatActivity.class);
					intent.putExtra("rid", mRid);
					intent.putExtra("ctype", 2);
					startActivity(intent);
					finish();
				}
				break;
			case CREATE_FAIL:
				if (isDestroy)
					return;
				if (DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				if (mContext == null)
				{
					return;
				}
				Tools.showToast(R.string.sSendFail);
				break;
			case GET_CONTACT:
				initListView();
				break;
			// FORWARD_SUCCESS and SHARE_SUCCESS are posted right after the sending thread starts,
			// not after it finishes, so the toast and finish do not wait for the sends.
			case FORWARD_SUCCESS:
				Tools.showToast(R.string.sChatForwardSuccess);
				finish();
				break;
			case SHARE_SUCCESS:
				Tools.showToast(R.string.sShareSuccess);
				finish();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btnBack)
		{
			JumpUtils.dealBackLogic(mContext);
			finish();
		} else if (id == R.id.send_btn)
		{
			JumpUtils.dealBackLogic(mContext);
			// The done button does nothing until at least one entry is picked.
			if (selectList == null || selectList.size() == 0)
			{
				return;
			}
			if (bReturnContactList)
			{
				Intent intent = new Intent();
				intent.putExtra("list", (Serializable) selectList);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			if (!bForward)
			{
				if(!bAddNewContact)
				{
					// A single pick outside invite mode opens a direct chat with that contact or
					// group instead of creating a group.
					if (selectList.size() == 1)
					{
						BaseContactBean bean = selectList.get(0);
						Intent intent = new Intent();
						intent.setClass(this, ImTabChatActivity.class);
						intent.putExtra("rid", bean.rid);
						intent.putExtra("ctype", bean.ctype);
						startActivity(intent);
						finish();
						return;
					}
				}
				// Two or more picks, or any pick in invite mode, go to createGroup.
				createGroup();
			} else
			{
				// Each pick gets its own send on a worker thread; for a location share an EventBus
				// event carrying "1" and the total pick count is posted after each send.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						BaseContactBean bean;
						for (int i = 0, size = selectList.size(); i < size; i++)
						{
							bean = selectList.get(i);
							if (bPoi)
							{
								BaseChatMsgBeanUtil.getInstance().sendSharePoiMsg(bean.rid, bean.ctype, content, 0L);
								EventBus.getDefault().post(new String [] {"1" , "" + selectList.size()});
							} else
							{
								BaseChatMsgBeanUtil.getInstance().forwardMsg(bean.rid, bean.ctype, forwardBean);
							}
						}
					}
				}).start();
				if(bPoi)
					mHandler.sendEmptyMessage(SHARE_SUCCESS);
				else
					mHandler.sendEmptyMessage(FORWARD_SUCCESS);
			}
		} else if (id == com.synoria.worldlist.R.id.bottom_layout)
		{
			// A tap on the bar clears checkflag so the listener acts on the flip it triggers.
			checkflag = false;
			if (checkbox_select.isChecked())
			{
				checkbox_select.setChecked(false);
			} else
			{
				checkbox_select.setChecked(true);
			}
		}
	}

	private void deletePicById(String Tag)
	{
		// Callers remove the bean from selectList first, so the size already counts the removal
		// and the done button hides when it reaches zero.
		if (selectList.size() == 0)
		{
			doneTv.setVisibility(View.INVISIBLE);
		} else
		{
			doneTv.setVisibility(View.VISIBLE);
		}

		total -- ;
		// The avatar is found by the same tag it was added with.
		View deleteView = containerLayout.findViewWithTag(Tag);
		containerLayout.removeView(deleteView);
		// Once anything is removed the selection is no longer complete, so select-all is unticked
		// quietly with checkflag set.
		if(bSelectAll)
		{
			checkflag = true;
			checkbox_select.setChecked(false);
		}
		mHorizontalScrollView.scrollTo(itemWidth * 6, 0);
	}

	@SuppressLint("NewApi")
	private void addPicById(final BaseContactBean bean, String Tag)
	{
		// Callers add the bean to selectList first, so a first pick shows the done button.
		if (selectList.size() == 0)
		{
			doneTv.setVisibility(View.INVISIBLE);
		} else
		{
			doneTv.setVisibility(View.VISIBLE);
		}
		total ++;
		View addView = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact_select_image, null);
		CircleImageView avatarImageView = (CircleImageView) addView.findViewById(com.synoria.worldlist.R.id.imageview_avatar);
		if(DateUtils.isDayNight())
			avatarImageView.setImageResource(R.drawable.login_nophoto);
		else
			avatarImageView.setImageResource(R.drawable.login_nophoto_night);
		// The default avatar is kept when the bean has no image address.
		if (!TextUtils.isEmpty(bean.image))
		{
			bitmapUtils.display(avatarImageView, bean.image);
		}
		// Tapping an avatar in the strip deselects its entry and refreshes both adapters so their
		// check marks follow.
		addView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectList.remove(bean);
				deletePicById(v.getTag().toString());
				contactAdapter.setSelectList(selectList);
				contactAdapter.notifyDataSetChanged();
				if (searchAdapter != null)
				{
					searchAdapter.setSelectList(selectList);
					searchAdapter.notifyDataSetChanged();
				}
			}
		});
		addView.setTag(Tag);
		containerLayout.addView(addView, new ViewGroup.LayoutParams(itemWidth, itemWidth));
		// The scroll to the end is delayed 5 ms so that it runs on a later message, after the
		// newly added avatar is measured into containerLayout's width.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				mHorizontalScrollView.scrollTo(containerLayout.getWidth(), 0);
			}
		}, 5);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		getWindow();
		Display disp = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		disp.getWidth();
		// The window is resized to the display height, then the letter index and the strip cap are
		// rebuilt for the new orientation and width.
		p.height = disp.getHeight();
		getWindow().setAttributes(p);
		mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		mHorizontalScrollView.setMaxWidth(Tools.getScreenWidth(mContext) * 3 / 4);
	}

}
