/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.synoria.shopplatform.bean;

public class WareAttributeBean {
}
