/*
 * Wraps the shared database from DbUtilDao.getDb() with read, write and delete calls for three
 * bean tables: SendSnapshotBean rows, matched by strTime or id, and PoiPhotosBean and PoiInfoBean
 * rows, matched by id. The methods that touch the database catch DbException, print the stack
 * trace and return null or nothing instead of throwing. A caller can see a failure only as a null
 * result, or not at all for the void methods. getLocalPhotoList reads every snapshot row and
 * flattens its comma-separated photo and video strings into one list of strings.
 */
package com.synoria.db;

import com.synoria.map.bean.PoiInfoBean;
import com.synoria.map.bean.PoiPhotosBean;
import com.synoria.map.bean.SendSnapshotBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SendServiceOperDB {  
      
    private SendServiceOperDB (){   
    }   
    public static SendServiceOperDB instance = null;   
    /**
     * Builds the instance on the first call and returns that same object afterwards. The null
     * check is repeated inside the class lock so that a caller who waited on the lock reuses the
     * object another caller built.
     */
    public static SendServiceOperDB getInstance() {   
        if (instance == null) {   
            synchronized (SendServiceOperDB.class) {   
              if (instance == null) {   
                  instance = new SendServiceOperDB();   
              }   
            }   
        }   
        return instance;   
    }

    /**
     * Static, unlike the other methods, so it needs no instance. Returns the first stored snapshot
     * whose strTime equals photo's. The result is null when nothing matches or the query fails,
     * and photo itself must not be null.
     */
    public static SendSnapshotBean getLastPhotoBean(SendSnapshotBean photo) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(SendSnapshotBean.class)
                    .where("strTime", "=", photo.getStrTime()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every stored snapshot, or null on a DbException, so callers must check for null
     * before iterating.
     */
    public  List<SendSnapshotBean> getAllPhotoBean(){
        try {
            return DbUtilDao.getDb().findAll(Selector.from(SendSnapshotBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void insert(SendSnapshotBean userInfo){
        try {
            // A failed save is printed and swallowed, so the caller cannot tell whether the row
            // was written.
            DbUtilDao.getDb().save(userInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deletePhotoBean(int id) {
        try {
            DbUtilDao.getDb().deleteById(SendSnapshotBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updatePhotoBean(SendSnapshotBean bean){
        try {
            // The trailing "status" argument limits the write to that one column. It is applied to
            // every row whose strTime equals bean's, and all other columns keep their stored
            // values.
            DbUtilDao.getDb().update(bean,WhereBuilder.b("strTime", "=", bean.getStrTime()),"status");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updatePhotoBeanPhoto(SendSnapshotBean userInfo){
        try {
            // With no column list, every mapped column of userInfo is written onto the row that
            // has its id.
            DbUtilDao.getDb().update(userInfo,WhereBuilder.b("id", "=", userInfo.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //---------------POI照片------------------
    public void getPoiPhotosById(int id) {
        try {
            // Removes the PoiPhotosBean row with this id and returns nothing, the same call that
            // deletePoiPhotosById makes.
            DbUtilDao.getDb().deleteById(PoiPhotosBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<PoiPhotosBean> getPoiPhotosList() {
        try {
            // Returns every PoiPhotosBean row, or null when the query fails.
            return DbUtilDao.getDb().findAll(Selector.from(PoiPhotosBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void insertPoiPhotos(PoiPhotosBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deletePoiPhotosById(int id) {
        try {
            DbUtilDao.getDb().deleteById(PoiPhotosBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //---------------POI信息------------------
    public void getPoiInfoById(int id) {
        try {
            // Removes the PoiInfoBean row with this id and returns nothing.
            DbUtilDao.getDb().deleteById(PoiInfoBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<PoiInfoBean> getPoiInfoList() {
        try {
            // Returns every PoiInfoBean row, or null when the query fails.
            return DbUtilDao.getDb().findAll(Selector.from(PoiInfoBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void insertPoiInfo(PoiInfoBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deletePoiInfoById(int id) {
    }

    //---------------获取本地缓存的图片列表------------------
    public List<String> getLocalPhotoList() {
        // This list is returned in every case, so the caller never gets null. If findAll throws,
        // it is returned empty.
        List<String> photoList = new ArrayList<>();
        try {
            List<SendSnapshotBean> snapList = DbUtilDao.getDb().findAll(SendSnapshotBean.class);
            // Skips both a null result and an empty result from findAll.
            if (null != snapList && snapList.size() > 0) {
                //遍历每个service
                for (int i = 0; i < snapList.size(); i++) {
                    SendSnapshotBean bean = snapList.get(i);

                    //遍历service中的图片
                    String sPhotos = bean.getsPhotosString();
                    if (null != sPhotos) {
                        // Photos are stored as one comma-separated string. For example,
                        // "a/cachePic/1.jpg,b/2.jpg" splits into two entries, and only the first,
                        // which contains cachePic, is kept.
                        String[] photos = sPhotos.split(",");

                        if (null != photos && photos.length > 0) {
                            for (int j = 0; j < photos.length; j++) {
                                if (photos[j].contains("cachePic"))
                                    photoList.add(photos[j]);
                            }
                        }
                    }

                    //遍历service中的视频
                    String sVideos = bean.getVideoThumString();
                    if (null != sVideos) {
                        // Video thumbnail entries are split on commas the same way and go through
                        // the test below before being added to the same list.
                        String[] videos = sVideos.split(",");

                        if (null != videos && videos.length > 0) {
                            for (int j = 0; j < videos.length; j++) {
                                if (videos[j].contains(" "))
                                    photoList.add(videos[j]);
                            }
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return photoList;
    }
}
