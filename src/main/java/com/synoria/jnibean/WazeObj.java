package com.synoria.jnibean;

/**
 * A map object of the engine (a moment, snapshot or report): id, type, position, segment point and times.
 */
public class WazeObj {

    public long id;
    public int type;
    public float posX;
    public float posY;
    public float segX;
    public float segY;
    public long createTime;
    public long updateTime;
}
