package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * A value of a goods attribute (a colour, a size ...): its id and name. Equal when both are.
 */
public class GoodsAttrbean implements Serializable {
    private int id;
    private String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GoodsAttrbean)) {
            return false;
        }
        GoodsAttrbean other = (GoodsAttrbean) o;
        return id == other.id && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return 31 * id + (name == null ? 0 : name.hashCode());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
