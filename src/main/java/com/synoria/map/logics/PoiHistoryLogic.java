/*
 * Saves a history record for a place type stamped with the current time, deleting that type's
 * previous record first.
 */
package com.synoria.map.logics;

import com.synoria.db.OperDb;
import com.synoria.map.bean.PoiHistoryRecordBean;
import com.synoria.utils.DateUtils;

import java.util.List;

public class PoiHistoryLogic {
	public static void insertPoiHistory(int poitype) {
		PoiHistoryRecordBean record = new PoiHistoryRecordBean();
		record.setnPoitype(poitype);
		record.setRecordTime(DateUtils.getCurrTime(DateUtils.TIME_FORMAT_ONE));
		List<PoiHistoryRecordBean> recordList = OperDb.getInstance().findAllPoiHr();
		boolean flg = false;
		int j = -1;
		if (null != recordList) {
			for (int i = 0; i < recordList.size(); i++) {
				// j ends at the last match, so only that record is deleted; any earlier duplicates
				// remain.
				if (recordList.get(i).getnPoitype() == poitype) {
					flg = true;
					j = i;
				}
			}
		}
		if (flg && j != -1) {
			OperDb.getInstance().deleteHistoryRecord(recordList.get(j));
		}
		OperDb.getInstance().savePoi(record);
	}
}
