package com.common.jnibean;

/**
 * A map grid cell as the engine returns it: column x, row y at zoom level z.
 */
public class GridXYZ {

    public int x = 0;
    public int y = 0;
    public int z = 0;
}
