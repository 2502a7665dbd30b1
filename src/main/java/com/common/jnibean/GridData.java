/*
 * Mutable holder pairing a byte array with version, length and code fields.
 */
package com.common.jnibean;

public class GridData {

    public int version = 0;
    public byte[] data = null;
    public int length = 0;
    public int code = 4;
}
