// Stand-in for Tencent MTA analytics' MtaSDkException (unchecked here: one caller catches it, another does not).
package com.tencent.stat;

public class MtaSDkException extends RuntimeException {
    public MtaSDkException(String message) {
        super(message);
    }
}
