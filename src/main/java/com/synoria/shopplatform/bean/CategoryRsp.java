/*
 * Models a category node whose child list holds further CategoryRsp nodes, so the nodes form a
 * tree. A node can be built with the four-argument constructor, or with the empty one and then
 * setters.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

public class CategoryRsp implements Serializable {
    /**
     * id : 1
     * name : 美妆洗护
     * image : https://picture.eeo.com.cn/upload/news/2019/06/21/cf7f2937ac22ce37aa3b28b1dde2878c.jpg
     * child : []
     */

    private int id;
    private String name;
    private String image;
    /**
     * Must never contain this node or one of its ancestors, because toString prints child, which
     * prints each nested node's child in turn; a loop would recurse until StackOverflowError.
     */
    private List<CategoryRsp> child;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<CategoryRsp> getChild() {
        return child;
    }

    public void setChild(List<CategoryRsp> child) {
        this.child = child;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up in this node.
     */
    public CategoryRsp(int id, String name, String image, List<CategoryRsp> child) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.child = child;
    }

    public CategoryRsp() {
    }

    /**
     * Strings print in single quotes and child prints through each node's own toString, so the
     * whole subtree ends up on one line.
     */
    @Override
    public String toString() {
        return "CategoryRsp{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", child=" + child +
                '}';
    }
}
