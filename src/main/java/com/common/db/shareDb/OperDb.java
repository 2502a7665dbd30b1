/*
 * Wraps the database returned by CommonDbUtilDao.getDb() behind one lazily created instance. It
 * offers read, write and delete calls for address history, POI history, favorites, frequently used
 * addresses, subway entries per map package, saved user records and filter rows. Each method that
 * queries directly builds a Selector or WhereBuilder, runs it and catches the failure by printing
 * the stack trace, so callers get an empty list, null, false or nothing instead of an exception.
 * Some address-history writes and every favorite write then call HistoryLogic or FavoriteLogic
 * notifyChange, which is reached only when the database call succeeded.
 */
package com.common.db.shareDb;

import android.text.TextUtils;

import com.common.db.CommonDbUtilDao;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.map.bean.CommonSubwayBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.logics.FavoriteLogic;
import com.synoria.map.logics.HistoryLogic;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiHistoryRecordBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.UserSaveBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OperDb {

	/**
	 * Shared instance, created on the first getInstance call and kept afterwards.
	 */
	private static OperDb instance;

	private OperDb() {
	}

	/**
	 * Reads instance without locking and enters syncInit only while it is still null, so the lock
	 * is taken only around first use.
	 */
	public static OperDb getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	/**
	 * The second null check inside the synchronized method stops two threads that both saw null in
	 * getInstance from each creating an instance.
	 */
	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new OperDb();
		}
	}

	// *************地址历史记录 begin
	// ********************************************************

	/**
	 * 查询所有历史记录
	 */
	public List<AdressHistoryRecordBean> getAllHistoryRecords() {
		List<AdressHistoryRecordBean> list = null;
		try {
			// Sorted on recordTime with the library's descending flag set; a DbException turns the
			// result into an empty ArrayList.
			list = CommonDbUtilDao.getDb().findAll(
					Selector.from(AdressHistoryRecordBean.class).orderBy("recordTime", true));
			return list;
		} catch (DbException e) {
			e.printStackTrace();
			return new ArrayList<AdressHistoryRecordBean>();
		}
	}

	/**
	 * 根据类型获取单个类型历史记录<br>
	 * 输入参数:@param type<br>
	 * 按推荐类型筛选查询
	 */
	public List<AdressHistoryRecordBean> getHistoryRecordsByType(int type) {
		// Starts empty, so an unlisted type and any caught exception both return an empty,
		// non-null list.
		List<AdressHistoryRecordBean> list = new LinkedList<AdressHistoryRecordBean>();
		// 每种类型对应一组 m_poiRecommendedType 值,其他类型返回空列表
		try {
			// Types 3, 4, 5 and 6 each select a fixed set of m_poiRecommendedType codes through an
			// IN clause and sort like getAllHistoryRecords. For example, type 6 returns only rows
			// whose code is one of its four listed values; type 7 runs no query.
			if (type == 4) {
				int[] poiTypes = { 15243, 15005, 15006, 15007, 15249 };
				list.addAll(CommonDbUtilDao.getDb().findAll(
						Selector.from(AdressHistoryRecordBean.class)
								.where("m_poiRecommendedType", "in", poiTypes)
								.orderBy("recordTime", true)));

			} else if (type == 3) {
				int[] poiTypes = { 15252, 15244, 15001, 15002, 15003, 15004, 15251 };
				list.addAll(CommonDbUtilDao.getDb().findAll(
						Selector.from(AdressHistoryRecordBean.class)
								.where("m_poiRecommendedType", "in", poiTypes)
								.orderBy("recordTime", true)));

			} else if (type == 6) {
				int[] poiTypes = { 15008, 15009, 15010, 15246 };
				list.addAll(CommonDbUtilDao.getDb().findAll(
						Selector.from(AdressHistoryRecordBean.class)
								.where("m_poiRecommendedType", "in", poiTypes)
								.orderBy("recordTime", true)));

			} else if (type == 5) {
				int[] poiTypes = { 15241, 15242, 15248, 15245, 15247, 15250 };
				list.addAll(CommonDbUtilDao.getDb().findAll(
						Selector.from(AdressHistoryRecordBean.class)
								.where("m_poiRecommendedType", "in", poiTypes)
								.orderBy("recordTime", true)));

			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/** 插入或更新一条历史记录 */
	public void saveOrUpdateAdressHistory(AdressHistoryRecordBean bean) {
		try {
			// These seven values identify a history row, and the update below matches the same
			// seven so that it writes to the rows this lookup found.
			long lServerPoiId = bean.getM_lServerPoiId();
			String m_sStaticName = bean.getM_sStaticName();
			int m_nStaticLng = bean.getM_nStaticLng();
			int m_nStaticLat = bean.getM_nStaticLat();
			double pointx = bean.getPointx();
			double pointy = bean.getPointy();
			// The bean's m_poiType is compared with the m_OrigPoitype column, both in the lookup
			// and in the update.
			int mOrigPoitype = bean.getM_poiType();
			AdressHistoryRecordBean dbAdress = CommonDbUtilDao.getDb()
					.findFirst(
							Selector.from(AdressHistoryRecordBean.class)
									.where("m_lServerPoiId", "=",
											lServerPoiId)
									.and("m_sStaticName", "=",
											m_sStaticName)
									.and("m_nStaticLng", "=",
											m_nStaticLng)
									.and("m_nStaticLat", "=",
											m_nStaticLat)
									.and("pointx", "=", pointx)
									.and("pointy", "=", pointy)
									.and("m_OrigPoitype",
											"=", mOrigPoitype));
			// If a match is found, every column of the matching rows is overwritten from bean;
			// otherwise bean is inserted. Saving the same place twice with identical values
			// updates one row instead of adding a second.
			if (dbAdress != null) {
				// 更新相应的字段
				CommonDbUtilDao
						.getDb()
						.update(bean,
								WhereBuilder
										.b("m_lServerPoiId",
												"=",
												bean.getM_lServerPoiId())
										.and("m_sStaticName",
												"=",
												bean.getM_sStaticName())
										.and("m_nStaticLng",
												"=",
												bean.getM_nStaticLng())
										.and("m_nStaticLat",
												"=",
												bean.getM_nStaticLat())
										.and("pointx",
												"=",
												bean.getPointx())
										.and("pointy",
												"=",
												bean.getPointy())
										.and("m_OrigPoitype",
												"=",
												bean.getM_poiType()));
			} else {
				// 插入
				CommonDbUtilDao.getDb().save(bean);
			}

			// Skipped when the lookup or the write throws a DbException.
			HistoryLogic.getInstance().notifyChange(bean);

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 更新一个搜索记录 */
	public void updateHistoryRecord(AdressHistoryRecordBean bean) {
		try {
			// Matches ten columns, three more than saveOrUpdateAdressHistory (category, sponsor
			// type, recommended type). If no row agrees on all ten, nothing is updated, but
			// listeners are still notified.
			CommonDbUtilDao
					.getDb()
					.update(bean,
							WhereBuilder
									.b("m_lServerPoiId",
											"=",
											bean.getM_lServerPoiId())
									.and("m_sStaticName",
											"=",
											bean.getM_sStaticName())
									.and("m_nStaticLng",
											"=",
											bean.getM_nStaticLng())
									.and("m_nStaticLat",
											"=",
											bean.getM_nStaticLat())
									.and("pointx",
											"=",
											bean.getPointx())
									.and("pointy",
											"=",
											bean.getPointy())
									.and("m_eItemCategory",
											"=",
											bean.getM_eItemCategory())
									.and("m_OrigPoitype",
											"=",
											bean.getM_poiType())
									.and("m_poiSponsorType",
											"=",
											bean.getM_poiSponsorType())
									.and("m_poiRecommendedType",
											"=",
											bean.getM_poiRecommendedType()));
			HistoryLogic.getInstance().notifyChange(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	public void saveAdressHistoryRecord(List<AdressHistoryRecordBean> lists) {
		try {
			// Bulk insert with no duplicate check and no HistoryLogic notification.
			CommonDbUtilDao.getDb().saveAll(lists);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteHistoryRecord(AdressHistoryRecordBean bean) {

		try {
			// Deletes by the bean's id, so the bean must carry the id of a stored row; listeners
			// are not notified.
			CommonDbUtilDao.getDb().deleteById(AdressHistoryRecordBean.class, bean.getId());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有历史记录
	 */
	public void delAllHistoryRecord() {
		try {
			CommonDbUtilDao.getDb().deleteAll(AdressHistoryRecordBean.class);
			// Null tells listeners that the whole table was cleared, not a single bean.
			HistoryLogic.getInstance().notifyChange(null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// *************地址历史记录end
	// ********************************************************

	// poi历史
	public void savePoi(PoiHistoryRecordBean bean) {
		try {
			// nPoitype acts as the key, so inserts made through this method keep at most one row
			// per nPoitype value.
			PoiHistoryRecordBean dbAdress = CommonDbUtilDao
					.getDb()
					.findFirst(
							Selector.from(PoiHistoryRecordBean.class).where(
									"nPoitype", "=", bean.getnPoitype()));
			if (dbAdress != null) {
				// 更新相应的字段
				CommonDbUtilDao.getDb().update(bean,
						WhereBuilder.b("nPoitype", "=", bean.getnPoitype()));
			} else {
				// 插入
				CommonDbUtilDao.getDb().save(bean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean savePoiHistoryRecord(List<PoiHistoryRecordBean> lists) {
		try {
			// Reports a failed bulk insert as false instead of throwing.
			CommonDbUtilDao.getDb().saveAll(lists);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}

	}

	public boolean isNullOfPoiHistory() {

		try {
			List<PoiHistoryRecordBean> list = CommonDbUtilDao.getDb().findAll(
					PoiHistoryRecordBean.class);
			// True means at least one POI history row exists; a null or empty result and any
			// DbException both give false.
			if (list != null && list.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;

	}

	public List<PoiHistoryRecordBean> findAllPoiHr() {
		try {
			List<PoiHistoryRecordBean> l = CommonDbUtilDao.getDb().findAll(
					PoiHistoryRecordBean.class);
			// Returns the library's result unchanged; only a DbException becomes an empty list.
			return l;
		} catch (DbException e) {
			e.printStackTrace();
			return new ArrayList<PoiHistoryRecordBean>();
		}

	}

	public void deleteHistoryRecord(PoiHistoryRecordBean bean) {
		try {
			// Overload for POI history that removes by id, like the address-history version.
			CommonDbUtilDao.getDb().deleteById(PoiHistoryRecordBean.class, bean.getId());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// poi历史end

	public void saveFav(FavoriteBean fav) {
		try {
			// Inserts without looking for an existing favorite; isExistFavorite does that check
			// separately.
			CommonDbUtilDao.getDb().save(fav);
			FavoriteLogic.getInstance().notifyChange(fav);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 输入参数:@param favBeanId 收藏数据id<br>
	 * 更新收藏数据
	 */
	public void updateFavorite(FavoriteBean favBean, int favBeanId) {
		try {
			// The row is chosen by favBeanId, not by any id inside favBean, so the caller decides
			// which row receives favBean's values.
			CommonDbUtilDao.getDb().update(favBean, WhereBuilder.b("id", "=", favBeanId));
			FavoriteLogic.getInstance().notifyChange(favBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delFavorite(InfoBarItem itemBean, Object changeObj) {
		try {
			// A Long is treated as a server POI id and matched together with the item's type
			// fields and coordinates. Any other object is cast to StaticPOIInfo and matched by
			// name and static coordinates; an object of another type throws ClassCastException,
			// which this catch does not handle.
			if (changeObj instanceof Long) {
				long id = (Long) changeObj;
				CommonDbUtilDao
						.getDb()
						.delete(FavoriteBean.class,
								WhereBuilder
										.b("m_lServerPoiId", "=", id)
										.and("m_OrigPoitype", "=",
												itemBean.m_OrigPoitype)
										.and("m_poiSponsorType", "=",
												itemBean.m_poiSponsorType)
										.and("m_poiRecommendedType", "=",
												itemBean.m_poiRecommendedType)
										.and("pointx", "=", itemBean.m_fx)
										.and("pointy", "=",
												itemBean.m_fy));
			} else {
				StaticPOIInfo staticPOIInfo = (StaticPOIInfo) changeObj;
				CommonDbUtilDao
						.getDb()
						.delete(FavoriteBean.class,
								WhereBuilder
										.b("m_sStaticName", "=",
												staticPOIInfo.m_sStaticName)
										.and("m_nStaticLng", "=",
												staticPOIInfo.m_nStaticLng)
										.and("m_nStaticLat", "=",
												staticPOIInfo.m_nStaticLat));
			}

			// Listeners receive the same Long or StaticPOIInfo that selected the deleted rows.
			FavoriteLogic.getInstance().notifyChange(changeObj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delFavorite(FavoriteBean favBean) {
		try {
			CommonDbUtilDao.getDb().delete(favBean);
			FavoriteLogic.getInstance().notifyChange(favBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delAllFavorite() {
		try {
			CommonDbUtilDao.getDb().deleteAll(FavoriteBean.class);

			// Null signals that every favorite was removed.
			FavoriteLogic.getInstance().notifyChange(null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean isExistFavorite(InfoBarItem itemBean, Object obj) {
		FavoriteBean fbean = null;
		try {
			// The Long branch matches server id, m_OrigPoitype and the item's coordinates, without
			// the sponsor and recommended types that delFavorite also compares. The StaticPOIInfo
			// branch adds name and static coordinates. Any other obj runs no query and leaves
			// fbean null, which gives false.
			if (obj instanceof Long) {
				long id = (Long) obj;
				fbean = CommonDbUtilDao
						.getDb()
						.findFirst(
								Selector.from(FavoriteBean.class)
										.where(WhereBuilder
												.b("m_lServerPoiId", "=", id)
												.and("m_OrigPoitype", "=",
														itemBean.m_OrigPoitype))
										.and("pointx", "=", itemBean.m_fx)
										.and("pointy", "=", itemBean.m_fy));
			} else if (obj instanceof StaticPOIInfo) {
				StaticPOIInfo staticPOIInfo = (StaticPOIInfo) obj;
				fbean = CommonDbUtilDao
						.getDb()
						.findFirst(
								Selector.from(FavoriteBean.class)
										.where(WhereBuilder
												.b("m_sStaticName", "=",
														staticPOIInfo.m_sStaticName)
												.and("m_nStaticLng", "=",
														staticPOIInfo.m_nStaticLng)
												.and("m_nStaticLat", "=",
														staticPOIInfo.m_nStaticLat).and("m_OrigPoitype","=",itemBean.m_OrigPoitype))
										.and("pointx", "=", itemBean.m_fx)
										.and("pointy", "=", itemBean.m_fy));
			}
		} catch (DbException e) {
			e.printStackTrace();
			// A failed query reports the favorite as absent.
			return false;
		}
		return (fbean != null);
	}

	/**
	 * 返回所有收藏记录
	 */

	public List<FavoriteBean> findAllFavorite() {

		try {
			// Same recordTime ordering as getAllHistoryRecords; a DbException gives an empty list.
			List<FavoriteBean> l = CommonDbUtilDao.getDb().findAll(
					Selector.from(FavoriteBean.class).orderBy("recordTime", true));
			return l;
		} catch (DbException e) {
			e.printStackTrace();
			return new ArrayList<FavoriteBean>();
		}

	}

	// 常用地址
	public void addCommUseAddr(CommUseAddrBean bean) {

		try {
			// Plain insert; changeCommUseAddr is the path that reuses an existing row of the same
			// type.
			CommonDbUtilDao.getDb().save(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public CommUseAddrBean getCommUserAddr(int type) {

		CommUseAddrBean result = null;
		try {
			// First row of that type, or null when none exists or the query fails.
			result = CommonDbUtilDao.getDb().findFirst(
					Selector.from(CommUseAddrBean.class).where("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void updateCommUseAddr(CommUseAddrBean bean, int beanId) {

		try {
			// Overwrites the row whose id is beanId with bean's values.
			CommonDbUtilDao.getDb().update(bean, WhereBuilder.b("id", "=", beanId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delCommUseAddr(CommUseAddrBean bean) {

		try {
			// Removes every row that shares bean's type, not only the row with bean's id.
			CommonDbUtilDao.getDb().delete(CommUseAddrBean.class,
					WhereBuilder.b("type", "=", bean.getType()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delCommUseAddr(int type) {

		try {
			CommonDbUtilDao.getDb().delete(CommUseAddrBean.class, WhereBuilder.b("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void changeCommUseAddr(CommUseAddrBean bean, int type) {
		// Looks up by the type argument, not by bean's own type. For example, changeCommUseAddr(b,
		// 2) with an existing type-2 row whose id is 7 copies b into row 7; with no such row it
		// inserts b. A failed lookup also yields null and so leads to an insert.
		CommUseAddrBean u = getCommUserAddr(type);
		if (u == null) {
			addCommUseAddr(bean);

		} else {
			updateCommUseAddr(bean, u.getId());

		}
	}

	// 常用地址end

	/**
	 * 判断地铁是否存在
	 */
	public boolean isExistCommonSubway(int type, int mapPackageId) {

		try {
			CommonSubwayBean fbean = null;
			// A subway entry is identified by type together with mapPackageId.
			fbean = CommonDbUtilDao.getDb().findFirst(
					Selector.from(CommonSubwayBean.class).where("type", "=", type)
							.and("mapPackageId", "=", mapPackageId));

			if (fbean != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除当前城市下对应类型的收藏
	 */
	public void delSubwayHomeOrComp(int type, int mapPackageId) {
		try {

			// Removes all rows of this type within this map package only.
			CommonDbUtilDao
					.getDb()
					.delete(CommonSubwayBean.class,
							WhereBuilder.b("type", "=", type).and("mapPackageId", "=",
									mapPackageId));

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除对应城市下的所有收藏
	 */
	public void delAllSubwayFavByCityId(int mapPackageId) {
		try {
			// Removes every row for mapPackageId, whatever its type.
			CommonDbUtilDao.getDb().delete(CommonSubwayBean.class,
					WhereBuilder.b("mapPackageId", "=", mapPackageId));
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 根据类型和城市查询地铁收藏
	 */
	public CommonSubwayBean findCommonSubwayByType(int type,int mapPackageId) {
		try {
			CommonSubwayBean fbean = null;
			// Null when no row matches or the query fails.
			fbean = CommonDbUtilDao.getDb().findFirst(
					Selector.from(CommonSubwayBean.class).where("type", "=", type)
							.and("mapPackageId", "=", mapPackageId));
			return fbean;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 插入车主信息
	 */
	public void saveUserBean(UserSaveBean u) {
		try {

			CommonDbUtilDao.getDb().save(u);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据用户id获取指定车主信息
	 */
	public UserSaveBean getUserInfoById(long userId) {
		try {
			// First row with this userId, or null when none exists or the query fails.
			UserSaveBean userInfo = CommonDbUtilDao.getDb().findFirst(
					Selector.from(UserSaveBean.class).where("userId", "=", userId));
			return userInfo;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 更新车主信息
	 */
	public void updateUserInfo(UserSaveBean userSave) {
		try {
			// The library's saveOrUpdate chooses between insert and update for this bean.
			CommonDbUtilDao.getDb().saveOrUpdate(userSave);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据用户id删除车主信息
	 */
	public void delteUserInfoById(long userId) {
		try {
			CommonDbUtilDao.getDb().delete(UserSaveBean.class,
					WhereBuilder.b("userId", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有车主信息
	 */
	public void deleteUserInfo() {
		try {
			CommonDbUtilDao.getDb().deleteAll(UserSaveBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<UserSaveBean> getAllUserSaveBean() {
		try {
			// The empty LinkedList is produced only after a DbException.
			return CommonDbUtilDao.getDb().findAll(UserSaveBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return new LinkedList<UserSaveBean>();

	}

	public void clearUserSave() {
		try {
			// Drops the UserSaveBean table itself, unlike deleteUserInfo, which removes only its
			// rows.
			CommonDbUtilDao.getDb().dropTable(UserSaveBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteDbFilterbean() {
		try {
			CommonDbUtilDao.getDb().deleteAll(DBFilterBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 搜索收藏夹
	 */
	public List<FavoriteBean> searchFavoriteByKey(String text){
		// text must be non-null because trim is called on it; blank or whitespace-only text
		// returns an empty list without reading the database.
		if (TextUtils.isEmpty(text.trim())) {
			return new ArrayList<FavoriteBean>();
		}
		List<FavoriteBean> loadAllFav = findAllFavorite();
		List<FavoriteBean> favorites = new ArrayList<>();
		if (loadAllFav == null || loadAllFav.size() == 0){
			return favorites;
		}
		// Walks the favorites from last to first. A case-insensitive prefix match goes to the
		// front and any other substring match goes to the end. With [C "arcade", B "cab", A
		// "cafe"] and text "CA", A gives [A], B is a prefix so [B, A], and C only contains the
		// text so [B, A, C].
		for (int i = loadAllFav.size()-1;i >=0;i --) {
			FavoriteBean fav = loadAllFav.get(i);
			String strName = "";
			// A name the user modified replaces the default short name for matching.
			if(fav.isModifyName()){
				strName = fav.getsPlaceName();
			}else{
				strName = fav.getSimpleName();
			}
			if(strName.toLowerCase().contains(text.toLowerCase())){
				if(strName.toLowerCase().startsWith(text.toLowerCase())){
					favorites.add(0, fav);
				}else{
					favorites.add(fav);
				}
			}
		}
		
		return favorites;
		
	}

}
