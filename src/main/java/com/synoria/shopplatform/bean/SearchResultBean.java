/*
 * Bundles one search response: matching brands and categories, goods, spec filters and title
 * entries, each held as a list with plain accessors. A Searchspec names one filter and lists its
 * SpecItem choices, each an integer id with display text, while SearchTitle holds a name with
 * integer type and sort fields. Every class here implements Serializable and builds its toString
 * from its fields, so printing a result dumps every nested list through its elements' own
 * toString.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

public class SearchResultBean implements Serializable {
    private List<HomeNavRsp> brand;
    private List<HomeNavRsp> category;
    private List<GoodsBean> searchGoods;
    private List<Searchspec> searchSpec;
    private List<SearchTitle> searchTitle;

    /**
     * Keeps the given list references as they are, so later changes to a caller's list show
     * through the getters.
     */
    public SearchResultBean(List<HomeNavRsp> brand, List<HomeNavRsp> category, List<GoodsBean> searchGoods, List<Searchspec> searchSpec, List<SearchTitle> searchTitle) {
        this.brand = brand;
        this.category = category;
        this.searchGoods = searchGoods;
        this.searchSpec = searchSpec;
        this.searchTitle = searchTitle;
    }

    public SearchResultBean() {
    }

    public List<HomeNavRsp> getBrand() {
        return brand;
    }

    public void setBrand(List<HomeNavRsp> brand) {
        this.brand = brand;
    }

    public List<HomeNavRsp> getCategory() {
        return category;
    }

    public void setCategory(List<HomeNavRsp> category) {
        this.category = category;
    }

    public List<GoodsBean> getSearchGoods() {
        return searchGoods;
    }

    public void setSearchGoods(List<GoodsBean> searchGoods) {
        this.searchGoods = searchGoods;
    }

    public List<Searchspec> getSearchSpec() {
        return searchSpec;
    }

    public void setSearchSpec(List<Searchspec> searchSpec) {
        this.searchSpec = searchSpec;
    }

    public List<SearchTitle> getSearchTitle() {
        return searchTitle;
    }

    public void setSearchTitle(List<SearchTitle> searchTitle) {
        this.searchTitle = searchTitle;
    }

    @Override
    public String toString() {
        return "SearchResultBean{" +
                "brand=" + brand +
                ", category=" + category +
                ", searchGoods=" + searchGoods +
                ", searchSpec=" + searchSpec +
                ", searchTitle=" + searchTitle +
                '}';
    }

    /**
     * Declared as an inner, non-static class, so each instance holds a hidden reference to a
     * SearchResultBean: it can only be created through an outer instance, as in outer.new
     * Searchspec(), and serializing it also serializes that outer bean.
     */
    public class Searchspec implements Serializable{
        private String name;
        private List<SpecItem> specItem;

        public Searchspec() {
        }

        public Searchspec(String name, List<SpecItem> specItem) {
            this.name = name;
            this.specItem = specItem;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<SpecItem> getSpecItem() {
            return specItem;
        }

        public void setSpecItem(List<SpecItem> specItem) {
            this.specItem = specItem;
        }

        @Override
        public String toString() {
            return "Searchspec{" +
                    "name='" + name + '\'' +
                    ", specItem=" + specItem +
                    '}';
        }
    }


    /**
     * Also an inner class under the same outer-instance rule as Searchspec; one selectable value
     * of a spec, held as a numeric id and display text.
     */
    public class SpecItem implements Serializable{
        private int id;
        private String value;

        public SpecItem() {
        }

        public SpecItem(int id, String value) {
            this.id = id;
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "SpecItem{" +
                    "id=" + id +
                    ", value='" + value + '\'' +
                    '}';
        }
    }



    /**
     * Inner class too, bound to an outer SearchResultBean like the other two; its type and sort
     * values carry no logic in this class.
     */
    public class SearchTitle implements Serializable{
        private String name;
        private int type;
        private int sort;

        public SearchTitle() {
        }

        public SearchTitle(String name, int type, int sort) {
            this.name = name;
            this.type = type;
            this.sort = sort;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        @Override
        public String toString() {
            return "SearchTitle{" +
                    "name='" + name + '\'' +
                    ", type=" + type +
                    ", sort=" + sort +
                    '}';
        }
    }
}
