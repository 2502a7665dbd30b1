/*
 * Describes one goods item: basic numbers and text, shop info, SKU list, attribute groups,
 * appraisals, menubar sections and coupons. Two coupon shapes and a preview type are nested
 * inside. All state is plain fields reached through accessors, and apart from the toString methods
 * nothing is computed. CouponBean and PreviewInfo are static and stand alone, while Coupon is an
 * inner class bound to a GoodsRsp instance.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoodsRsp implements Serializable {

    private int id;
    private String name;
    private String describe;
    /**
     * Ints with no range check. They default to 0 when not set, which cannot be told apart from a
     * real 0.
     */
    private int appraiseNum;
    private int appraiseRatio;
    /**
     * Its setter comes before its getter, with no validation. It stays 0 unless setGoodsType runs.
     */
    private int goodsType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getAppraiseNum() {
        return appraiseNum;
    }

    public void setAppraiseNum(int appraiseNum) {
        this.appraiseNum = appraiseNum;
    }

    public int getAppraiseRatio() {
        return appraiseRatio;
    }

    public void setAppraiseRatio(int appraiseRatio) {
        this.appraiseRatio = appraiseRatio;
    }

    private GoodsShopInfoBean goodsShopInfo;
    private List<GoodsSkuRsp> goodsSkuList;
    /**
     * Each list element maps a String key to a Set of GoodsAttrbean. The Set drops entries that
     * are equal under GoodsAttrbean's equals and hashCode, so duplicates within one key collapse
     * into one.
     */
    private List<Map<String, Set<GoodsAttrbean>>> attrList;
    private List<ApraiseBean> appraise;
    private List<HomeMenubarRsp> menubar;
    /**
     * The class declares no setter for this field, so it stays null unless something assigns the
     * field directly, such as reflection-based mapping.
     */
    private List<CouponBean> couponNewList;

    public GoodsShopInfoBean getGoodsShopInfo() {
        return goodsShopInfo;
    }

    public void setGoodsShopInfo(GoodsShopInfoBean goodsShopInfo) {
        this.goodsShopInfo = goodsShopInfo;
    }

    public List<GoodsSkuRsp> getGoodsSkuList() {
        return goodsSkuList;
    }

    public void setGoodsSkuList(List<GoodsSkuRsp> goodsSkuList) {
        this.goodsSkuList = goodsSkuList;
    }

    public List<Map<String, Set<GoodsAttrbean>>> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<Map<String, Set<GoodsAttrbean>>> attrList) {
        this.attrList = attrList;
    }

    public List<ApraiseBean> getAppraise() {
        return appraise;
    }

    public void setAppraise(List<ApraiseBean> appraise) {
        this.appraise = appraise;
    }

    public List<HomeMenubarRsp> getMenubar() {
        return menubar;
    }

    public void setMenubar(List<HomeMenubarRsp> menubar) {
        this.menubar = menubar;
    }

    /**
     * Returns the stored list itself, or null when it was never filled.
     */
    public List<CouponBean> getCouponNewList() {
        return couponNewList;
    }

    /**
     * Nested beans and lists print through their own toString.
     */
    @Override
    public String toString() {
        return "GoodsRsp{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", describe='" + describe + '\'' +
                ", appraiseNum=" + appraiseNum +
                ", appraiseRatio=" + appraiseRatio +
                ", goodsShopInfo=" + goodsShopInfo +
                ", goodsSkuList=" + goodsSkuList +
                ", attrList=" + attrList +
                ", appraise=" + appraise +
                ", menubar=" + menubar +
                '}';
    }

    /**
     * Not static, so creating one needs an enclosing instance, as in rsp.new Coupon(), and each
     * Coupon keeps a hidden reference to that GoodsRsp.
     */
    public class Coupon {
        private int id;
        private int type;
        private int amount;
        private int mamount;
        /**
         * stime and etime are long while the other numbers are int, so values beyond 2147483647
         * fit in them.
         */
        private long stime;
        private long etime;
        private String desc;
        private int status;

        /**
         * The first four parameters are all ints, so swapping amount and mamount still compiles
         * and silently stores each value in the other field.
         */
        public Coupon(int id, int type, int amount, int mamount, long stime, long etime, String desc, int status) {
            this.id = id;
            this.type = type;
            this.amount = amount;
            this.mamount = mamount;
            this.stime = stime;
            this.etime = etime;
            this.desc = desc;
            this.status = status;
        }

        /**
         * Leaves every number 0 and desc null.
         */
        public Coupon() {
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

        /**
         * Only desc is quoted, since it is the sole String.
         */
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
                    '}';
        }
    }

    /**
     * A coupon offered with the goods item (couponNewList): its name, remark, validity (start and
     * end in milliseconds, as text), state and kind, and the preview text.
     */
    public static class CouponBean implements Serializable {
        /**
         * Static, unlike Coupon, so new GoodsRsp.CouponBean() works without a GoodsRsp. The
         * implicit no-argument constructor is its only constructor.
         */
        private String name;
        private String remark;
        /**
         * The times are text. Compare them after Long.parseLong, because as strings "999" sorts
         * after "1000".
         */
        private String startTime;
        private String endTime;
        /**
         * couponState is the one field with a setter, so it alone can be changed after the bean is
         * filled.
         */
        private int couponState;
        private int couponType;
        /**
         * May be null. Check it before calling getTit or getDetail.
         */
        private PreviewInfo previewInfo;

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getCouponState() {
            return couponState;
        }

        public void setCouponState(int couponState) {
            this.couponState = couponState;
        }

        public int getCouponType() {
            return couponType;
        }

        public PreviewInfo getPreviewInfo() {
            return previewInfo;
        }
    }

    /** The preview text of a coupon: a title and its detail. */
    public static class PreviewInfo implements Serializable {
        /**
         * Only getters exist, so these values are set by assigning the fields directly.
         */
        private String tit;
        private String detail;

        public String getTit() {
            return tit;
        }

        public String getDetail() {
            return detail;
        }
    }
}
