/*
 * Read-only holder for an access key and secret key, exposed through getters.
 */
package com.common.jnibean;

public class AmazonKey {

    private String accessKey;
    private String secretKey;

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

}
