/*
 * Carries the login user data inside BaseResponse; it declares no fields.
 */
package com.synoria.shopplatform.test.bean;

public class LoginUserBean {
}
