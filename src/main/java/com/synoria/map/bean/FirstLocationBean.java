/*
 * Declares an empty class with no fields or methods.
 */
package com.synoria.map.bean;

public class FirstLocationBean {
}
