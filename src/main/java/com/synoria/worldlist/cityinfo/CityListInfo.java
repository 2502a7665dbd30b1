package com.synoria.worldlist.cityinfo;

/**
 * One map package of the city list file (city_list.xml): its city id, title, description, the
 * package name of its map app, its picture (file name, "0" for none, and address) and its
 * initial size in MB, and the version of the list file it was read from.
 */
public class CityListInfo {

    private int cityid;
    private String title;
    private String description;
    private String packageName;
    private String image;
    private String imageUrl;
    private int fileInitSize;
    private String xmlVersion;

    public int getCityid() {
        return cityid;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getFileInitSize() {
        return fileInitSize;
    }

    public void setFileInitSize(int fileInitSize) {
        this.fileInitSize = fileInitSize;
    }

    public String getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(String xmlVersion) {
        this.xmlVersion = xmlVersion;
    }
}
