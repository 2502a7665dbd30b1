/*
 * Holds the share.db file path under the shared-data directory.
 */
package com.common.db.shareDb;

import com.common.utils.CommonConstant;

public class shareContract {
	
	
	/** 共享数据 数据文件路径 */
	public static final String DB_PATH = CommonConstant.getShareDataPath() + "/share.db";
	
	
}
