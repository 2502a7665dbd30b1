/*
 * Models the data for a shop home screen as one object with seven sections: a Config, a banner, a
 * navigation block, three lists (HomeNavRsp entries, HomeMs groups and menu bar entries) and a
 * coupon block. Nested classes give the shapes of the coupon block, a single coupon, a HomeMs
 * group, the banner and a HomeMs item. Each is a plain holder with constructors, accessors and
 * toString. Data nests from ShoppingHomeBean to HomeCoupon to Coupon, to HomeMs to
 * SeckillinnerBean, and to HomeBanner to HomeNavRsp, and toString walks that tree by concatenating
 * each child's own toString. No method validates, copies or computes values.
 */
package com.synoria.shopplatform.bean;

import java.util.List;

/**
 * Fields are private and reached only through accessors; each section is an independent reference
 * that stays null until set.
 */
public class ShoppingHomeBean {
    /**
     * The top-level config is one of three Config references, alongside those inside HomeCoupon
     * and HomeBanner; nothing keeps them equal.
     */
    private Config config;
    private HomeBanner homeBanner;
    private HomeNavigation homeNavigation;
    /**
     * Shares its element type HomeNavRsp with HomeBanner's homeBannerItem, but the two lists are
     * separate objects.
     */
    private List<HomeNavRsp> homeCentrad;
    private List<HomeMs> homeMs;
    private List<HomeMenubarRsp> menubar;
    private HomeCoupon homeCoupon;

    public HomeCoupon getHomeCoupon() {
        return homeCoupon;
    }

    public void setHomeCoupon(HomeCoupon homeCoupon) {
        this.homeCoupon = homeCoupon;
    }

    /**
     * Nested sections print through their own toString and lists through List.toString, e.g.
     * homeMs=[HomeMs{title='a', ...}]; an unset section prints as null.
     */
    @Override
    public String toString() {
        return "ShoppingHomeBean{" +
                "config=" + config +
                ", homeBanner=" + homeBanner +
                ", homeNavigation=" + homeNavigation +
                ", homeCentrad=" + homeCentrad +
                ", homeMs=" + homeMs +
                ", menubar=" + menubar +
                ", homeCoupon=" + homeCoupon +
                '}';
    }

    /**
     * Stores each argument reference as passed without copying, so a list the caller later changes
     * is changed here too. Argument order is config, banner, navigation, the three lists, then the
     * coupon block.
     */
    public ShoppingHomeBean(Config config, HomeBanner homeBanner, HomeNavigation homeNavigation, List<HomeNavRsp> homeCentrad, List<HomeMs> homeMs, List<HomeMenubarRsp> menubar, HomeCoupon homeCoupon) {
        this.config = config;
        this.homeBanner = homeBanner;
        this.homeNavigation = homeNavigation;
        this.homeCentrad = homeCentrad;
        this.homeMs = homeMs;
        this.menubar = menubar;
        this.homeCoupon = homeCoupon;
    }

    public void setHomeCentrad(List<HomeNavRsp> homeCentrad) {
        this.homeCentrad = homeCentrad;
    }

    /**
     * Leaves every section null until its setter runs, so getters return null on a fresh instance.
     */
    public ShoppingHomeBean() {
    }

    public List<HomeMs> getHomeMs() {
        return homeMs;
    }

    public void setHomeMs(List<HomeMs> homeMs) {
        this.homeMs = homeMs;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public HomeBanner getHomeBanner() {
        return homeBanner;
    }

    public void setHomeBanner(HomeBanner homeBanner) {
        this.homeBanner = homeBanner;
    }

    public HomeNavigation getHomeNavigation() {
        return homeNavigation;
    }

    public void setHomeNavigation(HomeNavigation homeNavigation) {
        this.homeNavigation = homeNavigation;
    }

    public List<HomeNavRsp> getHomeCentrad() {
        return homeCentrad;
    }

    public List<HomeMenubarRsp> getMenubar() {
        return menubar;
    }

    public void setMenubar(List<HomeMenubarRsp> menubar) {
        this.menubar = menubar;
    }








    /**
     * Like the other nested classes it is not static, so each instance needs an enclosing
     * ShoppingHomeBean, e.g. home.new HomeCoupon(cfg, items).
     */
    public class HomeCoupon{
        private Config config;

        private List<Coupon> homeCouponItem;

        public HomeCoupon(Config config, List<Coupon> homeCouponItem) {
            this.config = config;
            this.homeCouponItem = homeCouponItem;
        }
        public HomeCoupon() {
        }

        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        public List<Coupon> getHomeCouponItem() {
            return homeCouponItem;
        }

        public void setHomeCouponItem(List<Coupon> homeCouponItem) {
            this.homeCouponItem = homeCouponItem;
        }

        @Override
        public String toString() {
            return "HomeCoupon{" +
                    "config=" + config +
                    ", homeCouponItem=" + homeCouponItem +
                    '}';
        }
    }
    /**
     * Ten private fields, each with a getter and setter; the no-arg constructor leaves the numbers
     * at 0 and the strings null.
     */
    public class Coupon {

        private int id;

        private int type;

        private int amount;

        private int mamount;

        /**
         * stime and etime are longs, and nothing here checks that stime comes before etime.
         */
        private long stime;

        private long etime;

        private String desc;

        private int status;

        private String image;

        private String checkImage;

        @Override
        public String toString() {
            return "Coupon{" +
                    "id=" + id +
                    ", type=" + type +
                    ", amount=" + amount +
                    ", mamount=" + mamount +
                    ", stime=" + stime +
                    ", etime=" + etime +
                    ", desc='" + desc + '\'' +
                    ", status=" + status +
                    ", image='" + image + '\'' +
                    ", checkImage='" + checkImage + '\'' +
                    '}';
        }

        /**
         * Parameters follow field order. Because amount and mamount are both int and stime and
         * etime are both long, swapping either pair still compiles and silently stores swapped
         * values.
         */
        public Coupon(int id, int type, int amount, int mamount, long stime, long etime, String desc, int status, String image, String checkImage) {
            this.id = id;
            this.type = type;
            this.amount = amount;
            this.mamount = mamount;
            this.stime = stime;
            this.etime = etime;
            this.desc = desc;
            this.status = status;
            this.image = image;
            this.checkImage = checkImage;
        }

        public Coupon() {

        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getMamount() {
            return mamount;
        }

        public void setMamount(int mamount) {
            this.mamount = mamount;
        }

        public long getStime() {
            return stime;
        }

        public void setStime(long stime) {
            this.stime = stime;
        }

        public long getEtime() {
            return etime;
        }

        public void setEtime(long etime) {
            this.etime = etime;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCheckImage() {
            return checkImage;
        }

        public void setCheckImage(String checkImage) {
            this.checkImage = checkImage;
        }
    }






    /**
     * Fields are declared among the methods: type sits after toString and homeMsItem after the
     * constructors.
     */
    public class HomeMs {
        private String title;
        /**
         * A boxed Long, so it can be null; unboxing the result of getTime() or geTime() into a
         * long then throws NullPointerException.
         */
        private Long time;

        @Override
        public String toString() {
            return "HomeMs{" +
                    "title='" + title + '\'' +
                    ", time=" + time +
                    ", type=" + type +
                    ", homeMsItem=" + homeMsItem +
                    '}';
        }

        private int type;



        public HomeMs(String title, Long time, int type, List<SeckillinnerBean> homeMsItem) {
            this.title = title;
            this.time = time;
            this.type = type;
            this.homeMsItem = homeMsItem;
        }

        /**
         * Leaves type at the int default 0, so getType() returns 0 for groups built this way.
         */
        public HomeMs(String title, Long time, List<SeckillinnerBean> homeMsItem) {
            this.title = title;
            this.time = time;
            this.homeMsItem = homeMsItem;
        }

        public HomeMs() {
        }



        private List<SeckillinnerBean> homeMsItem;


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Returns the same field as getTime(), so both names give one value.
         */
        public Long geTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public List<SeckillinnerBean> getHomeMsItem() {
            return homeMsItem;
        }

        public void setHomeMsItem(List<SeckillinnerBean> homeMsItem) {
            this.homeMsItem = homeMsItem;
        }

        public Long getTime() {
            return time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Pairs a list of HomeNavRsp items with its own Config; both are null after the no-arg
     * constructor.
     */
    public class HomeBanner {
        private List<HomeNavRsp> homeBannerItem;
        private Config config;

        public HomeBanner(){

        }
        public HomeBanner(List<HomeNavRsp> homeBannerItem, Config config) {
            this.homeBannerItem = homeBannerItem;
            this.config = config;
        }

        public Config getConfig() {
            return config;
        }

        @Override
        public String toString() {
            return "HomeBanner{" +
                    ", homeBannerItem=" + homeBannerItem +
                    ", config=" + config +
                    '}';
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        public List<HomeNavRsp> getHomeBannerItem() {
            return homeBannerItem;
        }

        public void setHomeBannerItem(List<HomeNavRsp> homeBannerItem) {
            this.homeBannerItem = homeBannerItem;
        }
    }





    /**
     * Element type of HomeMs.homeMsItem, holding an image, a url and an int id.
     */
    public class SeckillinnerBean {
        private String image;
        private String url;
        private int id;

        public SeckillinnerBean(String image, String url, int id) {
            this.image = image;
            this.url = url;
            this.id = id;
        }
        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return "SeckillinnerBean{" +
                    "image='" + image + '\'' +
                    ", url='" + url + '\'' +
                    ", id=" + id +
                    '}';
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Leaves image and url null and id 0 until the setters run.
         */
        public SeckillinnerBean() {
        }
        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

}
