/*
 * Sends requests to a remote service and hands each raw reply string back through a callback. Most
 * methods build a JSON request with ToJsonUtils, send it through CTopWnd.DirectSocketFunction with
 * a numeric selector on a new thread, and pass the result to a SendServiceCallBack. A null result
 * means failure. Methods that carry pictures first upload them through SendPhotoUtils, drop null
 * entries from the returned PhotoInfo list, and send only when every picture produced an entry;
 * after a non-null reply they delete the local files with Bimp.delSelectFile. Pending snapshots
 * live in SendServiceOperDB, and a status field there marks them as unsent or sending. Callbacks
 * run on whatever thread finished the work; only likeRecommendation posts its result to a Handler.
 */
package com.synoria.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SendItemWithPhotoBean;
import com.synoria.db.LikeOperDb;
import com.synoria.db.SendServiceOperDB;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiInfoBean;
import com.synoria.map.bean.PoiPhotosBean;
import com.synoria.map.bean.SPhotoTextBean;
import com.synoria.map.bean.SendSnapshotBean;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.SendPhotoUtils.SendPhotoCallback;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no fields, so all shared state sits in SendServiceOperDB, the bean
 * arguments and the lists that callers pass in.
 */
public class SendServiceUtils {
    /**
     * Uploads the chosen images, then registers the uploaded PhotoInfo list against the online POI
     * named by poiId and poiResourceType. The callback gets the reply and the uploaded infos. The
     * reply is null if any image failed to upload or if the socket call failed. data is read again
     * on the worker thread after the upload, so it must still hold the same images at that point.
     */
    public static void addOnlinePoiPhotos(
            ArrayList<ImageItem> data, 
            long    poiId,
            int poiResourceType,
            final SendServiceCallBack2 callBack) {
    	SendPhotoUtils.uploadPhotos(data, new SendPhotoCallback() {
			
			@Override
			public void success(final List<PhotoInfo> datas) {
				new Thread(){
					public void run() {
						// A failed upload shows up as a null entry. Removing the nulls lets the
						// size check catch any failure. For example, 3 images with one failure
						// leave 2 infos; 2 differs from 3, so the callback gets null plus the 2
						// infos that did upload.
						datas.removeAll(Collections.singleton(null));

						if(data.size() != datas.size()) {
							callBack.callback(null, datas);
						} else {
							// Every backslash is stripped from the serialized JSON, which turns
							// org.json's escaped slashes (\/) in URLs back into plain /.
							String strRequest = ToJsonUtils.getAddOnlinePOIPhotosJson(datas, poiId, poiResourceType, true, null).toString().replace("\\", "");
							String result = CTopWnd.DirectSocketFunction(6, strRequest);
							Debuglog.i("data", "---" + data.size());
							// The selected local files are removed only once the server has
							// answered. On a null reply they stay, so the same selection can be
							// sent again.
							if(result != null) {
								Bimp.delSelectFile(data);
							}
							callBack.callback(result, datas);
						}
					}
				}.start();
			}
		});
    	
    }
    
    /**
     * Follows the same upload-then-register flow as addOnlinePoiPhotos, but it names the POI by
     * name and integer coordinates instead of an id. It strips backslashes in the same way and
     * deletes local files only after a non-null reply.
     */
    public static void addOfflinePoiPhotos(
            final String poiName, 
            final int latitude,
            final int longitude,
            final ArrayList<ImageItem> photos,
            final SendServiceCallBack2 callBack) {
    	
    	SendPhotoUtils.uploadPhotos(photos, new SendPhotoCallback() {
			
			@Override
			public void success(final List<PhotoInfo> datas) {
				new Thread(){
					public void run() {
						datas.removeAll(Collections.singleton(null));
						if(photos.size() != datas.size()) {
							callBack.callback(null, datas);
						} else {
							
							String strRequest = ToJsonUtils.getAddOfflinePOIPhotosJson(datas, poiName, latitude, longitude).toString().replace("\\", "");
							String result = CTopWnd.DirectSocketFunction(24, strRequest);
							if(result != null) {
								Bimp.delSelectFile(photos);
							}
							callBack.callback(result, datas);
						}
					}
				}.start();
			}
		});
    }
    
    /**
     * Serializes the reply bean and sends it on a new thread. The raw reply, possibly null, goes
     * to the callback unchecked. sendRecReply calls this both with and without photos.
     */
    public static void sendRecReplyThread(final SPhotoTextBean bean, final SendServiceCallBack callBack) {
    	new Thread(new Runnable() {
            @Override
            public void run() {
            	String requestString = ToJsonUtils.sendReply2JsonString(bean).toString();
                Debuglog.d("Synoria", "requestString-->"+requestString);
                String directSockect = CTopWnd.DirectSocketFunction(17, requestString);
                Debuglog.d("Synoria", "directSockect-->"+directSockect);
                callBack.callback(directSockect);
         
            }
        }).start();
    }
    
    /**
     * If the bean lists no local photo paths, the reply is sent at once. Otherwise the
     * comma-separated paths (for example "a.jpg,b.jpg" gives two) are uploaded first, and the
     * reply goes out only if both come back. A failed upload reports null and sends nothing. This
     * method itself does not start a thread; the upload callback decides where the rest runs.
     */
    public static void sendRecReply(final SPhotoTextBean bean, final SendServiceCallBack callBack) {
		if (TextUtils.isEmpty(bean.sPhotosString)) {
			sendRecReplyThread(bean, callBack);
		} else {
			final String[] photos = bean.sPhotosString.split(",");
			if (photos == null) {
				callBack.callback(null);
			} else {
				SendPhotoUtils.uploadPhotos4(photos, new SendPhotoCallback() {

					@Override
					public void success(final List<PhotoInfo> datas) {
						Debuglog.i("info", "before--" + datas.size() + "," + photos.length);
						// The before and after logs show how many uploads failed. The count check
						// below compares against the number of paths split from the string.
						datas.removeAll(Collections.singleton(null));
						Debuglog.i("info", "after--" + datas.size() + "," + photos.length);
						if (photos.length != datas.size()) {
							callBack.callback(null);
						} else {
							// When uploadImageBeans is null, the uploaded infos are not attached,
							// but the reply is still sent.
							if (bean.uploadImageBeans != null) {
								bean.uploadImageBeans.addAll(datas);
							}
							sendRecReplyThread(bean, callBack);
						}
					}
				});
			}
		}
    }
    
    public static void addDBPoiPhotos(final PoiPhotosBean photosBean){
    }
    
    /**
     * Reads the queued POI photo records from SendServiceOperDB and passes each one, in list
     * order, to addDBPoiPhotos. It does nothing on a null or empty list. The class-level lock
     * stops two callers from walking the queue at the same time.
     */
    public static synchronized void addListDBPoiPhotos(){
    	List<PoiPhotosBean> photosBeans = SendServiceOperDB.getInstance().getPoiPhotosList();
		if (photosBeans == null || photosBeans.size() <= 0) {
			return;
		}
        
        for (int i = 0; i < photosBeans.size(); i++) {
        	addDBPoiPhotos(photosBeans.get(i));
        }
    }
    
     /**
      * Pages through an online POI's photos. startIndex and count go straight into the JSON, and
      * the reply is delivered from the worker thread.
      */
     public static void getOnlinePOIPhotoByPage(
    		 final long poiId,
    		 final int poiResourceType,
    		 final int startIndex,
    		 final int count,
    		 final SendServiceCallBack callBack) {
     	new Thread(){
 			@Override
 			public void run() {
 				super.run();
 				String requestString = ToJsonUtils.getOnlinePOIPhotosJson(poiId, poiResourceType, startIndex, count).toString();
 				String result = CTopWnd.DirectSocketFunction(8, requestString);
 				callBack.callback(result);
 			}
 		}.start();
     }
     
     /**
      * The offline version of paging: the POI is named by name and coordinates instead of an id.
      */
     public static void getOfflinePoiPhotoByPage(
    		 final String poiName, 
    		 final int latitude, 
    		 final int longitude,
    		 final int startIndex, 
    		 final int count, 
    		 final SendServiceCallBack callBack) {
     	new Thread(){
 			@Override
 			public void run() {
 				super.run();
 				String requestString = ToJsonUtils.getOfflinePoiPhotosJosn(poiName, latitude, longitude, startIndex, count).toString();
 				String result = CTopWnd.DirectSocketFunction(26, requestString);
 				callBack.callback(result);
 			}
 		}.start();
     }

     /**
      * Sends the new telephone, web and email values for an online POI. The JSON builder here
      * returns the request string directly.
      */
     public static void updateOnlinePOIGenInfor(
    		 final long poiId, 
    		 final int poiResouceType,
    		 final String tel, 
    		 final String web,
    		 final String email,
    		 final SendServiceCallBack callBack){
    	 new Thread() {
 			public void run() {
 				String requestString = ToJsonUtils.getUpdateOnlinePOIGenInforJson(poiId, poiResouceType,tel, web, email);
 				String result = CTopWnd.DirectSocketFunction(11, requestString);
 				callBack.callback(result);
 			}
 		}.start();
     }  
     
     /**
      * Sends the same three contact fields for an offline POI, which is named by name and
      * coordinates.
      */
     public static void updateOfflinePOIGenInfor(
    		 final String poiName, 
    		 final int latitude, 
    		 final int longitude, 
    		 final String tel,
    		 final String web,
    		 final String email,
    		 final SendServiceCallBack callBack){
    	 new Thread() {
    		 public void run() {
    			 String requestString = ToJsonUtils.getUpdateOfflinePOIGenInforJson(poiName, latitude, longitude, tel, web, email);
    			 String result = CTopWnd.DirectSocketFunction(29, requestString);
    			 callBack.callback(result);
    		 }
    	 }.start();
     } 
     
	/**
	 * Reuses the add-photos JSON builder with a null photo list and an empty trailing string, and
	 * sends it with selector 1. The reply goes to the callback from the worker thread.
	 */
	public static void allowOnlineUpdatePOI(Handler mHanlder,
			final long poiId, final int poiResourceType,final SendServiceCallBack callback) {
		new Thread() {
			public void run() {
				String strRequest = ToJsonUtils.getAddOnlinePOIPhotosJson(null, poiId, poiResourceType, true, "").toString();
				String result = CTopWnd.DirectSocketFunction(1, strRequest);
				callback.callback(result);

			}
		}.start();
	}
	
	/**
	 * The offline counterpart of the previous method: it builds the add-photos JSON with no photos
	 * and sends it with selector 27.
	 */
	public static void allowUpdateOfflinePoi(final String poiName, final int latitude, final int longitude, 
			final SendServiceCallBack callback){
		new Thread() {
			public void run() {
						String strRequest = ToJsonUtils.getAddOfflinePOIPhotosJson(null, poiName, latitude, longitude).toString();
						String result = CTopWnd.DirectSocketFunction(27, strRequest);
						callback.callback(result);
			}
	}.start();
 }
	
	/**
	 * Builds the same JSON as getOnlinePOIFullInfor; the two methods differ only in the selector
	 * passed to the socket call.
	 */
	public static void getOnlinePOIGenInfor(
			final long poiid,
			final int poiResourceType,
			final SendServiceCallBack callBack){
		new Thread(){
			public void run() {
				super.run();
				String requestString = ToJsonUtils.getOnlinePOIFullInforAndGeneJson(poiid, poiResourceType).toString();
				String result = CTopWnd.DirectSocketFunction(13, requestString);
				callBack.callback(result);
			};
		}.start();
	}
	
	/**
	 * Builds the same JSON as getOfflinePOIFullInfor and getOfflinePoiProduct, but sends it with
	 * its own selector.
	 */
	public static void getOfflinePoiGenInfo(
			final String poiName,
			final int latitude, 
			final int longitude,
			final SendServiceCallBack callBack){
		new Thread(){
			public void run() {
				super.run();
				String requestString = ToJsonUtils.getOfflinePoiFullInfoAndGeneJson(poiName, latitude, longitude).toString();
				String result = CTopWnd.DirectSocketFunction(33, requestString);
				callBack.callback(result);
			};
		}.start();
	}

	/**
	 * The serializer receives isOnLinePOI and the detail bean. The flag also picks the selector:
	 * 15 for online, 22 for offline. callBack may be null.
	 */
	public static void sendRecommendation(final SPhotoTextBean bean, 
			final boolean isOnLinePOI,final POIDetailInfoBean poiDetailInfoBean, final SendServiceCallBack callBack){
		new Thread(new Runnable() {

			public void run() {
                String requestString = ToJsonUtils.phototTextBean2JsonString(bean, isOnLinePOI, poiDetailInfoBean).toString();
                String result = null;
                if (isOnLinePOI) {
                    result = CTopWnd.DirectSocketFunction(15, requestString);
                } else {
                	result = CTopWnd.DirectSocketFunction(22, requestString);
                }
                if (callBack != null)
                	callBack.callback(result);
            }
        }).start();
	}
	
	/**
	 * With no images, sends content and summary with a null photo list straight away. Otherwise it
	 * uploads first and sends only when every image came back. datas must be non-null, because
	 * size() is called on it directly. callBack may be null on both paths.
	 */
	public static void updateOnlinePoiInfo(
			ArrayList<ImageItem> datas,
			final long  poiId,
			final int	poiResourType,
			final String content,
			final String summary,
			final SendServiceCallBack callBack
			){
		if (datas.size() == 0) {
			new Thread() {
				public void run() {
					String strRequest = ToJsonUtils.getUpdateOnlinePOIInforJson(null, poiId, poiResourType, content, summary,true, null).toString();
					String result = CTopWnd.DirectSocketFunction(2, strRequest);
					if (callBack != null)
						callBack.callback(result);
				}
			}.start();
		} else {
			SendPhotoUtils.uploadPhotos(datas, new SendPhotoCallback() {

				@Override
				public void success(final List<PhotoInfo> data) {
					new Thread() {
						public void run() {
							data.removeAll(Collections.singleton(null));
							if (datas.size() != data.size()) {
								if (callBack != null)
									callBack.callback(null);
							} else {
								String strRequest = ToJsonUtils.getUpdateOnlinePOIInforJson(data, poiId, poiResourType,content, summary,true, null).toString();
								String result = CTopWnd.DirectSocketFunction(2, strRequest);
								if (result != null) {
									Bimp.delSelectFile(datas);
								}
								if (callBack != null)
									callBack.callback(result);
							}

						}
					}.start();
				}
			});
		}
	}
	
	/**
	 * Mirrors updateOnlinePoiInfo for a POI named by name and coordinates, using selector 28 on
	 * both the image and no-image paths.
	 */
	public static void updateOfflinePoiInfo(
			ArrayList<ImageItem> datas,
			final String poiName,
			final int latitude,
			final int longitude,
			final String content,
			final String summary,
			final SendServiceCallBack callBack){
		if (datas.size() == 0) {
			new Thread() {
				@Override
				public void run() {
					String strRequest = ToJsonUtils.getUpdateOfflinePoiInfo(null, poiName, latitude, longitude,
							content, summary).toString();
					String result = CTopWnd.DirectSocketFunction(28, strRequest);
					if (callBack != null)
						callBack.callback(result);

				}
			}.start();
		} else {
			SendPhotoUtils.uploadPhotos(datas, new SendPhotoCallback() {

				@Override
				public void success(final List<PhotoInfo> data) {
					new Thread() {
						@Override
						public void run() {
							data.removeAll(Collections.singleton(null));
							if (datas.size() != data.size()) {
								if (callBack != null)
									callBack.callback(null);
							} else {
								String strRequest = ToJsonUtils.getUpdateOfflinePoiInfo(data, poiName, latitude,
										longitude, content, summary).toString();
								String result = CTopWnd.DirectSocketFunction(28, strRequest);
								if (result != null) {
									Bimp.delSelectFile(datas);
								}
								if (callBack != null)
									callBack.callback(result);
							}

						}
					}.start();
				}
			});
		}
	}
	
	public static void updateDBPoiInfo(final PoiInfoBean poiBean){
	}
	
	/**
	 * Walks the stored POI info records and passes each to updateDBPoiInfo, returning at once on a
	 * null or empty list. It is synchronized on the class so two calls never overlap.
	 */
	public synchronized static void updateDBPoiInfoList(){
		List<PoiInfoBean> list = SendServiceOperDB.getInstance().getPoiInfoList();
		if (list == null || list.size() <= 0) {
			return;
		}
		
		for (int i = 0; i < list.size(); i++) {
			updateDBPoiInfo(list.get(i));
		}
	}
	
	
	/**
	 * Fetches an online POI's full information with selector 4. The reply goes to callBack from
	 * the worker thread.
	 */
	public static void getOnlinePOIFullInfor(
			final long poiId, final int poiResouceType,
			final SendServiceCallBack callBack) {
		new Thread() {
			public void run() {
				super.run();
				String requestString = ToJsonUtils.getOnlinePOIFullInforAndGeneJson(poiId, poiResouceType).toString();
				String result = CTopWnd.DirectSocketFunction(4, requestString);
				callBack.callback(result);

			};
		}.start();
	}
	
	/**
	 * Builds the request inline with the keys poiId and poiResourceType. A JSONException is only
	 * logged, and the request is still sent with whatever was added.
	 */
	public static void getOnlinePoiProduct(final long poiId,
			final int poiResouceType, final SendServiceCallBack callback) {
		new Thread() {
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("poiId", poiId);
					jsonObject.put("poiResourceType", poiResouceType);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String result = CTopWnd.DirectSocketFunction(104, jsonObject.toString());
				callback.callback(result);
			};
		}.start();
	}
	
	/**
	 * Reuses the offline full-info JSON (name and coordinates) to ask for the POI's products.
	 */
	public static void getOfflinePoiProduct(final String poiName,
			final int lat, final int lon, final SendServiceCallBack callback) {
		new Thread() {
			public void run() {
				String result = CTopWnd.DirectSocketFunction(113, ToJsonUtils.getOfflinePoiFullInfoAndGeneJson(poiName, lat, lon).toString());
				callback.callback(result);
			};
		}.start();
	}
	
	/**
	 * Uploads the product's images, then sends the product together with the uploaded infos. The
	 * count check runs on the upload callback's thread; only the socket call gets a new thread.
	 * bean.getImages() must be non-null, since its size is read without a check.
	 */
	public static void addOfflinePoiProduct(final String poiName, final int lat, final int lon,
			final ProductInfoBean bean, final SendServiceCallBack callBack) {
		SendPhotoUtils.uploadPhotos(bean.getImages(), new SendPhotoCallback() {
			
			@Override
			public void success(final List<PhotoInfo> datas) {
				datas.removeAll(Collections.singleton(null));
				if(datas.size() != bean.getImages().size()) {
					callBack.callback(null);
				} else {
					new Thread() {
		                public void run() {
		                    String result = CTopWnd.DirectSocketFunction(110, ToJsonUtils.getAddOfflinePoiProductJson(poiName, lat, lon, bean, datas).toString());
		                    if(result != null) {
		                    	Bimp.delSelectFile(bean.getImages());
		                    }
		                    callBack.callback(result);
		                };
		            }.start();
				}
			}
		});
	}
	
	/**
	 * Starts one addOfflinePoiProduct per product, all running at once. Each result is stored in
	 * count, keyed by the bean. When count reaches the starting size, callBack fires once: null if
	 * any product failed, otherwise a two-space string that marks success. Each product that
	 * succeeded is removed from the caller's datas, so afterwards it holds only the failures. The
	 * loop walks the copy in beans because datas shrinks as callbacks arrive. With an empty list,
	 * or the same bean object listed twice, count never reaches size and callBack is never called.
	 */
	public static void addOfflinePoiProducts(final String poiName, final int lat, final int lon,
			final List<ProductInfoBean> datas, final SendServiceCallBack callBack) {
		final int size = datas.size();
		final Map<ProductInfoBean, String> count = new HashMap<ProductInfoBean, String>();
		final List<ProductInfoBean> beans = new ArrayList<ProductInfoBean>(datas);
		for (int i = 0; i < beans.size(); i++) {
			final ProductInfoBean bean = beans.get(i);
			addOfflinePoiProduct(poiName, lat, lon, bean, new SendServiceCallBack() {
				
				@Override
				public void callback(String result) {
					// Per-product callbacks arrive on different threads, so this lock guards both
					// the map and the removals from the caller's list.
					synchronized (count) {
						count.put(bean, result);
						if(result != null) {
							datas.remove(bean);
						}
						// For example, with 3 products whose results are "ok", null and "ok", the
						// third callback brings count to 3. containsValue(null) is then true, so
						// callBack gets null, and datas keeps only the product that failed.
						if(count.size() == size) {
							if(count.containsValue(null)) {
								callBack.callback(null);
							} else {
								callBack.callback("  ");
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Applies the same fan-out and count-based aggregation as addOfflinePoiProducts, deleting each
	 * product by its id. Deleted products leave the caller's list, and the two-space string again
	 * means all succeeded.
	 */
	public static void delOfflinePoiProducts(final String poiName, final int lat, final int lon,
			final List<ProductInfoBean> datas, final SendServiceCallBack callBack) {
		final int size = datas.size();
		final Map<ProductInfoBean, String> count = new HashMap<ProductInfoBean, String>();
		final List<ProductInfoBean> beans = new ArrayList<ProductInfoBean>(datas);
		for (int i = 0; i < beans.size(); i++) {
			final ProductInfoBean bean = beans.get(i);
			delOfflinePoiProduct(poiName, lat, lon, bean.getId(), new SendServiceCallBack() {
				
				@Override
				public void callback(String result) {
					synchronized (count) {
						count.put(bean, result);
						if(result != null) {
							datas.remove(bean);
						}
						if(count.size() == size) {
							if(count.containsValue(null)) {
								callBack.callback(null);
							} else {
								callBack.callback("  ");
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Deletes one offline POI product by id and hands the raw reply to callBack from the worker
	 * thread.
	 */
	public static void delOfflinePoiProduct(final String poiName, final int lat, final int lon,
			final long id, final SendServiceCallBack callBack) {
		new Thread() {
            public void run() {
                String result = CTopWnd.DirectSocketFunction(112, ToJsonUtils.getDeleteOfflinePOIProductJson(id, poiName, lat, lon).toString());
                callBack.callback(result);
            };
        }.start();
	}
	
	/**
	 * If the product has no images, sends it with an empty photo list and returns. Otherwise it
	 * uploads the images and sends only when all of them came back, then deletes the local files
	 * after a non-null reply.
	 */
	public static void updateOfflinePoiProduct(final String poiName, final int lat, 
			final int lon, final ProductInfoBean bean, final SendServiceCallBack callBack) {
		if(bean.getImages() == null || bean.getImages().size() == 0) {
			new Thread(){
	            public void run() {
	                super.run();
	                
	                // The {} makes an anonymous subclass of ArrayList; it behaves as an ordinary
	                // empty list.
	                String result = CTopWnd.DirectSocketFunction(111, ToJsonUtils.getUpdateOfflinePoiProductJson(poiName, lat, lon, bean, new ArrayList<PhotoInfo>() {
					}));
	                callBack.callback(result);
	            };
	        }.start();
	        return;
		} else {
			SendPhotoUtils.uploadPhotos(bean.getImages(), new SendPhotoCallback() {
	            @Override
	            public void success(final List<PhotoInfo> datas) {
	                datas.removeAll(Collections.singleton(null));
	                if(datas.size() != bean.getImages().size()) {
	                    callBack.callback(null);
	                } else {
	                    new Thread(){
	                        public void run() {
	                            super.run();
	                            String result = CTopWnd.DirectSocketFunction(111, ToJsonUtils.getUpdateOfflinePoiProductJson(poiName, lat, lon, bean, datas));
	                            if(result != null) {
	                                Bimp.delSelectFile(bean.getImages());
	                            }
	                            callBack.callback(result);
	                        };
	                    }.start();
	                }
	            }
			});
		}
			
	}
	
	/**
	 * Applies the same concurrent aggregation as addOfflinePoiProducts to updateOfflinePoiProduct.
	 * Products that succeed are removed from datas, and completion is signalled once, through null
	 * or the two-space string.
	 */
	public static void updateOfflinePoiProducts(String poiName, final int lat, final int lon, 
			final List<ProductInfoBean> datas, final SendServiceCallBack callBack) {
		final int size = datas.size();
		final Map<ProductInfoBean, String> count = new HashMap<ProductInfoBean, String>();
		final List<ProductInfoBean> beans = new ArrayList<ProductInfoBean>(datas);
		for (int i = 0; i < beans.size(); i++) {
			final ProductInfoBean bean = beans.get(i);
			updateOfflinePoiProduct(poiName, lat, lon, bean, new SendServiceCallBack() {
				
				@Override
				public void callback(String result) {
					synchronized (count) {
						count.put(bean, result);
						if(result != null) {
							datas.remove(bean);
						}
						if(count.size() == size) {
							if(count.containsValue(null)) {
								callBack.callback(null);
							} else {
								callBack.callback("  ");
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Fetches an offline POI's full information. The JSON it sends matches that of
	 * getOfflinePoiGenInfo and getOfflinePoiProduct.
	 */
	public static void getOfflinePOIFullInfor(
			final String poiName, final int latitude, final int longitude,
			final SendServiceCallBack callBack) {
		new Thread() {
			public void run() {
				super.run();
				String requestString = ToJsonUtils.getOfflinePoiFullInfoAndGeneJson(poiName, latitude, longitude).toString();
				String result = CTopWnd.DirectSocketFunction(30, requestString);
				callBack.callback(result);
			};
		}.start();
	}
	
	/**
	 * The (int) casts keep only the low 32 bits of poiId. When Constant.IsOnlinePOI accepts that
	 * value, the id is mapped through CTopWnd.GetOnLinePoiId before the JSON is built; otherwise
	 * the full long is sent.
	 */
	public static void likeClick(
			final long poiId,final int poiResourceType, 
			final SendServiceCallBack callBack){
		new Thread() {
			public void run() {
				super.run();
				String requestString = null;
				if (Constant.IsOnlinePOI((int)poiId)) {
                    int onLinePoiId = CTopWnd.GetOnLinePoiId((int)poiId);
                    requestString = ToJsonUtils.getLikeJson(onLinePoiId,poiResourceType).toString();
                } else {
                    requestString = ToJsonUtils.getLikeJson(poiId,poiResourceType).toString();
                }
				String result = CTopWnd.DirectSocketFunction(20, requestString);
				if (callBack != null)
					callBack.callback(result);
			}
		}.start();
	}
	
	/**
	 * The page size is fixed at 5 replies per request. pageNum is passed through unchanged.
	 */
	public static void loadMoreReply(final long commentId, final int pageNum,
			final SendServiceCallBack callBack) {
		new Thread() {
			public void run() {
				super.run();
				String requestString = ToJsonUtils.getFlushReplyJson(commentId, pageNum, 5).toString();
				String result = CTopWnd.DirectSocketFunction(18, requestString);
				if (callBack != null)
					callBack.callback(result);
			};
		}.start();
	}
	
	/**
	 * Acts only on items whose status is 0 and gives no callback. It sends the bean directly if
	 * there are no photo paths. Otherwise it uploads the paths and swaps them for the uploaded
	 * URLs, thumbnail URLs and ids before sending. If any upload fails, nothing is sent, and the
	 * item keeps status 1 both in memory and in the database.
	 */
	public static void sendOnlinePoi(final SendItemWithPhotoBean poiPhotoBean) {
        if (poiPhotoBean.status == 0) { //0: not sent yet
         poiPhotoBean.status = 1; //1: sending
         // The sending status is persisted before any network work, so a later pass that checks
         // for status 0 skips this item while it is in flight.
         SendServiceOperDB.getInstance().updatePhotoBean(poiPhotoBean);
         // Float.parseFloat throws on a null or non-numeric string. That would happen after the
         // status was already saved as 1.
         poiPhotoBean.fHeading = Float.parseFloat(poiPhotoBean.strHeading);
         poiPhotoBean.fx = Float.parseFloat(poiPhotoBean.strX);
         poiPhotoBean.fy = Float.parseFloat(poiPhotoBean.strY);
         if (TextUtils.isEmpty(poiPhotoBean.sPhotosString)) {
                  CTopWnd.SendItemWithPhoto(poiPhotoBean);
         } else {
                  // Splits the path string only when sPhotos is not already set, so an array the
                  // caller supplied takes precedence.
                  if (poiPhotoBean.sPhotos == null && poiPhotoBean.sPhotosString != null) {
                           poiPhotoBean.sPhotos = poiPhotoBean.sPhotosString.split(",");                   
                  }
                  if (poiPhotoBean.sPhotos != null) {
                	SendPhotoUtils.uploadPhotos4(poiPhotoBean.sPhotos, new SendPhotoCallback() {
          				
          				@Override
          				public void success(final List<PhotoInfo> datas) {
                                  datas.removeAll(Collections.singleton(null));
                                  // The arrays are rebuilt in upload order, so index i in sPhotos,
                                  // sPhotoThumbUrls and nPhotoLiveIds always describes the same
                                  // uploaded photo.
                                  if (datas.size() == poiPhotoBean.sPhotos.length) {
                           poiPhotoBean.sPhotos = new String[datas.size()];
                           poiPhotoBean.sPhotoThumbUrls = new String[datas.size()];
                           poiPhotoBean.nPhotoLiveIds = new long[datas.size()];
                           for (int i = 0; i < datas.size(); i++) {
                                    poiPhotoBean.sPhotos[i] = datas.get(i).getUrl();
                                    poiPhotoBean.sPhotoThumbUrls[i] = datas.get(i).getThumUrl();
                                    poiPhotoBean.nPhotoLiveIds[i] = datas.get(i).getPhotoId();
                           }
                           Log.i("info", "snapshot-->" + poiPhotoBean.id);
                           CTopWnd.SendItemWithPhoto(poiPhotoBean);
                           }
          				}
          			});

                  }
         }
}
}
	
	/**
	 * Handles only snapshots with status 0 and uses two different success tests. Without photos,
	 * the raw reply must equal "1". With photos, the reply is parsed as JSON and its "code" must
	 * be 1. On success it adds miles through MileRule, deletes the database row and, on the photo
	 * path, deletes the local files. When a socket reply is null or fails its test, the status is
	 * set back to 0 and saved, so the snapshot can be sent again. The no-photo path makes its
	 * socket call on the calling thread and blocks it.
	 */
	public static void sendOnlinePoi(final SendSnapshotBean snapshotBean, final SendServiceCallBack callBack) {
		if (snapshotBean.getStatus() == 0) { //0: not sent yet
			snapshotBean.setStatus(1);//1: sending
			SendServiceOperDB.getInstance().updatePhotoBean(snapshotBean);
			snapshotBean.setX(Float.parseFloat(snapshotBean.getxString()));
			snapshotBean.setY(Float.parseFloat(snapshotBean.getyString()));
			if (TextUtils.isEmpty(snapshotBean.getsPhotosString())) {
				String request = ToJsonUtils.getSendSnapshotJson(snapshotBean).toString();
				String result = CTopWnd.DirectSocketFunction(39, request);
				if (result != null && result.equals("1")) {
					MileRule.addMiles(4, 7, SynoriaApplication.getInstance());
					SendServiceOperDB.getInstance().deletePhotoBean(snapshotBean.getId());
					if (callBack != null) {
						callBack.callback(result);
					}
				} else {
					snapshotBean.setStatus(0);
					SendServiceOperDB.getInstance().updatePhotoBean(snapshotBean);
					if (callBack != null) {
						callBack.callback(null);
					}
				}
			} else {
				final String[] photos = snapshotBean.getsPhotosString().split(",");
				if (photos != null) {
					SendPhotoUtils.uploadPhotos4(photos, new SendPhotoCallback() {

						@Override
						public void success(final List<PhotoInfo> datas) {
							datas.removeAll(Collections.singleton(null));
							if (datas.size() != photos.length) {
								if (callBack != null) {
									callBack.callback(null);
								}
							} else {
								snapshotBean.setPhoto(datas);
								String request = ToJsonUtils.getSendSnapshotJson(snapshotBean).toString();
								String result = CTopWnd.DirectSocketFunction(39, request);
								if (result == null) {
									snapshotBean.setStatus(0);
									SendServiceOperDB.getInstance().updatePhotoBean(snapshotBean);
									if (callBack != null) {
										callBack.callback(null);
									}
								} else {
									int resultCode = 0;
									try {
										// If the reply is not JSON or has no "code", resultCode
										// stays 0 and the snapshot is treated as failed.
										resultCode = new JSONObject(result).getInt("code");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (resultCode == 1) {
										MileRule.addMiles(4, 7, SynoriaApplication.getInstance());
										SendServiceOperDB.getInstance().deletePhotoBean(snapshotBean.getId());
										// The local photo files named in the comma-separated path
										// string are deleted only after the server accepted the
										// snapshot.
										if (snapshotBean != null && snapshotBean.getsPhotosString() != null) {
											String[] photos = snapshotBean.getsPhotosString().split(",");
											if (!photos[0].equals("")) {
												for (int i = 0; i < photos.length; i++) {
													FileUtils.delFile(photos[i]);
												}
											}
										}
										if (callBack != null) {
											callBack.callback(result);
										}
									} else {
										snapshotBean.setStatus(0);
										SendServiceOperDB.getInstance().updatePhotoBean(snapshotBean);
										if (callBack != null) {
											callBack.callback(null);
										}
									}
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Tries every stored snapshot once, with no callback. sendOnlinePoi skips any whose status is
	 * not 0, and photo-less snapshots are sent on the calling thread.
	 */
	public static void sendDBOnlinePoi() {
        List<SendSnapshotBean> list = SendServiceOperDB.getInstance().getAllPhotoBean();
        if (list == null || list.size() <= 0) {
            return;
        }
        
        for (int i = 0; i < list.size(); i++) {
            sendOnlinePoi(list.get(i), null);
        }
    }
    
    /**
     * Sets any non-zero status (such as 1, sending) back to 0 and persists it, so sendOnlinePoi's
     * status check passes. Then, if Utils.isWifiOk reports Wi-Fi, it sends that snapshot. Wi-Fi is
     * checked once per item, so if it drops partway, the remaining snapshots are reset but not
     * sent.
     */
    public static void resetDBSnapShot(Context context) {
        List<SendSnapshotBean> list = SendServiceOperDB.getInstance().getAllPhotoBean();
        if (list == null || list.size() <= 0) {
            return;
        }
        
        for (int i = 0; i < list.size(); i++) {
        	SendSnapshotBean snapshotBean = list.get(i);
            if (snapshotBean.getStatus() != 0) {
            	snapshotBean.setStatus(0);
                SendServiceOperDB.getInstance().updatePhotoBean(snapshotBean);
            }
            if (Utils.isWifiOk(context)) {
                sendOnlinePoi(snapshotBean, null);
            }
        }
    }
    
    /**
     * Sends a like for a comment on a worker thread, then posts the UI update to mHandler so the
     * views change on that handler's thread. Only a reply whose JSON "code" is 1 changes anything.
     * A null reply, another code or malformed JSON leaves the views as they were and shows no
     * message.
     */
    public static void likeRecommendation(final Handler mHandler, 
			final TextView textView, final View correctView, 
			final ImageView likeImg, final long commentId){
		new Thread(){
			@Override
			public void run() {
				super.run();
				final String directSocketFunction = CTopWnd.DirectSocketFunction(21, ToJsonUtils.getRecLikeJson(commentId).toString());
				mHandler.post(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						if (directSocketFunction != null){
							try {
								int resultCode = new JSONObject(directSocketFunction).getInt("code");
								if (resultCode == 1) {
									Toast.makeText(SynoriaApplication.getInstance(), SynoriaApplication.getInstance().getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
									// The counter text must be a plain integer, for example "12",
									// which becomes "13". A non-numeric value makes parseInt throw
									// NumberFormatException, which the JSONException catch does
									// not handle.
									String text = textView.getText().toString();
									int num = Integer.parseInt(text);
									num = num + 1;
									textView.setText(""+num);
									// The like button is disabled in three ways, so it cannot be
									// tapped again: it is made unclickable, its background is
									// cleared and its listener is removed.
									correctView.setClickable(false);
									correctView.setBackgroundDrawable(null);
									correctView.setOnClickListener(null);
									likeImg.setSelected(true);
									// Records the like locally with commentId stored as the POI id
									// and a resource type of -1.
									LikeRecordBean likeRecordBean = new LikeRecordBean();
									likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
									likeRecordBean.setPoiId(commentId);
									likeRecordBean.setPoiResourceType(-1);
									LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}}.start();
	}
    
	/**
	 * Asks the server to remove the listed photos from an offline POI. No local files are touched,
	 * and the raw reply goes to callback.
	 */
	public static void delOfflinePoiPhotos(final List<PhotoInfo> photos,
			final String poiName, final int latitude, final int longitude,
			final SendServiceCallBack callback) {
		new Thread() {
			public void run() {
				String result = CTopWnd.DirectSocketFunction(25,
						ToJsonUtils.getDeleteOfflinePOIPhotosJSon(photos, poiName, latitude, longitude).toString());
				callback.callback(result);
			};
		}.start();
	}
    
	/**
	 * The online counterpart: it names the POI by id and resource type and leaves local files
	 * alone.
	 */
	public static void delOnlinePoiPhotos(final List<PhotoInfo> photos,
			final long poiId, final int poiResourceType,
			final SendServiceCallBack callback) {
		new Thread() {
			public void run() {
				String result = CTopWnd.DirectSocketFunction(7,
						ToJsonUtils.getDeleteOnlinePOIPhotosJSon(photos, poiId, poiResourceType).toString());
				callback.callback(result);
			};
		}.start();
	}
    
    /**
     * Submits an ownership claim for an offline POI, carrying the claimant's name, business
     * licence and licence postcode.
     */
    public static void amOfflinePOIOwner(
    		 final String poiName, 
    		 final int latitude, 
    		 final int longitude,
    		 final String name,
    		 final String businessLicense,
    		 final String businessLicensePostcode,
    		 final SendServiceCallBack callBack) {
     	new Thread(){
 			@Override
 			public void run() {
 				super.run();
 				String requestString = ToJsonUtils.getAmOfflinePOIOwnerJson(poiName, latitude, longitude, name, businessLicense, businessLicensePostcode).toString();
 				String result = CTopWnd.DirectSocketFunction(31, requestString);
 				callBack.callback(result);
 			}
 		}.start();
     }

	
	/**
	 * Queries footprints around the point (x, y) within range, capped at count results and
	 * filtered by optionType.
	 */
	public static void getFootprintAround(final float x, final float y, final int range, 
			final int count, final int optionType, final SendServiceCallBack callBack){
		new Thread(){
			@Override
			public void run() {
				String result = CTopWnd.DirectSocketFunction(38, ToJsonUtils.getFootprintAroundJson(x, y, range, count, optionType).toString());
				callBack.callback(result);
			}
		}.start();
	}
	
	/**
	 * Builds the JSON on the caller's thread and sends it on a new one. If a put throws, no thread
	 * is started and callBack is never called.
	 */
	public static void getFootprint(long userId, int optionType, final SendServiceCallBack callBack){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("optionType", optionType);
			
			new Thread(){
				public void run() {
					String result = CTopWnd.DirectSocketFunction(37, jsonObject.toString());
					callBack.callback(result);
				}
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives the raw reply string, or null when the request or an upload failed. The
	 * multi-product helpers pass a two-space string to mean that every item succeeded.
	 */
	public interface SendServiceCallBack{
		public void callback(String result);
	}
	
	/**
	 * Also receives the uploaded PhotoInfo list with nulls removed. The list is passed even when
	 * the result is null because some uploads failed.
	 */
	public interface SendServiceCallBack2{
		public void callback(String result, List<PhotoInfo> datas);
	}


}
