/*
 * Stores and queries the app's local records through the xUtils database returned by
 * shareDbUtilDao.getDb(), reached through a single lazily created instance. The records covered
 * are address and POI history, favorites, online batch favorites with their upload state, home and
 * company addresses, subway common records per map package, and saved user info. Each database
 * call catches DbException, prints it and falls back to an empty list, null, false or -1, so
 * callers never see the exception. Some history and favorite writes call HistoryLogic or
 * FavoriteLogic notifyChange afterwards, but only when the write returned without a DbException.
 * Online batch rows go through saveOnlineRecord to get a local id, then changeDbFavoriteState
 * records upload results, and getUnSyncFavorite returns the rows not yet synced.
 */
package com.synoria.db.shareSDDB;

import android.text.TextUtils;

import com.common.db.shareDb.shareDbUtilDao;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.UserSaveBean;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.CommonSubwayBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiHistoryRecordBean;
import com.synoria.map.logics.FavoriteLogic;
import com.synoria.map.logics.HistoryLogic;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *  所有数据库操作  都在这里
 * @see  采用xUtil框架,,,
 * */
public class OperSDDb {
	   /**
	    * Private so that every caller goes through getInstance and shares one object.
	    */
	   private OperSDDb(){
		   
	   }
	   /**
	    * Set once by getInstance and reused afterwards.
	    */
	   private static OperSDDb instance=null;
	   /**
	    * The outer null test skips locking once the instance exists; the inner test under the
	    * class lock stops two threads that both saw null from each creating one.
	    */
	   public static OperSDDb getInstance(){
		   if (instance==null) {
			   synchronized (OperSDDb.class) {
				   if (instance==null) {
					instance=new  OperSDDb();
				}
			}
		}
		return instance;
	   }
	   
	   
		/**
		 * 获取所有的历史记录
		 * @return
		 */
		public List<AdressHistoryRecordBean> getAllHistoryRecords(){
			List<AdressHistoryRecordBean> sha=null;
			try {
				// The true flag sorts recordTime in descending order, so the latest record comes
				// first; a DbException yields an empty list instead of null.
				sha = shareDbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class)
						.orderBy("recordTime",true)
						);
			} catch (DbException e) {
				e.printStackTrace();
				sha=new  ArrayList<AdressHistoryRecordBean>();

			}
			return sha;
		}
		
		/**
		 * 
		 * @param type 
			4 = Shopping
			3 = Catering
			6 = Transport
			5 = Lodging
		 * @return
		 */
		public List<AdressHistoryRecordBean> getHistoryRecordsByType(int type){
			
			   // Starts empty and is filled by at most one query, so any type other than 3, 4, 5
			   // or 6 returns an empty list.
			   List<AdressHistoryRecordBean> sha=new  LinkedList<AdressHistoryRecordBean>();

			  
				// Any exception is swallowed and the list is returned as it stands, which is empty
				// when the query failed.
				try {

				  if(type==4){
					  // Each branch matches m_poiRecommendedType against its own fixed code set
					  // with an "in" clause and keeps the recordTime descending order.
					  int whereGtType[]={15243,15005,15006,15007,15249};
			

				    sha.addAll(shareDbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class)
							.where("m_poiRecommendedType", "in", whereGtType)
							.orderBy("recordTime",true)
							));
				  
				  }else  if(type==3){
					  int whereGtType[]={15252,15244,15001,15002,15003,15004,15251};
			    sha.addAll(shareDbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class)
							.where("m_poiRecommendedType", "in", whereGtType)
							.orderBy("recordTime",true)
							));
				  }
				 
				  else if(type==6){
					
					  int whereGtType[]={15008,15009,15010,15246};
			    sha.addAll(shareDbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class)
							.where("m_poiRecommendedType", "in", whereGtType)
							.orderBy("recordTime",true)
							));
				  
				  }else if(type==5){
					  int whereGtType[]={15241,15242,15248,15245,15247,15250};

				    sha.addAll(shareDbUtilDao.getDb().findAll(Selector.from(AdressHistoryRecordBean.class)
							.where("m_poiRecommendedType", "in", whereGtType)
							.orderBy("recordTime",true)
							));
				  
				  }
				  
				

				} catch (Exception e) {
					
				}
				
				 return sha;
		}
		/**
		 * 存在的修改,不存在的存一下 
		 * @param adressBean
		 */
		public void  saveOrUpdateAdressHistory(AdressHistoryRecordBean adressBean){
			try {
				// A record is identified by server id, name, static lng/lat, pointx/pointy and
				// m_OrigPoitype, the last compared with getM_poiType(); the update below uses the
				// same seven conditions, so only the matched row is overwritten.
				AdressHistoryRecordBean duBean = shareDbUtilDao.getDb()
						.findFirst(Selector
								.from(AdressHistoryRecordBean.class)
								.where("m_lServerPoiId", "=", adressBean.getM_lServerPoiId())
								.and("m_sStaticName", "=", adressBean.getM_sStaticName())
								.and("m_nStaticLng", "=", adressBean.getM_nStaticLng())
								.and("m_nStaticLat", "=", adressBean.getM_nStaticLat())
								.and("pointx", "=", adressBean.getPointx())
								.and("pointy", "=", adressBean.getPointy())
								.and("m_OrigPoitype", "=", adressBean.getM_poiType())
								);
				if (duBean != null) {
					shareDbUtilDao.getDb().update(
							adressBean,
							WhereBuilder
									.b("m_lServerPoiId", "=",adressBean.getM_lServerPoiId())
									.and("m_sStaticName", "=", adressBean.getM_sStaticName())
									.and("m_nStaticLng", "=", adressBean.getM_nStaticLng())
									.and("m_nStaticLat", "=", adressBean.getM_nStaticLat())
									.and("pointx", "=", adressBean.getPointx())
									.and("pointy", "=", adressBean.getPointy())
									.and("m_OrigPoitype", "=", adressBean.getM_poiType())
									,
							(String) null);
				} else {
					shareDbUtilDao.getDb().save(adressBean);
				}
				// Runs after either the update or the insert; a DbException jumps to the catch and
				// skips it.
				HistoryLogic.getInstance().notifyChange(adressBean);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		public void updateHistoryRecord(AdressHistoryRecordBean adressBean){
			try {
				// Matches on ten columns, including item category, sponsor and recommended types;
				// when no row matches nothing is written and nothing is inserted, yet listeners
				// are still notified.
				shareDbUtilDao.getDb().update(
						adressBean,
						WhereBuilder
								.b("m_lServerPoiId", "=",adressBean.getM_lServerPoiId())
								.and("m_sStaticName", "=", adressBean.getM_sStaticName())
								.and("m_nStaticLng", "=", adressBean.getM_nStaticLng())
								.and("m_nStaticLat", "=", adressBean.getM_nStaticLat())
								.and("pointx", "=", adressBean.getPointx())
								.and("pointy", "=", adressBean.getPointy())
								.and("m_eItemCategory", "=", adressBean.getM_eItemCategory())
								.and("m_OrigPoitype", "=", adressBean.getM_poiType())
								.and("m_poiSponsorType", "=", adressBean.getM_poiSponsorType())
								.and("m_poiRecommendedType", "=", adressBean.getM_poiRecommendedType())
								,
						(String) null);
				HistoryLogic.getInstance().notifyChange(adressBean);
			} catch (DbException e) {
				e.printStackTrace();
			}

		}
		/**
		 * 保存地址历史记录
		 * @param adressList
		 */
		public void saveAdressHistoryRecord(List<AdressHistoryRecordBean> adressList){	
			try {
				// Inserts every bean as a new row, with no duplicate check and no change
				// notification.
				shareDbUtilDao.getDb().saveAll(adressList);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 删除一条历史地址记录
		 * @param adr
		 */
		public void deleteHistoryRecord(AdressHistoryRecordBean adr){
			try {
				// Deletes by primary key only, so adr must carry the id it was loaded with.
				shareDbUtilDao.getDb().deleteById(AdressHistoryRecordBean.class, adr.getId());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 根据收藏位置删除此记录
		 * @param name
		 * @param iy
		 * @param ix
		 */
		public void deleteHistoryRecord(String name, long iy, long ix) {
			try {
				// ix is compared with the longitude column and iy with the latitude column; only
				// the first matching row is removed even when several share name and coordinates.
				AdressHistoryRecordBean adr = shareDbUtilDao.getDb().findFirst(
						Selector.from(AdressHistoryRecordBean.class).
						where("m_sStaticName", "=",name).and("m_nStaticLng", "=",ix).and("m_nStaticLat", "=",iy)
						);
				if (adr!=null) {
					shareDbUtilDao.getDb().deleteById(AdressHistoryRecordBean.class, adr.getId());
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 删除所有的历史记录
		 */
		public void delAllHistoryRecord(){
			try {
				// Passes null to signal that the whole table was cleared rather than one record.
				shareDbUtilDao.getDb().deleteAll(AdressHistoryRecordBean.class);
				 //一定记住在删除完所有操作后进行通知
				HistoryLogic.getInstance().notifyChange(null);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		
		
		/**
		 * 存在的修改,不存在的存一下 
		 * @param adressBean
		 */
		public void  savePoi( PoiHistoryRecordBean adressBean){
			try {
				// nPoitype acts as the key, so saving a bean whose type is already stored
				// overwrites that row instead of adding a second one.
				PoiHistoryRecordBean poihr = shareDbUtilDao.getDb()
						.findFirst(Selector
								.from(PoiHistoryRecordBean.class)
								.where("nPoitype", "=", adressBean.getnPoitype())
								);
				   if (poihr != null) {
					  shareDbUtilDao.getDb().update(
							adressBean,
							WhereBuilder
							.b("nPoitype", "=",adressBean.getnPoitype()),
							(String) null);
				   } else {
					shareDbUtilDao.getDb().save(adressBean);
				   }

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 保存Poi历史记录
		 * @param adressBeanList
		 */
		public boolean savePoiHistoryRecord(List<PoiHistoryRecordBean> adressBeanList){	
			// Becomes true only when saveAll returns; a DbException leaves it false.
			boolean isSucceed = false;
			try {
				shareDbUtilDao.getDb().saveAll(adressBeanList);
				isSucceed = true;
			} catch (DbException e) {
				e.printStackTrace();
				isSucceed = false;
			}
			return isSucceed;
		}
		/**
		 * 判断是否有存入的历史记录
		 */
		public boolean isNullOfPoiHistory(){
			boolean isTrue = false;
			try {
				// Loads every row just to test for presence; false when the table is empty or the
				// query fails.
				List<PoiHistoryRecordBean> list = shareDbUtilDao.getDb().findAll(PoiHistoryRecordBean.class);
				if(list!=null && list.size()>0)
					isTrue = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
			return isTrue;
		}
		
		/**
		 * 查找全部的Poi历史记录
		 * @return
		 */
		public List<PoiHistoryRecordBean> findAllPoiHr(){	
			try {
				// Only a DbException falls through to the empty list below.
				return 	shareDbUtilDao.getDb().findAll(PoiHistoryRecordBean.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return  new ArrayList<PoiHistoryRecordBean>();
		}
		
		public void deleteHistoryRecord(PoiHistoryRecordBean adr){
			try {
				// Java picks this overload for a PoiHistoryRecordBean argument; it removes the row
				// by primary key.
				shareDbUtilDao.getDb().deleteById(PoiHistoryRecordBean.class, adr.getId());
								
			} catch (DbException e) {
				e.printStackTrace();
			}
		
		}
		
		
		
	   public void delFavorite(long id){
		   try {
			shareDbUtilDao.getDb().deleteById(FavoriteBean.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	   }
		/**
		 * 更新一条收藏
		 * @param favorite
		 */
		public void updateFavorite(FavoriteBean favorite,int id){
			try {
				// The row is chosen by the id argument, not by any id inside favorite, and
				// listeners are told only after the update returns.
				shareDbUtilDao.getDb().update(
						favorite, 
						WhereBuilder.b("id", "=", id)
						);
				FavoriteLogic.getInstance().notifyChange(favorite);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 清除在线缓存
		 * @param favorite
		 * @param id
		 */
		public void delOnlineFavorite(OnlineBatchFavoriteBean favorite,int id){
			try {
				shareDbUtilDao.getDb().delete(
						OnlineBatchFavoriteBean.class, 
						WhereBuilder.b("id", "=", id)
						);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 删除一条收藏
		 * @param poi
		 */
		public void delFavorite(InfoBarItem poi,Object poiType){	
			try {
				// A Long poiType is the server poi id, combined with the type fields and
				// pointx/pointy from poi; any other value must be a StaticPOIInfo matched by name
				// and lng/lat, or the cast throws a ClassCastException that the DbException
				// handler does not catch.
				if (poiType instanceof  Long) {
					long lServerPoiId= (Long)poiType;
					shareDbUtilDao.getDb().delete(
							FavoriteBean.class,
							WhereBuilder
									.b("m_lServerPoiId", "=", lServerPoiId)
									.and("m_OrigPoitype", "=", poi.m_OrigPoitype)					
									.and("m_poiSponsorType", "=", poi.m_poiSponsorType)
									.and("m_poiRecommendedType", "=", poi.m_poiRecommendedType)
									.and("pointx", "=", poi.m_fx)
									.and("pointy", "=", poi.m_fy)
									);
				}else{
					StaticPOIInfo onlineAddr=(StaticPOIInfo) poiType;
					shareDbUtilDao.getDb().delete(
							FavoriteBean.class,
							WhereBuilder
									.b("m_sStaticName", "=", onlineAddr.m_sStaticName)
									.and("m_nStaticLng", "=", onlineAddr.m_nStaticLng)
									.and("m_nStaticLat", "=", onlineAddr.m_nStaticLat)								
									);
				}
				// Listeners receive poiType itself, the Long or the StaticPOIInfo, not a
				// FavoriteBean.
				FavoriteLogic.getInstance().notifyChange(poiType);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 删除一条收藏
		 */
		public void delFavorite(FavoriteBean adressRecord){	
			try {
				shareDbUtilDao.getDb().delete(adressRecord);
				FavoriteLogic.getInstance().notifyChange(adressRecord);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		public void delAllFavorite(){
			try {
				// Drops the OnlineBatchFavoriteBean table itself instead of deleting rows;
				// FavoriteBean rows are not affected.
				shareDbUtilDao.getDb().dropTable(OnlineBatchFavoriteBean.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * @param isSearchByPoi 是否是通过Poi位置
		 * 重复坐标处理
		 * 根据id和状态来做判断
		 * */
		public  int getOnlineRecordId(OnlineBatchFavoriteBean favoriteBean,boolean isSearchByPoi,int requestState){
			// -1 stands for no usable record: no match, a DbException, or a match whose
			// uploadState is 2.
			int id=-1;
			
				try {
					OnlineBatchFavoriteBean	queryFavoriteBean=null;
					// With isSearchByPoi, poi types 801 and 802 match on mercator X/Y plus user
					// id, other types on static name and lng/lat without a user filter; otherwise
					// itemType and user id are used. Every query also requires favoriteType to
					// equal requestState.
					if(isSearchByPoi){
						
						if(favoriteBean.getPoiType()==801||favoriteBean.getPoiType()==802){
							queryFavoriteBean = shareDbUtilDao.getDb()
									.findFirst(Selector.from(OnlineBatchFavoriteBean.class)
											.where(WhereBuilder.b("mercatX", "=", favoriteBean.getMercatX())
													.and("mercatY", "=", favoriteBean.getMercatY())
													.and("userId", "=", favoriteBean.getUserId()))
											.and("favoriteType", "=", requestState));
						}else{
							
							queryFavoriteBean = shareDbUtilDao.getDb()
									.findFirst(Selector.from(OnlineBatchFavoriteBean.class)
											.where(WhereBuilder.b("poiStaticName", "=", favoriteBean.getPoiStaticName())
													.and("poiStaticLng", "=", favoriteBean.getPoiStaticLng())
													.and("poiStaticLat", "=", favoriteBean.getPoiStaticLat()))
											.and("favoriteType", "=", requestState));
						}
						
						
					}else{
						
						queryFavoriteBean = shareDbUtilDao.getDb()
								.findFirst(Selector.from(OnlineBatchFavoriteBean.class)
										.where(WhereBuilder.b("itemType", "=", favoriteBean.getPoiType())
												.and("userId", "=", favoriteBean.getUserId()))
										.and("favoriteType", "=", requestState));
					}
					if(queryFavoriteBean!=null){
						// Upload state 2 is submitted but sync failed, per
						// getOnlineFavoriteState's Javadoc; such a row gives -1, just as no row
						// does.
						if(queryFavoriteBean.getUploadState()==2){
							id=-1;
						}
						else{
							id=queryFavoriteBean.getId();
						}
					}
				
				} catch (DbException e) {
					e.printStackTrace();
				}
			return id;
		}
		public boolean isExistFavorite(InfoBarItem poi,Object poiType){
			
			FavoriteBean queryFavoriteBean = null;
			try {
				// Same Long / StaticPOIInfo split as delFavorite, but both branches also require
				// pointx/pointy and m_OrigPoitype to match poi; a poiType of any other class runs
				// no query and yields false.
				if (poiType instanceof Long) {
					long	lServerPoiId= (Long) poiType;
					queryFavoriteBean = shareDbUtilDao.getDb()
							.findFirst(Selector.from(FavoriteBean.class)
									.where(WhereBuilder.b("m_lServerPoiId", "=", lServerPoiId)
											.and("m_OrigPoitype", "=", poi.m_OrigPoitype))
									.and("pointx", "=", poi.m_fx)
									.and("pointy", "=", poi.m_fy));
				}else if(poiType instanceof StaticPOIInfo){
					StaticPOIInfo onlineBar=(StaticPOIInfo) poiType;
					queryFavoriteBean = shareDbUtilDao.getDb()
							.findFirst(Selector.from(FavoriteBean.class)
									.where(WhereBuilder.b("m_sStaticName", "=", onlineBar.m_sStaticName)
											.and("m_nStaticLng", "=", onlineBar.m_nStaticLng)
											.and("m_nStaticLat", "=", onlineBar.m_nStaticLat)
											.and("m_OrigPoitype", "=", poi.m_OrigPoitype))
									.and("pointx", "=", poi.m_fx)
									.and("pointy", "=", poi.m_fy));
				}
			
			} catch (DbException e) {
				e.printStackTrace();
				return false;
			}
			return queryFavoriteBean != null ? true : false;

		}
		/**
		 * 获取所有的收藏记录
		 * @return
		 */
		public List<FavoriteBean> findAllFavorite(){

			List<FavoriteBean> sha;
			try {
				// Latest first by recordTime; a DbException yields an empty list.
				sha = shareDbUtilDao.getDb().findAll(Selector.from(FavoriteBean.class)
						.orderBy("recordTime",true));
			} catch (DbException e) {
				e.printStackTrace();
				sha=new  ArrayList<FavoriteBean>();	

			}
			return sha;
		}
	
		/************************************常用地址管理**************************************/
		//type 1=home 2=company
		/**
		 * 添加一条常用地址
		 * @param record
		 */
		public void addCommUseAddr(CommUseAddrBean record){	
			// Inserts without checking type; changeCommUseAddr is the path that keeps one row per
			// type.
			try {
				shareDbUtilDao.getDb().save(record);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 通过类型(家庭还是公司)查询记录
		 * @param type
		 * @return
		 */
		public CommUseAddrBean getCommUserAddr(int type){
			try {
				// Returns null both when no row has this type and when the query throws.
				return shareDbUtilDao.getDb().findFirst(Selector.from(CommUseAddrBean.class).where("type", "=", type));
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}
		/**根据id更新一条地址记录
		 * @param record
		 * @param id
		 */
		public void updateCommUseAddr(CommUseAddrBean record,int id){	
			try {
				// The row is chosen by the id argument, so callers pass the stored row's id, as
				// changeCommUseAddr does.
				shareDbUtilDao.getDb().update(
						record, 
						WhereBuilder.b("id", "=", id),
						(String) null
						);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 删除一条常用地址
		 * @param CommUse
		 */
		public void delCommUseAddr(CommUseAddrBean CommUse){	
			try {
				// Deletes every row with CommUse's type, not only the row with CommUse's id.
				shareDbUtilDao.getDb().delete(
						CommUseAddrBean.class,
						WhereBuilder.b("type", "=", CommUse.getType())
				);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 删除一条常用地址,根据类型(家庭与公司 ，2 = business，1 = home)
		 * @param type
		 */
		public void delCommUseAddr(int type){	
			try {
				shareDbUtilDao.getDb().delete(
						CommUseAddrBean.class,
						WhereBuilder.b("type", "=",type)
				);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		public void changeCommUseAddr(CommUseAddrBean myHome, int type) {
			// Upsert keyed on type: for example, if type 1 is stored with id 7 this calls
			// updateCommUseAddr(myHome, 7), otherwise it inserts. A DbException in the lookup also
			// returns null, so a failed read leads to an insert.
			CommUseAddrBean originHome = getCommUserAddr(type);
			if(originHome == null) 
				addCommUseAddr(myHome);
			else
				updateCommUseAddr(myHome, originHome.getId());
		}
		
		/**
		 * 判断是否存在,    type 2 ，1
		 */
		public boolean isExistCommonSubway(int type,int mappackageId){
			CommonSubwayBean queryCommonSubway = null;
			try {
				// Subway records are keyed by type plus map package id, so each map package keeps
				// its own entries.
				queryCommonSubway= shareDbUtilDao.getDb().findFirst(Selector.from(CommonSubwayBean.class).
								where("type", "=", type).and("mapPackageId", "=", mappackageId));
			} catch (DbException e) {
				e.printStackTrace();
				return false;
			}
			return queryCommonSubway != null ? true : false;
		}
		
		/**
		 * 删除一条地铁home或company记录
		 */
		public void delSubwayHomeOrComp(int type,int mapId){	
			try {
				shareDbUtilDao.getDb().delete(CommonSubwayBean.class,
						WhereBuilder.b("type", "=", type).and("mapPackageId", "=", mapId));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 删除该地图包的所有地铁常用记录
		 */
		public void delAllSubwayFavByCityId(int mapId){	
			try {
				// Removes every type for the map package, unlike delSubwayHomeOrComp, which
				// removes one type.
				shareDbUtilDao.getDb().delete(CommonSubwayBean.class,
						WhereBuilder.b( "mapPackageId", "=", mapId));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		public CommonSubwayBean findCommonSubwayByType(int type,int mapId){
			try {
				return shareDbUtilDao.getDb().findFirst(Selector.from(CommonSubwayBean.class).
						where("type", "=", type).and("mapPackageId", "=", mapId));
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		/*********************************************用户记录操作**********************************************/
		public void saveUserBean(UserSaveBean userSaveBean){
			try {
				// Plain insert with no userId check; updateUserInfo instead goes through
				// saveOrUpdate.
				shareDbUtilDao.getDb().save(userSaveBean);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 根据id获得一条用户保存的信息
		 * @param userId
		 * @return
		 */
		public UserSaveBean getUserInfoById(long userId){
			UserSaveBean userSaveBean;
			try {
				// First row with this userId; null when none exists or on a DbException.
				userSaveBean = shareDbUtilDao.getDb().findFirst(Selector.from(UserSaveBean.class).where("userId", "=", userId));
				return userSaveBean;
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		public void updateUserInfo(UserSaveBean userSaveBean){
			try {
				// The library chooses insert or update from the bean's id, not from its userId.
				shareDbUtilDao.getDb().saveOrUpdate(userSaveBean);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 根据userid 删除用户记录
		 */
		public void delteUserInfoById(long userId){
			
			try {
				// Removes every row with this userId.
				shareDbUtilDao.getDb().delete(UserSaveBean.class, WhereBuilder.b("userId", "=", userId));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**删除全部用户记录
		 */
		public void deleteUserInfo() {
			try {
				// Empties the table but keeps it; clearUserSave below drops the table itself.
				shareDbUtilDao.getDb().deleteAll(UserSaveBean.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * 获取所有用户保存记录
		 * @return
		 */
		public List<UserSaveBean> getAllUserSaveBean(){
			
			try {
			return shareDbUtilDao.getDb().findAll(UserSaveBean.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return new  LinkedList<UserSaveBean>();
		
		}
	
		public void clearUserSave(){
			try {
				shareDbUtilDao.getDb().dropTable(UserSaveBean.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		public void deleteDbFilterbean(){
			
			try {
				shareDbUtilDao.getDb().deleteAll(DBFilterBean.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		
		/**存储服务的记录，在线+离线
		 * @param onlineBatchFavoriteBean 
		 * @return int newRecordId 保存记录的id***/
		public int saveOnlineRecord(OnlineBatchFavoriteBean onlineBatchFavoriteBean){
		
			// Stays -1 when the save or the id read-back fails.
			int newRecordId=-1;//保存新纪录ID
			try {
				
				//先查重
			 int requestState=  onlineBatchFavoriteBean.getFavoriteType();
			// Types 1 and 2 are single-slot: the first stored row of that type is overwritten and
			// its id reused. For example, saving type 2 while row 5 holds type 2 updates row 5 and
			// returns 5.
			if(requestState==2||requestState==1){
				 //只有一条记录
				OnlineBatchFavoriteBean queryItem =shareDbUtilDao.getDb().findFirst(Selector.from(OnlineBatchFavoriteBean.class)
						.where("favoriteType", "=", requestState));
				
				if(queryItem!=null){
					//更新
					shareDbUtilDao.getDb().update(
							onlineBatchFavoriteBean, 
							WhereBuilder.b("id", "=", queryItem.getId())
							);
					newRecordId=queryItem.getId();
				}else{
					// The new id is read back by createTime, so it identifies the new row only
					// while no other row has the same createTime.
					shareDbUtilDao.getDb().save(onlineBatchFavoriteBean);
					queryItem =shareDbUtilDao.getDb().findFirst(Selector.from(OnlineBatchFavoriteBean.class)
							.where("createTime", "=",onlineBatchFavoriteBean.getCreateTime()));
					if(queryItem!=null){
						newRecordId=queryItem.getId();
					}
				}
				
				
				
			
				
			}else{
				// Any other favoriteType always inserts a new row.
				shareDbUtilDao.getDb().save(onlineBatchFavoriteBean);
				OnlineBatchFavoriteBean queryItem =shareDbUtilDao.getDb().findFirst(Selector.from(OnlineBatchFavoriteBean.class)
						.where("createTime", "=",onlineBatchFavoriteBean.getCreateTime()));
				if(queryItem!=null){
					newRecordId=queryItem.getId();
				}
			}
				
				
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		
		
			return newRecordId;
			
		}
		
		
		/**
        * 返回此ID对应状态
        * @param  favoriteRequestId 批量收藏记录id
        * @return 0 未提交服务器
        *     1 已提交服务器 且同步成功
        *     2 已提交服务器 且同步失败
        * */
		public int getOnlineFavoriteState(int favoriteRequestId){
			// 0 when no row has this id or the lookup failed (that lookup returns an empty list on
			// error); otherwise it is the first row's uploadState.
			List<OnlineBatchFavoriteBean> queryFavoriteBeans=getBatchFavoriteFromId(favoriteRequestId);
			int state=0;
			if(queryFavoriteBeans!=null&&queryFavoriteBeans.size()>0){
			    for(int i=0;i<queryFavoriteBeans.size();i++){
			    	state=queryFavoriteBeans.get(0).getUploadState();
			    }
			}
			return state;
			
		}
		
		/**
		 *根据ID获取批量收藏的记录列表
		 * */
		public List<OnlineBatchFavoriteBean> getBatchFavoriteFromId(int id){
			 List<OnlineBatchFavoriteBean> myBatchFavoriteRecord=null;
			 try {
				 myBatchFavoriteRecord=shareDbUtilDao.getDb().findAll(Selector.from(OnlineBatchFavoriteBean.class)
						.where("id", "=", id));
					
				} catch (DbException e) {
					e.printStackTrace();
					 myBatchFavoriteRecord=new ArrayList<OnlineBatchFavoriteBean>();	
				}
			
			 return myBatchFavoriteRecord;
			
		}
		
		/**
		 *根据收藏返回的时间来找记录
		 * */
		public OnlineBatchFavoriteBean getBatchFavoriteByTime(long createTime){
			 OnlineBatchFavoriteBean myBatchFavoriteRecord=null;
			 try {
				 // With several rows sharing createTime only the first is returned; null when none
				 // exists or on failure.
				 myBatchFavoriteRecord=shareDbUtilDao.getDb().findFirst(Selector.from(OnlineBatchFavoriteBean.class)
						.where("createTime", "=", createTime));
				} catch (DbException e) {
					e.printStackTrace();
				}
			 return myBatchFavoriteRecord;
			
		}
		/**
		 * 根据本地id修改本地记录状态
		 * @param onlineBatchFavoriteBean
		 * @param isForceUpdateServerId 是否同时更新oid
		 */
		public void changeDbFavoriteState(OnlineBatchFavoriteBean onlineBatchFavoriteBean,boolean isForceUpdateServerId){	
			try {
				// The column names limit the update to uploadState, or to uploadState and oid, so
				// the stored row's other columns keep their values.
				if(isForceUpdateServerId){
					shareDbUtilDao.getDb().update(
							onlineBatchFavoriteBean, 
							WhereBuilder.b("id", "=", onlineBatchFavoriteBean.getId()),"uploadState","oid"
							);
				}else{
					shareDbUtilDao.getDb().update(
							onlineBatchFavoriteBean, 
							WhereBuilder.b("id", "=", onlineBatchFavoriteBean.getId()),"uploadState"
							);
				}
				
			} catch (DbException e) {
				e.printStackTrace();
			}
			 
		}
		
		/**根据服务器ID,删除记录,
		 * @param oid
		 * */
		public void delDbOnlineBatchFavorite(long oid){
			 
			 try {
				// Selects rows by oid, the server id, while delDbOnlineLocalBatchFavorite below
				// uses the local id.
				shareDbUtilDao.getDb().delete(OnlineBatchFavoriteBean.class, WhereBuilder.b("oid", "=", oid));
			} catch (DbException e) {
				e.printStackTrace();
			}
				
		}
		
		/**根据在线数据库ID,删除记录,
		 * @param id
		 * */
		public void delDbOnlineLocalBatchFavorite(int id){
			 
			 try {
				shareDbUtilDao.getDb().delete(OnlineBatchFavoriteBean.class, WhereBuilder.b("id", "=", id));
			} catch (DbException e) {
				e.printStackTrace();
			}
				
		}
		
		/**
		 更新记录
		 * @param onlineBatchFavoriteBean 需要更新的记录
		 * 
		 * */
		public void updateOnlineRecord(OnlineBatchFavoriteBean onlineBatchFavoriteBean ){
			
			 try {
				// Writes every column of the row whose id equals the bean's id.
				shareDbUtilDao.getDb().update(onlineBatchFavoriteBean, WhereBuilder.b("id", "=", onlineBatchFavoriteBean.getId()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			
			
		}
		
		/**
		 * 返回unUpload STATE  收藏记录
		 * @param  userId 当前用户ID
		 * @return List<OnlineBatchFavoriteBean>
		 * */
		public List<OnlineBatchFavoriteBean> getUnSyncFavorite(long userId){
			
			List<OnlineBatchFavoriteBean> myBatchFavoriteRecord=null;
			 try {
				 // uploadState other than 1 covers both not submitted (0) and failed (2), so
				 // failed uploads come back together with new ones.
				 myBatchFavoriteRecord=shareDbUtilDao.getDb().findAll(Selector.from(OnlineBatchFavoriteBean.class)
						.where("userId", "=", userId)
						.and("uploadState", "!=", 1));
					
				} catch (DbException e) {
					e.printStackTrace();
					 myBatchFavoriteRecord=new ArrayList<OnlineBatchFavoriteBean>();	
				}
			
			
			return myBatchFavoriteRecord;
		}
		
		/**
		 * 返回本地数据库用户的所有收藏记录
		 * @param  userId 当前用户ID
		 * @param  favoriteType 请求作标识, 为0时返回所有类型
		 * @return List<OnlineBatchFavoriteBean>
		 * */
		public List<OnlineBatchFavoriteBean> getAllFavoriteByUserId(long userId,int favoriteType){
			List<OnlineBatchFavoriteBean> myBatchFavoriteRecord=null;
			Selector selector;
			 try {
				 // favoriteType 0 drops the type condition and returns all of the user's rows.
				 if(favoriteType==0){
					 selector=Selector.from(OnlineBatchFavoriteBean.class)
									.where("userId", "=", userId);
					 
				 }else{
					 
					 selector=Selector.from(OnlineBatchFavoriteBean.class)
							 .where("userId", "=", userId)
								.and("favoriteType", "=", favoriteType);
				 }
				 
				 myBatchFavoriteRecord=shareDbUtilDao.getDb().findAll(selector);						
					
				} catch (DbException e) {
					e.printStackTrace();
					 myBatchFavoriteRecord=new ArrayList<OnlineBatchFavoriteBean>();	
				}
			
			
			return myBatchFavoriteRecord;
		}
		
		public List<FavoriteBean> searchFavoriteByKey(String key) {
			// key must be non-null because trim is called on it; a blank key returns an empty
			// list.
			if(TextUtils.isEmpty(key.trim()))
				return new ArrayList<FavoriteBean>();
			List<FavoriteBean> favorites = findAllFavorite();
			List<FavoriteBean> resuFavorite = new ArrayList<FavoriteBean>();
			if(favorites==null || favorites.size()==0){
				return resuFavorite;
			}
			// Walks from the oldest record to the newest. Prefix matches go to the front and plain
			// matches to the back. For "park" with favorites stored newest first as [Park Hotel,
			// City Park, Parkway], the result is [Park Hotel, Parkway, City Park].
			for (int i = favorites.size()-1; i >=0; i--) {
				FavoriteBean f = favorites.get(i);
				// Uses the user-edited place name when isModifyName is set, otherwise the simple
				// name; favorites whose chosen name is empty are skipped.
				boolean isModifyName=f.isModifyName();
				String sname="";
				if (isModifyName) {
					sname=f.getsPlaceName();
				}else{
					sname=f.getSimpleName();
				}

				if (TextUtils.isEmpty(sname)) {
					continue;
				}
				// Both sides are lowercased, so matching ignores case.
				if(sname.toLowerCase().contains(key.toLowerCase())){
					if (sname.toLowerCase().startsWith(key.toLowerCase())) {
						resuFavorite.add(0, f);
					}else{
						resuFavorite.add(f);
					}
				}
			}
			return resuFavorite;
		}
	
		public void addFavorite(FavoriteBean favorite){
			
		}
}
