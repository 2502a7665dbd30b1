package com.synoria.map.bean;

import java.io.Serializable;

/**
 * Tells which parts of a POI (information, general information, photos) changed and must be reloaded.
 */
public class PoiFlushBean implements Serializable {

	private long poiId;
	private boolean bPoiGeneInfoModify;
	private boolean bPoiInfoModify;
	private boolean bPoiPhotoModify;

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public boolean isbPoiGeneInfoModify() {
		return bPoiGeneInfoModify;
	}

	public void setbPoiGeneInfoModify(boolean bPoiGeneInfoModify) {
		this.bPoiGeneInfoModify = bPoiGeneInfoModify;
	}

	public boolean isbPoiInfoModify() {
		return bPoiInfoModify;
	}

	public void setbPoiInfoModify(boolean bPoiInfoModify) {
		this.bPoiInfoModify = bPoiInfoModify;
	}

	public void setbPoiPhotoModify(boolean bPoiPhotoModify) {
		this.bPoiPhotoModify = bPoiPhotoModify;
	}


	public boolean isbPoiPhotoModify() {
		return bPoiPhotoModify;
	}
}
