/*
 * Single-method callback through which a caller receives an MPoint map position.
 */
package com.synoria.map.adapters;

import com.common.jnibean.MPoint;

public interface DestinationInfoCallBack {
    void callBack(MPoint point);
}
