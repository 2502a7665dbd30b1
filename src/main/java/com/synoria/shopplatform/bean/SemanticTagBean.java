/*
 * Holds eight private string fields of a semantic tag with no accessors, so only reflection or
 * serialization reaches them.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;

public class SemanticTagBean implements Serializable {
    private String name;
    private String id;
    private String type;
    private String stand;
    private String tagId;
    private String count;
    private String ckeKeyWordBury;
    private String canBeFiltered;
}
