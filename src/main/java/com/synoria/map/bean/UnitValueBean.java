package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A number with its unit, for display (for example a distance).
 */
public class UnitValueBean implements Serializable {

	public String m_strNumber;
	public String m_strNumberWithUnit;
	public String m_strUnit;
}
