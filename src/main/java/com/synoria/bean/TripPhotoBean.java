package com.synoria.bean;

/**
 * A photo of a trip inside a zipped map package.
 */
public class TripPhotoBean implements java.io.Serializable {

    private int id;
    private String m_sZipFullPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getM_sZipFullPath() {
        return m_sZipFullPath;
    }

    public void setM_sZipFullPath(String m_sZipFullPath) {
        this.m_sZipFullPath = m_sZipFullPath;
    }
}
