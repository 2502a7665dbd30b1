/*
 * Holds four float scale values, one for each screen edge, all defaulting to 0. It has no logic
 * beyond plain getters and setters, so callers must supply every edge they rely on.
 */
package com.synoria.map.bean;

public class ScreenScaleBean {
    private float topScale;
    private float bottomScale;
    private float leftScale;
    private float rightScale;

	public float getTopScale() {
		return topScale;
	}
	public void setTopScale(float topScale) {
		this.topScale = topScale;
	}
	public float getBottomScale() {
		return bottomScale;
	}
	public void setBottomScale(float bottomScale) {
		this.bottomScale = bottomScale;
	}
	public float getLeftScale() {
		return leftScale;
	}
	public void setLeftScale(float leftScale) {
		this.leftScale = leftScale;
	}
	public float getRightScale() {
		return rightScale;
	}
	public void setRightScale(float rightScale) {
		this.rightScale = rightScale;
	}
}
