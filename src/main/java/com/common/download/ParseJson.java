/*
 * Builds the world city catalogue from a bundled JSON asset chosen by language. readJsonFile picks
 * the asset and returns its text, and getJson walks continent, country and map entries into a
 * WordCity of State, Country and CityItemInfo objects. It then appends a TTS state for each
 * language pack that isTTSAvailable reports missing. getTotalCity caches the results in
 * CommonApplication, and reParseTotalCity rebuilds them on a background thread. jsonToArray is a
 * separate string helper that wraps an object value in square brackets.
 */
package com.common.download;

import android.content.res.AssetManager;

import com.common.CommonApplication;
import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.State;
import com.common.beans.WordCity;
import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.albetor.ndk.common.io.IoUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析json
 */
public class ParseJson {

	//储存所有城市信息
	public static LinkedHashMap<Long, CityItemInfo> allCitypHashMap = new LinkedHashMap<>();
	/**
	 * Set by getTotalCity and passed to isTTSAvailable; until then it is null.
	 */
	private static String basePackageName;
	/**储存所有CityItemInfo对象*/
	private static List<CityItemInfo > cityItemInfoList = new LinkedList<>();

	/**
	 * 获取json
 	 */
	public static WordCity getJson(int position) {
		// Both static collections are cleared first, so they reflect only the latest parse. When
		// getTotalCity builds both caches, they hold the objects of showWordCity, not those of
		// allWordCity.
		allCitypHashMap.clear();
		cityItemInfoList.clear();
		String readJsonFile = "";
		WordCity wordCity = new WordCity() ;
		LinkedList<State> stateList = new LinkedList<>();
		readJsonFile = readJsonFile(position);
		try {
			// Any exception here, including a null text from readJsonFile, abandons the catalogue:
			// version, hotmap and state list are set only after every continent parses, while
			// allCitypHashMap keeps the entries added before the failure.
			JSONObject object = new JSONObject(readJsonFile);			
			JSONObject mapList = object.getJSONObject("mapList");
			String version = mapList.getString("-version");
			String hotmap = mapList.getString("-hotmap");
			JSONArray continent = mapList.getJSONArray("continent");
			for(int i = 0; i < continent.length(); i++)
			{
				State state = new State();
				JSONObject jsonObject = (JSONObject) continent.get(i);
				String state_name = jsonObject.getString("-title");
				int state_id = Integer.parseInt(jsonObject.getString("-id"));
				JSONArray country = jsonObject.getJSONArray("country");
				LinkedList<Country> countryList = new LinkedList<>();
				for(int j = 0 ;j < country.length() ; j++)
				{
					Country countrys = new Country();
					JSONObject jsonObject2 = (JSONObject) country.get(j);
					String title = jsonObject2.getString("-title");
					String id = jsonObject2.getString("-id");
					// The icon name comes from the id; id "86" gives "country_86.png".
					String countryIcon = "country_"+id+".png";
					int countryId = Integer.parseInt(id);
					JSONArray map = jsonObject2.getJSONArray("map");
					LinkedList<CityItemInfo> cityList = new LinkedList<>();
					for(int k = 0 ; k < map.length() ; k++)
					{
						CityItemInfo  cityItemInfo = new CityItemInfo();
						JSONObject jsonObject3 = (JSONObject) map.get(k);
						int cityId = Integer.parseInt(jsonObject3.getString("-id"));
						// Entries with id -1 stay blank and are kept out of the country list and
						// the id map, yet they are still added to cityItemInfoList.
						if (cityId!=-1){
							String naviCityTitle =  jsonObject3.getString("-title");
							String navi_map_size = jsonObject3.optString("-navsize");
							String  tour_map_size = jsonObject3.optString("-toursize");
							// optString yields an empty string for a missing key, and parsing that
							// here or in the toursize parse below throws and ends the whole parse.
							int continentId = Integer.parseInt(jsonObject3.optString("-continent"));
							String cityList2 = jsonObject3.optString("-citylist");
							cityItemInfo.setTitle(naviCityTitle);
							cityItemInfo.setMapSize(navi_map_size);
							// The tour size becomes the numeric total, while the navi size is kept
							// as text in mapSize.
							cityItemInfo.setTotalSize(Long.parseLong(tour_map_size));
							cityItemInfo.setContinent(continentId);
							cityItemInfo.setCityList(cityList2);
							cityItemInfo.setCityId(cityId);
							cityList.add(cityItemInfo);
							// A repeated city id replaces the earlier item in this map, but both
							// stay in cityItemInfoList.
							allCitypHashMap.put(Long.valueOf(cityId), cityItemInfo);
						}
						cityItemInfoList.add(cityItemInfo);
					}
					countrys.setCountryId(countryId);
					countrys.setCountryIcon(countryIcon);
					countrys.setCountryName(title);
					countrys.setCityItemInfoList(cityList);
					countryList.add(countrys);
				}
				state.setStateName(state_name);
				state.setId(state_id);
				state.setCountryList(countryList);
				stateList.add(state);
			}
			wordCity.setVersion(version);
			wordCity.setHotmap(hotmap);
			wordCity.setStateList(stateList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//添加tts包
		State state = new State();
		state.setStateName(CommonApplication.mContext.getString(R.string.sNavigationTTS));
		// All three TTS countries share this one empty city list.
		LinkedList<CityItemInfo> list = new LinkedList<>();
		List<Country> CountryList = new LinkedList<>();

		// A pack gets a country only when isTTSAvailable reports it missing; the ids 9998, 9997
		// and 9996 and the sizes 30, 40 and 36 are fixed here.
		boolean ttsAvailable = DownloadMapUtils.isTTSAvailable("Chinese", basePackageName);
		if(!ttsAvailable) {
			//chinese
			Country country = new Country();
			country.setCountryName(CommonApplication.mContext.getString(R.string.sChineseNavigationTTS));
			country.setCountryId(9998);
			country.setCountryIcon("preference_navigation_guidance");
			country.setCityItemInfoList(list);
			country.setTTS(true);
			country.setMapSize(30);
			CountryList.add(country);
		}
		boolean ttsEnglishAvailable = DownloadMapUtils.isTTSAvailable("English", basePackageName);
		if(!ttsEnglishAvailable) {
			//English
			Country countryEnglish = new Country();
			countryEnglish.setCountryName(CommonApplication.mContext.getString(R.string.sEnglishNavigationTTS));
			countryEnglish.setCountryId(9997);
			countryEnglish.setCountryIcon("preference_navigation_guidance");
			countryEnglish.setCityItemInfoList(list);
			countryEnglish.setTTS(true);
			countryEnglish.setMapSize(40);
			CountryList.add(countryEnglish);
		}
		boolean ttsFrenchAvailable = DownloadMapUtils.isTTSAvailable("French", basePackageName);
		if(!ttsFrenchAvailable) {
			//French
			Country countryFrench = new Country();
			countryFrench.setCountryName(CommonApplication.mContext.getString(R.string.sFrenchNavigationTTS));
			countryFrench.setCountryId(9996);
			countryFrench.setCountryIcon("preference_navigation_guidance");
			countryFrench.setCityItemInfoList(list);
			countryFrench.setTTS(true);
			countryFrench.setMapSize(36);
			CountryList.add(countryFrench);
		}
		state.setCountryList(CountryList);

		// The TTS state is added only when at least one pack is missing, so it never appears with
		// no countries.
		if (!ttsFrenchAvailable || !ttsEnglishAvailable || !ttsAvailable){
			wordCity.getStateList().add(state);
		}
		return wordCity;
	}

	/**
	 * Returns the live static list, which changes on the next getJson.
	 */
	public static List<CityItemInfo> getCityList() {
		return cityItemInfoList;
	}

	/**
	 * 读取json文件
	 * @param position 语言列表中的位置
	 * @return 文件内容，读取失败时为null
	 */
	private static String readJsonFile(int position) {
		AssetManager am = CommonApplication.mContext.getAssets();
		InputStream is = null;
		try {
			// Language code 4 selects maplist_cn.json, 10 selects maplist_fr.json, and 8 or any
			// other code selects maplist.json. An out-of-range position throws inside the try and
			// the method returns null.
			switch (CommonConstant.LANGUAGE_LIST[position]) {
			case 4:
				is = am.open("city_list/maplist_cn.json");
				break;
			case 8:
				is = am.open("city_list/maplist.json");
				break;
			case 10:
				is = am.open("city_list/maplist_fr.json");
				break;
			default:
				is = am.open("city_list/maplist.json");
				break;
			}
			BufferedReader br = new BufferedReader(
					new InputStreamReader(is, "utf-8"));
			String line = null;
			StringBuffer sb = new StringBuffer();
			// Lines are rejoined with "\n", so only the final line ending can differ from the
			// asset.
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on both the success and the failure path.
			IoUtils.closeQuietly(is);
		}
		return null;
	}
    /**
     * Each cache is built only while it is null, so later calls with another language or position
     * return the cached catalogue even though basePackageName is updated. The two caches are
     * separate parses.
     */
    public static WordCity getTotalCity(String currentLanguage, int position){
    	basePackageName = currentLanguage;
        if(CommonApplication.allWordCity == null){
        	CommonApplication.allWordCity = ParseJson.getJson(position);
        }

        if(CommonApplication.showWordCity == null){
        	CommonApplication.showWordCity = ParseJson.getJson(position);
        }
        return CommonApplication.allWordCity;
    }

	/**
	 * Rebuilds both caches on a new thread, then calls changeMapSize; until it finishes, other
	 * threads may see either the old or the new catalogue.
	 */
	public static void reParseTotalCity(final int position){
		new Thread(new Runnable() {
			@Override
			public void run() {
				CommonApplication.allWordCity = ParseJson.getJson(position);
				CommonApplication.showWordCity = ParseJson.getJson(position);
				DownloadMapUtils.changeMapSize();
			}
		}).start();
	}

	/**
	 * Example: value {"a":{"x":1}} with key "a" becomes {"a":[{"x":1}]}: the text up to one
	 * character past the key is kept, "[" is added, and "]" goes after the brace that brings the
	 * count back to zero. A value that does not start with "{" is left as is, and each later
	 * occurrence is handled on the next pass.
	 */
	public static String jsonToArray(String jsonValue,String getItem){
		if(!jsonValue.contains(getItem)){
			return jsonValue;
		}
		int startIndex = 0;
		try {
		while(true){
			startIndex = jsonValue.indexOf(getItem, startIndex);
			String newGetItem = jsonValue.substring(0,startIndex + getItem.length() + 1);
			String jsonValue2 = jsonValue.substring(startIndex+getItem.length()+1, jsonValue.length());
			// The -1 check comes after the substrings; an exception thrown by them also ends the
			// loop through the catch, returning the text as modified so far.
			if(startIndex == -1){
				return jsonValue;
			}
			// Moves past this match so the next search finds a later occurrence.
			startIndex ++ ;
			int brackets = 0;
			int weizhi = 0;
			if(jsonValue2.startsWith(" {") || jsonValue2.startsWith("{")){
				for (int i = 0; i < jsonValue2.length(); i++) {
					if (jsonValue2.charAt(i) == '{'){
						brackets ++;
					}else if (jsonValue2.charAt(i) == '}'){
						brackets -- ;
					}
					if (brackets ==0 && i != 0){
						weizhi = i+1;
						jsonValue2 = jsonValue2.substring(0,weizhi) + "]" + jsonValue2.substring(weizhi,jsonValue2.length());
						break;
					}
				}
				jsonValue = newGetItem +"[" + jsonValue2;
			}
			// This key gets a second pass: if its value does not start with "[", a "[" goes after
			// the key and a "]" is placed where the count, raised by commas and lowered by closing
			// braces, returns to zero.
			if (getItem.equals("\"confirmationNumbers\"")) {
				startIndex = jsonValue.indexOf(getItem, startIndex);
				jsonValue2 = jsonValue.substring(startIndex+getItem.length()+1, jsonValue.length());
				if(startIndex == -1){
					return jsonValue;
				}
				startIndex ++ ;
				if(!jsonValue2.startsWith(" [") && !jsonValue2.startsWith("[")){
					for (int i = 0; i < jsonValue2.length(); i++) {
						if(jsonValue2.charAt(i) == ','){
							brackets ++;
						}
						else if(jsonValue2.charAt(i) == '}'){
							brackets --;
						}
						if (brackets ==0 && i != 0){
							weizhi = i-1;
							jsonValue2 = jsonValue2.substring(0,weizhi) + "]" + jsonValue2.substring(weizhi,jsonValue2.length());
							break;
						}
					}
					jsonValue = newGetItem +"[" + jsonValue2;
				}
			}
		}
		} catch (Exception e) {
		}
		return jsonValue;
	}
}
