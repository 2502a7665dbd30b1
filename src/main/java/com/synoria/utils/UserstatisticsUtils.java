/*
 * Declares staticStartRecord, an instance method with an empty body, so calls do nothing.
 */
package com.synoria.utils;

public class UserstatisticsUtils {
    public void staticStartRecord(){
    }
    
}
