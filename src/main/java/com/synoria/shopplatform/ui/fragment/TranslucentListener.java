/*
 * Callback that receives a translucency change as a float percent.
 */
package com.synoria.shopplatform.ui.fragment;

public interface TranslucentListener {
	void changeTranslucen(float percent);
}
