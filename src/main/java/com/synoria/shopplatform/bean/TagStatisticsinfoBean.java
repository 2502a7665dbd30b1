/*
 * Holds eight private String fields with no constructors or accessors, and is Serializable.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;

public class TagStatisticsinfoBean implements Serializable {

    private String count;
    private String tagId;
    private String canBeFiltered;

    private String ckeKeyWordBury;
    private String id;
    private String type;
    private String stand;
    private String name;
}
