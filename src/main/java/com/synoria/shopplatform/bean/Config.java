/*
 * Holds a set of text and integer settings as plain fields, with no checks or conversions. An
 * instance is either built empty and filled by setters, or filled at once by the fourteen-argument
 * constructor. searchFrame is the one field set only through its setter. Every other class in this
 * document implements Serializable, but this one does not, so Java serialization of a Config
 * fails.
 */
package com.synoria.shopplatform.bean;

public class Config{

    /**
     * This is not a constructor parameter, so it stays null until setSearchFrame is called, even
     * after the full constructor.
     */
    private String searchFrame;
    private String tintColor;
    private String backgroundImage;
    private String textColor;
    private String poiId;
    private String title;

    /**
     * These ints and platformCategory are 0 after the no-arg constructor. They have no range
     * check, so negative values are stored as given.
     */
    private int homeCouponHeight;
    private int homeCouponWidth;

    /**
     * Kept as one String with no parsing, so whatever format the caller supplies is stored and
     * returned unchanged.
     */
    private String xy;
    private String level;
    private String titleColor;
    private String themeColor;

    private int platformCategory;
    private String faces;
    /**
     * A String like the other text settings, and not a number, so any numeric use needs parsing by
     * the caller.
     */
    private String row;


    /**
     * String fields print in single quotes, so an unset field shows as 'null' and an empty one as
     * ''.
     */
    @Override
    public String toString() {
        return "Config{" +
                "tintColor='" + tintColor + '\'' +
                ", backgroundImage='" + backgroundImage + '\'' +
                ", textColor='" + textColor + '\'' +
                ", poiId='" + poiId + '\'' +
                ", title='" + title + '\'' +
                ", homeCouponHeight=" + homeCouponHeight +
                ", homeCouponWidth=" + homeCouponWidth +
                ", xy='" + xy + '\'' +
                ", level='" + level + '\'' +
                ", titleColor='" + titleColor + '\'' +
                ", themeColor='" + themeColor + '\'' +
                ", platformCategory=" + platformCategory +
                ", faces='" + faces + '\'' +
                ", row=" + row +
                '}';
    }

    public int getHomeCouponHeight() {
        return homeCouponHeight;
    }

    public void setHomeCouponHeight(int homeCouponHeight) {
        this.homeCouponHeight = homeCouponHeight;
    }

    public int getHomeCouponWidth() {
        return homeCouponWidth;
    }

    public void setHomeCouponWidth(int homeCouponWidth) {
        this.homeCouponWidth = homeCouponWidth;
    }

    /**
     * The fourteen parameters are eleven Strings and three ints, several of the Strings side by
     * side. Two swapped String arguments, say titleColor and themeColor, still compile and simply
     * store each value in the other field, so keep this exact order.
     */
    public Config(String tintColor, String backgroundImage, String textColor,
                  String poiId, String title, int homeCouponHeight,
                  int homeCouponWidth, String xy, String level, String titleColor, String themeColor,
                  int platformCategory, String faces, String row) {
        this.tintColor = tintColor;
        this.backgroundImage = backgroundImage;
        this.textColor = textColor;
        this.poiId = poiId;
        this.title = title;
        this.homeCouponHeight = homeCouponHeight;
        this.homeCouponWidth = homeCouponWidth;
        this.xy=xy;
        this.level=level;
        this.titleColor=titleColor;
        this.themeColor=themeColor;
        this.platformCategory=platformCategory;
        this.faces=faces;
        this.row=row;
    }

    public String getSearchFrame() {
        return searchFrame;
    }

    public void setSearchFrame(String searchFrame) {
        this.searchFrame = searchFrame;
    }

    public String getXy() {
        return xy;
    }

    public void setXy(String xy) {
        this.xy = xy;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Leaves every String null and every int 0, which suits filling the fields one by one through
     * setters.
     */
    public Config() {
    }

    public String getTintColor() {
        return tintColor;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getFaces() {
        return faces;
    }

    public void setFaces(String faces) {
        this.faces = faces;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public int getPlatformCategory() {
        return platformCategory;
    }

    public void setPlatformCategory(int platformCategory) {
        this.platformCategory = platformCategory;
    }
}
