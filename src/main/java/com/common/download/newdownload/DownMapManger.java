/*
 * Keeps an in-memory map of map-download records keyed by download id, filled once from the
 * database, and answers queries that pick records by their string status code. getAllMap must run
 * first: until it does, allMapHashMap is null, so every query returns null or false and every
 * write is skipped. updatDatabase and updateDownloadMap queue their database writes on one worker
 * thread, so those writes run one at a time in the order submitted. saveDownMap and deleteMapDown
 * instead call the database on the caller's thread. A separate static list, downloadingQueue,
 * holds int ids, and removeId edits it by index.
 */
package com.common.download.newdownload;

import android.text.TextUtils;

import com.common.beans.NewMapDownBean;
import com.common.db.DownloadOperDb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 地图数据下载管理
 */
public class DownMapManger {
	/**
	 * Keys are the int download id widened to Long, so lookups and removals must pass a long. The
	 * field is public and stays null until getAllMap has run.
	 */
	public ConcurrentHashMap<Long, NewMapDownBean> allMapHashMap;
	/**
	 * volatile makes the fully built instance visible to other threads for the double-checked lock
	 * in getInstance.
	 */
	private static volatile DownMapManger instance;
	/**
	 * One worker thread means queued database updates never overlap and run in the order they were
	 * submitted.
	 */
	private ExecutorService singleThreadExecutor=Executors.newSingleThreadExecutor();
	private int startTime = 5000;
	private int fixedTime = 10000;

	/**正在下载id LinkedList对象，可通过索引修改链表*/
	public static List<Integer> downloadingQueue = new LinkedList<Integer>();

	private DownMapManger() {
	}

	public static DownMapManger getInstance() {
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both passed the outer check from each creating one.
		if (instance == null) {
			synchronized (DownMapManger.class) {
				if (instance == null) {
					instance = new DownMapManger();
				}
			}
		}
		return instance;
	}
	/**	更新数据库 */
	public void updatDatabase(){
		if(allMapHashMap==null){
			return;
		}
		// One database task is queued per non-null entry; each task holds a reference to the bean
		// object itself rather than a snapshot of its fields.
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			final  NewMapDownBean mapDownBean=entry.getValue();
			if(mapDownBean!=null){
				 singleThreadExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						DownloadOperDb.updateDownloadMap(mapDownBean);
					}
				});
				 
			}
		}
	}
	/**	获取所有地图 */
	public void getAllMap(){
		// Loads from the database only on the first call; later calls do nothing, even if the
		// table has changed since. The load runs on the caller's thread.
		if (allMapHashMap == null) {
			allMapHashMap=new ConcurrentHashMap<Long, NewMapDownBean>();
			List<NewMapDownBean> listDowning = DownloadOperDb.getInstance().findALLDownMap();
			if (listDowning != null && listDowning.size() > 0) {
				int size=listDowning.size();
				for(int i=0;i<size;i++){
					NewMapDownBean mapDownBean=listDowning.get(i);
					if(mapDownBean!=null){
						// The int id is widened to a long key; if the query returns two rows with
						// the same id, the later one replaces the earlier.
						long key=mapDownBean.getMapDownId();
							allMapHashMap.put(key, mapDownBean);
					}
					
				}
			}
		}
		
	}
	
	/**获取所有没有完成的任务（状态2、7、8）
	 * */
	public List<NewMapDownBean> findNotFinishMap(){
		// When the map is not loaded this returns null rather than an empty list, so callers must
		// check for null; the same holds for every list query below.
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();
		if(allMapHashMap==null){
			return null;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			 NewMapDownBean mapDownBean=entry.getValue();
			if (mapDownBean!=null) {
				String downId=mapDownBean.getDownType();
				// A null or empty status is skipped, and only exact string matches count, so a
				// status such as " 2" would not match.
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("2") 
							|| downId.equals("7") 
							|| downId.equals("8")) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
			}
		}
		return listDowning;
	}
	
	/**
	 * 找到所有等待下载的map
	 * */
	public List<NewMapDownBean> findAllWaitinigDownMap(){
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();
		if(allMapHashMap==null){
			return null;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			 NewMapDownBean mapDownBean=entry.getValue();
			if (mapDownBean!=null) {
				String downId=mapDownBean.getDownType();
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("3") 
							|| downId.equals("19")) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
			}
		}
		return listDowning;
	}
	
	
	/**找到所有处于下载状态并且是用户主动暂停的，
	 * 和被动暂停的下载（状态7、8、2、17、5）
	 * */
	public List<NewMapDownBean> allDownPausedMapDown(){
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();
		if(allMapHashMap==null){
			return null;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			 NewMapDownBean mapDownBean=entry.getValue();
			if (mapDownBean!=null) {
				String downId=mapDownBean.getDownType();
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("7") 
							|| downId.equals("8") 
							|| downId.equals("2") 
							|| downId.equals("17") 
							|| downId.equals("5")) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
				
			}
		}
		return listDowning;
	}

	/**找出所有正在升级和处于升级等待的地图（状态16、19、17、5）*/
	public List<NewMapDownBean> findAllUpdateMapDowning(){
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();

		if(allMapHashMap==null){
			return null;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			NewMapDownBean mapDownBean=entry.getValue();

			if (mapDownBean!=null) {
				String downId=mapDownBean.getDownType();
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("16")
							|| downId.equals("19")
							|| downId.equals("17")
							|| downId.equals("5")) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
			}
		}
		return listDowning;
	}
	/**找到第一个状态为1或16的地图*/
	public NewMapDownBean findFirstMapDowning(){
		if(allMapHashMap==null){
			return null;
		}
		// ConcurrentHashMap does not keep insertion order, so "first" means the first match the
		// iteration reaches, not the earliest added.
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			NewMapDownBean mapDownBean=entry.getValue();
			if(mapDownBean!=null){
				String downId=mapDownBean.getDownType();
				if(!TextUtils.isEmpty(downId)){
					if(downId.equals("1")||downId.equals("16")){
						return mapDownBean;
					}else{
						continue;
					}
				}else{
					continue;
				}
			}
		}
		return null;
	}
	
	/**找到所有正在下载地图（状态1、7、8、2、3）
	 * */
	public List<NewMapDownBean> findAllDowning(){
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();

		if(allMapHashMap==null){
			return null;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			NewMapDownBean mapDownBean=entry.getValue();

			if (mapDownBean!=null) {
				String downId=mapDownBean.getDownType();
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("1")
							|| downId.equals("7")
							||downId.equals("8") 
							||downId.equals("2") 
							|| downId.equals("3")) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
			}
		}
		return listDowning;
	}
	
	/**通过id 去找到对应的下载信息对象*/
	public NewMapDownBean findFirstBeanById(int id){
		if(allMapHashMap==null){
			return null;
		}
		// Scans the values instead of calling get, comparing the int id with each bean's id; the
		// result matches a get on the widened key whenever keys and bean ids agree.
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			NewMapDownBean mapDownBean=entry.getValue();
			if(mapDownBean!=null&&id==mapDownBean.getMapDownId()){
				return mapDownBean;
			}
		}
		return null;
	}
	
	/**通过id 更新地图下载数据库*/
	public void updateDownloadMap(final NewMapDownBean mapDownBean){
		// mapDownBean is read before the null check on the map, so a null argument throws even
		// when nothing is loaded.
		int  mapDownId=mapDownBean.getMapDownId();
		if(allMapHashMap==null){
			return;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			NewMapDownBean bean=entry.getValue();
			if(bean!=null&&mapDownId==bean.getMapDownId()){
				// The task writes the bean passed in, not the stored entry; it is queued only when
				// an entry with the same id exists, and the break limits it to one write.
				singleThreadExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						DownloadOperDb.updateDownloadMap(mapDownBean);
					}
				});
				break;
			}
		}
	}

	/**添加下载*/
	public void saveDownMap(NewMapDownBean mapDownBean){
		if(allMapHashMap==null){
			return;
		}
		// ConcurrentHashMap.contains tests values with equals, not keys, so a different bean with
		// an id already present still passes, replaces the entry and is saved again.
		if (!allMapHashMap.contains(mapDownBean)) {
			long key=mapDownBean.getMapDownId();
			allMapHashMap.put(key, mapDownBean);
			// The save runs on the caller's thread, outside the executor, so it may finish before
			// or after updates already queued there.
			DownloadOperDb.getInstance().saveDownMap(mapDownBean);
		}
	}
	/**删除地图下载*/
	public void deleteMapDown(long mapDownId){
		if(allMapHashMap==null){
			return;
		}
		// The long argument autoboxes to Long and so matches the keys; the database call gets the
		// id narrowed to int.
		allMapHashMap.remove(mapDownId);
		DownloadOperDb.deleteMapDown((int)mapDownId);
	}
	
	
	/**找出所有状态为17或5的升级地图*/
	public List<NewMapDownBean> findAllUpdateMapPause(){
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();

		if(allMapHashMap==null){
			return null;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			NewMapDownBean mapDownBean=entry.getValue();

			if (mapDownBean!=null) {
				String downId=mapDownBean.getDownType();
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("17")
							|| downId.equals("5")) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
			}
		}
		return listDowning;
	}
	/**找出所有状态为7或8的未完成地图
	 * */
	public List<NewMapDownBean> findNotFinishMapWithoutOperationPause(){
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();
		
		if(allMapHashMap==null){
			return null;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			NewMapDownBean mapDownBean=entry.getValue();
			
			if (mapDownBean!=null) {
				String downId=mapDownBean.getDownType();
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("7") 
							|| downId.equals("8") ) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
			}
		}
		return listDowning;
	}
	/**找出所有状态为17的升级地图
	 * */
	public List<NewMapDownBean> findAllUpdateWithOperationPause(){
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();
		
		if(allMapHashMap==null){
			return null;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			NewMapDownBean mapDownBean=entry.getValue();
			
			if (mapDownBean!=null) {
				String downId=mapDownBean.getDownType();
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("17")) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
			}
		}
		return listDowning;
	}
	
	/**	找到所有状态为1、3、16、19的地图*/
	public List<NewMapDownBean> findAllMap(){
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();
		
		if(allMapHashMap==null){
			return null;
		}
		for (Map.Entry<Long, NewMapDownBean> etry:allMapHashMap.entrySet()) {
			NewMapDownBean mapDownBean=etry.getValue();
			if(mapDownBean!=null){
				String downId=mapDownBean.getDownType();
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("1")
							|| downId.equals("3")
							|| downId.equals("16")
							|| downId.equals("19")) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
				
			}	
		}
		return listDowning;
	}
	public List<NewMapDownBean> findAllDownMap(){
		// Uses the same status set as findAllDownMapInt, which returns only the ids of these
		// beans.
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();
		if(allMapHashMap==null){
			return null;
		}
		Iterator<Map.Entry<Long, NewMapDownBean>> iterator=allMapHashMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, NewMapDownBean> entry=iterator.next();
			NewMapDownBean mapDownBean=entry.getValue();
			if(mapDownBean!=null){
				String downId=mapDownBean.getDownType();
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("19")
							|| downId.equals("17")
							|| downId.equals("5")
							|| downId.equals("16")
							|| downId.equals("4")) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
			}
		}
		return listDowning;
	}
	
	public List<Integer> findAllDownMapInt(){
		// First collects the matching beans, then copies their ids into an ArrayList in the same
		// order; if the map is not loaded it returns null rather than an empty list.
		List<NewMapDownBean> listDowning = new LinkedList<NewMapDownBean>();
		if(allMapHashMap==null){
			return null;
		}
		Iterator<Map.Entry<Long, NewMapDownBean>> iterator=allMapHashMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, NewMapDownBean> entry=iterator.next();
			NewMapDownBean mapDownBean=entry.getValue();
			if(mapDownBean!=null){
				String downId=mapDownBean.getDownType();
				if (!TextUtils.isEmpty(downId)) {
					if (downId.equals("19")
							|| downId.equals("17")
							|| downId.equals("5")
							|| downId.equals("16")
							|| downId.equals("4")) {
						listDowning.add(mapDownBean);
					}else {
						continue;
					}
				}else {
					continue;
				}
			}
		}
		List<Integer> ids=new ArrayList<Integer>();
		for(int i=0;i<listDowning.size();i++){
			ids.add(listDowning.get(i).getMapDownId());
		}
		return ids;
	}
	/**	移除下载的正在下载数据队列*/
	public void removeId(int id){
		// size is read once, but the loop ends right after the single removal, so the stale size
		// never reaches past the end. Only the first match goes: for [4, 7, 4], removeId(4) leaves
		// [7, 4].
		int size=downloadingQueue.size();
		for(int i=0;i<size;i++){
			int idInt=downloadingQueue.get(i);
			if(idInt==id){
				downloadingQueue.remove(i);
				break;
			}
		}
	}
	/**
	 * 是否在downidmap中
	 * */
	public boolean isDownloadInfoExist(int id){
		if(allMapHashMap==null){
			return false;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			NewMapDownBean mapDownBean=entry.getValue();
			if(mapDownBean!=null&&mapDownBean.getMapDownId()==id){
				return true;
			}
		}
		return false;
	}
	public boolean isBaseMapDownloaded(){
		if(allMapHashMap==null){
			return false;
		}
		for (Map.Entry<Long, NewMapDownBean> entry:allMapHashMap.entrySet()) {
			NewMapDownBean mapDownBean=entry.getValue();
			// Both conditions must hold on the same entry: id 9999 and status "4". Any other
			// status for id 9999 gives false.
			if(mapDownBean!=null&&(mapDownBean.getMapDownId()==9999 )&& "4".equals(mapDownBean.getDownType())){
				return true;
			}
		}
		return false;
	}
	
	
}
