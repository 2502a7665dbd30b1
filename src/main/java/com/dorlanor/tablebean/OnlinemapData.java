package com.dorlanor.tablebean;

/**
 * A cached online map tile row: its index name, grid position (x, y, z), data version v and
 * the update version it was stored under.
 */
public class OnlinemapData {
    private int id;
    private String indexName;
    private int x;
    private int y;
    private int z;
    private int v;
    private int updateVersion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIndexName() {
        return indexName;
    }
}
