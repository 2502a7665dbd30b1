package com.synoria.chat.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.synoria.chat.adapters.ExperienceListAdapter;
import com.synoria.chat.bean.ExperienceBean;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.chat.bean.ExperienceListener;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.OperDb;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The moments (experiences) list: those of the user and the user's contacts, or, after
 * showPersonalExp, those of one user. It shows what is stored, asks the server for newer ones and
 * stores them, and shows the list again whenever an experience is sent, deleted or loaded.
 */
public class ExperienceFragment extends Fragment {

	private static final int PAGE_SIZE = 20;

	private Activity mActivity;
	private ListView listView;
	private View emptyView;
	private ExperienceListAdapter adapter;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private long personalUserId;

	private final ExperienceListener experienceListener = new ExperienceListener() {
		@Override
		public void sendExperience(SendExperienceSuccessEvent event) {
			loadStored();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_experience, container, false);
		listView = (ListView) view.findViewById(R.id.experience_listview);
		emptyView = view.findViewById(R.id.experience_empty);
		adapter = new ExperienceListAdapter(new LinkedList<ExperienceInfo>(), mActivity, isPersonal(), "");
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		ExperienceLogic.getInstance().addExperienceListener(experienceListener);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadStored();
		loadOnline();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ExperienceLogic.getInstance().removeRecListener(experienceListener);
	}

	/**
	 * Shows only the experiences of the user userId. May be called before the fragment is shown.
	 */
	public void showPersonalExp(long userId) {
		personalUserId = userId;
		if (adapter != null) {
			adapter = new ExperienceListAdapter(new LinkedList<ExperienceInfo>(), mActivity, true, "");
			adapter.setListView(listView);
			listView.setAdapter(adapter);
			loadStored();
			loadOnline();
		}
	}

	private boolean isPersonal() {
		return personalUserId > 0;
	}

	/** The stored experiences, newest first, read off the main thread. */
	private void loadStored() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long me = SettingUtil.getInstance().getUserId();
				List<ExperienceSaveBean> saved = isPersonal()
						? OperDb.getInstance().getExperienceByUser(personalUserId)
						: OperDb.getInstance().getAllExperienceBean();
				final List<ExperienceInfo> infos = ExperienceUtils.saveExpBean2ExpInfo(saved, 0, false);
				for (ExperienceInfo info : infos) {
					info.setPersonalExp(isPersonal());
					info.setMineExp(info.getUserId() == me);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (adapter == null || !isAdded()) {
							return;
						}
						adapter.setData(infos);
						emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
					}
				});
			}
		}).start();
	}

	/**
	 * Asks the server for the experiences newer than the newest stored one (of the user, or of
	 * the user and the contacts) and stores them.
	 */
	private void loadOnline() {
		if (SettingUtil.getInstance().loginSuccess() <= 0 && !isPersonal()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long me = SettingUtil.getInstance().getUserId();
				final StringBuilder rosterIds = new StringBuilder();
				if (isPersonal()) {
					rosterIds.append(personalUserId);
				} else {
					rosterIds.append(me);
					List<ContactBean> contacts = ContactOperDb.getInstance().getAllContacts(me);
					if (contacts != null) {
						for (ContactBean contact : contacts) {
							rosterIds.append(',').append(contact.getUserId());
						}
					}
				}
				long newest = 0;
				List<ExperienceSaveBean> saved = isPersonal()
						? OperDb.getInstance().getExperienceByUser(personalUserId)
						: OperDb.getInstance().getAllExperienceBean();
				if (saved != null) {
					for (ExperienceSaveBean bean : saved) {
						newest = Math.max(newest, bean.getExpId());
					}
				}
				final long latestId = newest;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						requestOnline(rosterIds.toString(), latestId);
					}
				});
			}
		}).start();
	}

	private void requestOnline(String rosterIds, long latestId) {
		HttpServicesImp.getInstance().getExperience(rosterIds, 1, PAGE_SIZE, latestId,
				new HttpServicesImp.HttpRequestCallBack() {
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (TextUtils.isEmpty(result)) {
							return;
						}
						try {
							ExperienceBean online = ExperienceUtils.dealOnLineExpBean(new Gson().fromJson(result, ExperienceBean.class));
							List<ExperienceSaveBean> fresh = ExperienceUtils.expBean2ExpSaveBean(online);
							List<ExperienceSaveBean> toSave = new LinkedList<ExperienceSaveBean>();
							for (ExperienceSaveBean bean : fresh) {
								bean.setSendState(0);
								if (OperDb.getInstance().getExperienceById(bean.getExpId()) == null) {
									toSave.add(bean);
								}
							}
							if (!toSave.isEmpty()) {
								OperDb.getInstance().saveExperienceBeanList(toSave);
								loadStored();
							}
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
}
