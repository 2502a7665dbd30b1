/*
 * Plain holder for one tour point (name, intro, image name, float position, id, type and short
 * name); the constructor sets the strings to null and the numbers to 0.
 */
package com.synoria.bean;

public class TourPOIItem
{
	public String m_strPoiName;
	public String m_strPoiIntro;
	public String m_strImageName;
	public float m_fx;
	public float m_fy;
	public long m_poiId;
	public int m_poitype;
	public String m_strSimpleName;
	
    public TourPOIItem()
    {
    	m_strPoiName = null;
    	m_strPoiIntro = null;
    	m_strImageName = null;
    	m_fx = 0;
        m_fy = 0;
        m_poiId = 0;
        m_poitype = 0;
        m_strSimpleName = null;
    }
	
}
