/*
 * Enumerates mobile network operators, each carrying a fixed code string that getValue returns,
 * including an UNKNOWN entry.
 */
package com.common.utils.enums;

/**
 * 运营商
 */
public enum EOperatorType {
    OPERATOR_UNKNOWN("UNKNOWN"),
    OPERATOR_CMCC("CMCC"),
    OPERATOR_CTC("CTC"),
    OPERATOR_CUC("CUC");

    private String mValue;

    private EOperatorType(String value){
        mValue = value;
    }

    public String getValue(){
        return mValue;
    }
}
