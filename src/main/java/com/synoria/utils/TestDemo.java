/*
 * Exercises the app's storage, HTTP and JSON helpers by hand. Each method builds beans or literal
 * JSON and passes them to the OperDb, HttpReqOperDb or HttpServicesImp singletons, or to the
 * xUtils DbUtils from DbUtilDao.getDb(), then prints or logs what comes back. The methods share no
 * fields, but rows saved by one stay in the database for later reads. Where a method has a try
 * block, DbException or JSONException is caught and printed rather than failing the test. Under
 * the JUnit 3 runner behind AndroidTestCase, only the public no-argument methods whose names start
 * with "test" run automatically; the rest must be called directly.
 */
package com.synoria.utils;

import android.test.AndroidTestCase;

import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.DbUtilDao;
import com.synoria.db.HttpReqOperDb;
import com.synoria.db.OperDb;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.HttpReqCountBean;
import com.synoria.map.bean.PoiHistoryRecordBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDemo extends AndroidTestCase{
	
	public void add(){
		
		AdressHistoryRecordBean bena = new AdressHistoryRecordBean();				
		bena.setPointx(2.96f);
		bena.setPointy(2.94f);
		bena.setsImageName("simfff");
		bena.setsPlaceName("ssss");
	}
	
	public  void findAll(){
		// Reads every stored address record through the OperDb singleton and prints the list's
		// toString.
		List<AdressHistoryRecordBean> mList = OperDb.getInstance().getAllHistoryRecords();
		System.out.println(mList.toString());
	}
	
	public void saveList(){
		
		// Ten beans share the same coordinates and differ only by the loop index appended to their
		// names, e.g. i = 3 gives "simfff3" and "ssss3", so the saved rows can be told apart; the
		// whole list goes to OperDb in one call.
		List<AdressHistoryRecordBean> mList = new ArrayList<AdressHistoryRecordBean>();
		for (int i = 0; i < 10; i++) {
			AdressHistoryRecordBean bena = new AdressHistoryRecordBean();				
			bena.setPointx(2.96f);
			bena.setPointy(2.94f);
			bena.setsImageName("simfff"+i);
			bena.setsPlaceName("ssss"+i);
			mList.add(bena);
		}
		
		OperDb.getInstance().saveAdressHistoryRecord(mList);
	}
	
	public void del(){
		
		AdressHistoryRecordBean bena = new AdressHistoryRecordBean();				
		
		// Only the id, 12, is set; every other field keeps its default before the bean reaches
		// deleteHistoryRecord.
		bena.setId(12);
		OperDb.getInstance().deleteHistoryRecord(bena);
	}
	
	
	public void addPoi(){
		PoiHistoryRecordBean bean = new PoiHistoryRecordBean();
		bean.setnPoitype(4);
		bean.setRecordTime("2014-08-09");
		OperDb.getInstance().savePoi(bean);
		
	}
	
	public void savePoiList(){
		
		// Builds ten POI records whose type is i + 5, so types 5 through 14, and whose record-time
		// string ends in the index, then saves them as one list.
		List<PoiHistoryRecordBean> mList = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			PoiHistoryRecordBean  bena = new PoiHistoryRecordBean ();
			bena.setRecordTime("2014-12-"+i);
			bena.setnPoitype(i+5);
			mList.add(bena);
		}
		
		OperDb.getInstance().savePoiHistoryRecord(mList);
	}
	
	public void findAllPoi(){
		List<PoiHistoryRecordBean > list = OperDb.getInstance().findAllPoiHr();
		System.out.println(list);
	}
	
	public void testHttp(){
		
		
	}
	
	
	public void testsaveHis() throws DbException{
		AdressHistoryRecordBean bean = new AdressHistoryRecordBean();
		  bean.setM_OrigPoitype(2);
		  bean.setPointx(1.3f);
		  bean.setPointy(1.4f);
		  bean.setSimpleName("nihaoma");
		  bean.setsPlaceName("skdjksjdf");
	}
	
	public void findAllhis() throws DbException{
		AdressHistoryRecordBean bean = new AdressHistoryRecordBean();
		  bean.setM_OrigPoitype(2);
		  bean.setPointx(1.3f);
		  bean.setPointy(1.4f);
		  bean.setSimpleName("ddddddddddd");
		  bean.setsPlaceName("skdjksjdf");
		   
		  // saveOrUpdate from xUtils DbUtils writes the bean through the shared database handle,
		  // inserting it or updating an existing row with the same id.
		  DbUtilDao.getDb().saveOrUpdate(bean);
	}
	
	public void testSaveDetail(){
		List<TripDetailBean> mlist =new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			mlist.add(new TripDetailBean("jkjk"+i, "ll", 1.2f, 1.3f, 2, 1, 12, 4, "dddddd"+i, 99, "ffffff"+i));
		}
		
		try {
			DbUtils	db =DbUtilDao.getDb();
		// saveAll inserts the six beans, then findAll reads the whole TripDetailBean table, so the
		// printout also holds rows saved by earlier runs.
		db.saveAll(mlist);
		List<TripDetailBean> pp= db.findAll(TripDetailBean.class);
		System.out.println(pp.toString());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void register(){
		
		UserInfoBean bean = new UserInfoBean();
		// Sends a fixed user profile to signIn with null as the second argument, so no callback in
		// this method receives the response.
		bean.setMobile("100000000");
		bean.setGender(1);
		bean.setPassword ("test123");
		bean.setEmail("tester@mail.example");
		bean.setNickName("");
		HttpServicesImp.getInstance().signIn(bean, null);
	}
	
	public void login(){
		
		// Posts an order comment with three fixed ids, the value 4 and a text; both callbacks log
		// under the same "onsuccess" tag, so failures appear under that tag too.
		HttpServicesImp.getInstance().orderComment(15L, 19L, 1L, 4, "服务态度好上课打瞌睡了", new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				Debuglog.i("onsuccess",result);
				
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				Debuglog.i("onsuccess",result);
				
			}
		});
	}
	
	
	public void testOrder(){
		OrderBean ordeBean= new OrderBean();
		 ordeBean.setState(2);
		 ordeBean.setDepAdd("北京");
		 ordeBean.setDesAdd("南京");
		try {
			DbUtilDao.getDb().save(ordeBean);
			DbUtilDao.getDb().findAll(OrderBean.class);
			ordeBean.setDepAdd("西直门");
			ordeBean.setDesAdd("东直门");
		// update writes only the depAdd and desAdd columns, on every row whose state equals this
		// order's state, 2, so all saved orders with state 2 get the new addresses, not just this
		// one.
		DbUtilDao.getDb().update(ordeBean, WhereBuilder.b("state","=",ordeBean.getState()), "depAdd","desAdd");
		List<OrderBean> list1 = DbUtilDao.getDb().findAll(OrderBean.class);
		System.out.println(list1);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	public void testNoti(){
		
		for (int i = 0; i < 100; i++) {
			
			GPSDataDef gpsData =new GPSDataDef();
			 gpsData.setMapName("com.synoria");
			 OperDb.getInstance().saveGpsData(gpsData);
		}
	}
	
	public void testHttpCOunt(){
		try {
			 // findFirst returns the first GPSDataDef row, or null on an empty table, hence the
			 // null check before its time is formatted.
			 GPSDataDef data =DbUtilDao.getDb().findFirst(Selector.from(GPSDataDef.class));
			 if (data != null) {
			 String t=DateUtils.longToStr(data.GetTime(), "yyyy-MM-dd");
			System.out.println(t);
			 }
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Called with an empty string after the try block, even when the lookup above failed.
		OperDb.getInstance().getGPSDataDef("");
	}
	
	
	public void testJson(){
		
		String jsonStr= "{\"code\":1,\"products\":[{\"category\":\"\",\"currency\":1,\"description\":\"jvjvj\",\"id\":10,\"keyWords\":\"jcjvjvmvj\",\"likeNum\":0,\"orderNum\":0,\"photos\":[{\"thumUrl\":\"http://192.168.16.234:6001/2015-11/20151113052507276818_thum.jpg\",\"photoId\":1543,\"url\":\"http://192.168.16.234:6001/2015-11/20151113052507276818.jpg\"}],\"poiId\":91,\"poiResourceType\":3,\"productName\":\"vjgjvjvnvj\",\"rank\":0,\"sailed\":0,\"url\":\"hcnvmvnv\",\"productDetails\":\"[ProductDetail [id=1, size_desc=hcjcjc, price=568909.0, count=7]]\"}]}";
		try {
			JSONArray jsonArray = new JSONObject(jsonStr).optJSONArray("products");
			String s = jsonArray.toString();
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the List<Object> generic type at runtime;
			// Gson turns each product object into a map and keeps productDetails as a string
			// because it is quoted in the source.
			Type  listType = new TypeToken<List<Object>>(){}.getType();
			List<Object>list= gson.fromJson(s, listType);
			
			System.out.println(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	
	public void text(){
		
		String json ="{\"boobuzListId\":[{\"id\":112},{\"id\":110}],\"code\":\"00\"}";
		try {
			JSONArray jsonArr = new JSONObject(json).optJSONArray("boobuzListId");
			// The length check keeps the builder non-empty, so trimming its last character below
			// cannot go out of range.
			if (jsonArr !=null && jsonArr.length() >0) {
				int len = jsonArr.length();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonArr.optJSONObject(i);
					// Each id is followed by ';', e.g. ids 112 and 110 build "112;110;", which the
					// trim turns into "112;110"; optLong yields 0 for an element without an id.
					sb.append(obj.optLong("id") +";");
				}
				
			// drop the trailing separator
			String boobuzIds = sb.substring(0, sb.toString().length()-1);
			
			HttpServicesImp.getInstance().getBoobuzInforList(boobuzIds, new HttpServicesImp.HttpRequestCallBack() {
				
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					System.out.println(result);
					
				}
				
				@Override
				public void onFailure(HttpException exception, String result) {
					System.out.println(result);
					
				}
			});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void delRe(){
	// The table is cleared first, so the list read right after shows what remains after the
	// delete.
	HttpReqOperDb.getInstance().delReqCountTab();
	List<HttpReqCountBean> mlist =HttpReqOperDb.getInstance().getAllHttpReqCount(); 
	System.out.println(mlist.toString());
	}
	
	public<T> void jsonTest(){
		
		try {
			String s = "{\"code\":1,\"infor\":[{\"x\":null,\"y\":null,\"name\":null,\"summary\":\"yyy\",\"content\":\"thought\",\"readNum\":null,\"checkInNum\":null,\"talkNum\":null,\"likeNum\":null,\"photo\":{\"photoId\":844,\"url\":\"http://192.168.16.234:6001/2015-12/20151226091514922379.jpg\",\"thumUrl\":\"http://192.168.16.234:6001/2015-12/20151226091514922379_thum.jpg\"}}]}";
			// optJSONArray returns null if the key is absent; the literal holds one element under
			// "infor", so the loop runs once.
			JSONArray jsonArray = new JSONObject(s).optJSONArray("infor");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	
	public void findChat(){
		try {
			List<ChatSessionBean> mlist =DbUtilDao.getDb().findAll(ChatSessionBean.class);
			System.out.println(mlist);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
		
	public void testExpr(){
		String ss = "{\"lastName\": null,\"model\": null,\"taxiLicensePostcode\": null,\"countryCode\": \"+86\", \"image\": null,\"code\": \"00\", \"miles\": 0, \"driverLicenseNum\": null, \"rank\": 5,\"color\": null, \"nickName\": \"LOLh\",\"email\": \"fggg@gbbcom\",\"company\": null,\"taxiLicenseNum\": null,\"gender\": 1,\"birthDate\": null, \"seatNum\": null,\"firstName\": null, \"plateNum\": null,\"driverLicensePostcode\": null,\"constructor\": null,\"mobile\": \"10000000000\"}";
		try {
			JSONObject o =new JSONObject(ss);
			// org.json stores a JSON null as the JSONObject.NULL sentinel rather than Java null,
			// so the check needs the equals test; lastName is null in the literal, so "is empty"
			// prints. get throws JSONException if the key is missing.
			Object oo = o.get("lastName");
			if (oo ==null || JSONObject.NULL.equals(oo)) {
				System.out.println("is empty");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
