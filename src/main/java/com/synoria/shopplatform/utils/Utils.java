/*
 * Declares no members, so it adds no state or behavior.
 */
package com.synoria.shopplatform.utils;

public class Utils {

}
