/*
 * Declares an empty presenter interface that has no methods.
 */
package com.synoria.shopplatform.base;

public interface IBasePresenter {
}
