package com.synoria.shopplatform.bean;

/**
 * An order of the mall order list; orderDesclist is the JSON text of its goods lines.
 */
public class AllOrderBean {
    private String orderDesclist;

    public String getOrderDesclist() {
        return orderDesclist;
    }

    /** A goods line of an order: the goods, its price, the chosen attributes and picture. */
    public static class OrderDescBean {
        private String goodsName;
        private String goodsPrice;
        private String attr;
        private String goodsImage;

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public String getAttr() {
            return attr;
        }

        public String getGoodsImage() {
            return goodsImage;
        }
    }
}
