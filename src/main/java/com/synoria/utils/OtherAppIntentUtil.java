/*
 * Reads the launching activity's data URI and keeps the result in a lazily created singleton. A
 * geo: URI yields one item from its coordinates and q text, and a synoria URI with host
 * com.synoria yields start and end items from its origin and destination parameters. Results stay
 * in the instance until a later parse or a setter replaces them, and callers read them through the
 * getters.
 */
package com.synoria.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.common.jnibean.MPoint;
import com.synoria.map.bean.InfoBarItem;

import java.util.ArrayList;
import java.util.List;

public class OtherAppIntentUtil {
	public static  OtherAppIntentUtil instance;
	private InfoBarItem otherAppIntentItem;
	private List<InfoBarItem> otherAppNaviIntentItems;
	private OtherAppIntentUtil(){}
	public static OtherAppIntentUtil getInstance()
	{
		if(null == instance)
		{
			instance = new OtherAppIntentUtil();
		}
		return instance;
	}

	public void getOtherAppUriData(Activity context)
	{
		Uri intentData = context.getIntent().getData();
		if(intentData != null)
		{
			String  scheme = intentData.getScheme();
			if("geo".equals(scheme))
			{
				String schemeSpecificPart = intentData.getSchemeSpecificPart();
				// A geo URI without a comma is ignored and leaves the previous item in place.
				if(schemeSpecificPart.contains(","))
				{
					String q = intentData.getQuery();
					// Removes "?" plus the query from the coordinate part, then splits on comma or
					// semicolon, so "31.2,121.5" gives lat 31.2 and lng 121.5.
					String latlngString = schemeSpecificPart.replace("?"+q, "");
					String[] latlngs = latlngString.split("[,;]");
					double lat;
					double lng;
					try
					{
						lat = Double.parseDouble(latlngs[0]);
						lng = Double.parseDouble(latlngs[1]);
					}
					catch (NumberFormatException e)
					{
						// Non-numeric coordinates abandon the parse without storing an item.
						return;
					}
					InfoBarItem item = new InfoBarItem();
					if(!TextUtils.isEmpty(q))
					{
						// The name is the query text with "q=" removed, and it is used as both the
						// simple name and the result text.
						item.m_strSimpleName = item.m_strResultText = q.replace("q=", "");
					}
					MPoint mPoint = MathLib.LatLon2Mercat(lat, lng);
					item.m_fx = mPoint.x;
					item.m_fy = mPoint.y;
					item.m_eItemCategory = 1;
					item.m_OrigPoitype = 802;
					setOtherAppItem(item);
				}

			}else {
				if("synoria".equals(scheme))
				{
					if("com.synoria".equals(intentData.getHost()))
					{
						// A fresh list is made for each navigation URI. parseUriData appends the
						// start item and then the end item, so index 0 is the origin.
						otherAppNaviIntentItems = new ArrayList<InfoBarItem>();
						try
						{
							String latlngStr = intentData.getQueryParameter("origin");
							InfoBarItem startItem = new InfoBarItem();
							parseUriData(latlngStr, startItem);
							latlngStr = intentData.getQueryParameter("destination");
							InfoBarItem endItem = new InfoBarItem();
							parseUriData(latlngStr, endItem);
						}
						catch (RuntimeException e)
						{
							// Any runtime failure, such as a missing parameter, a missing name
							// part or a bad number, sets the list to null, so callers get no
							// partial route.
							otherAppNaviIntentItems = null;
						}
					}
				}

			}

		}
	}

	/**
	 * Expects "latlng:LAT,LNG|name:NAME". For example, "latlng:39.9,116.4|name:Home" gives lat
	 * 39.9 and lng 116.4, converted to Mercator, with the name "Home". The item is appended to
	 * otherAppNaviIntentItems, which must already exist.
	 */
	private void parseUriData(String latlngStr, InfoBarItem startItem) {
		String[] latlngNameStr = latlngStr.split("\\|");
		String[] latlngs = latlngNameStr[0].replace("latlng:","").split(",");
		MPoint startMpoint = MathLib.LatLon2Mercat(Double.parseDouble(latlngs[0]), Double.parseDouble(latlngs[1]));
		startItem.m_fx = startMpoint.x;
		startItem.m_fy = startMpoint.y;
		startItem.m_strSimpleName = startItem.m_strResultText = latlngNameStr[1].replace("name:","");
		otherAppNaviIntentItems.add(startItem);
	}

	public void setOtherAppItem(InfoBarItem otherAppItem)
	{
		otherAppIntentItem = otherAppItem;
	}
	
	public InfoBarItem getOtherAppItem()
	{
		return otherAppIntentItem;
	}

	public void setOtherAppNaviItems(List<InfoBarItem> mOtherAppNaviIntentItems)
	{
		otherAppNaviIntentItems = mOtherAppNaviIntentItems;
	}

	public List<InfoBarItem> getOtherAppNaviItems()
	{
		return otherAppNaviIntentItems;
	}
}
