package com.synoria;

import com.common.JniMethods;
import com.common.jnibean.AmazonKey;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine's answers from com.common.JniMethods that the app can't do without (the other natives
 * answer default values): part of the engine stand-in with ShadowMapEngine.
 */
@Implements(JniMethods.class)
public class ShadowJniMethods {

    /** The S3 key pair, set on the bean as the native does: plain placeholders, no credentials. */
    @Implementation
    protected static AmazonKey GetAmazonS3Key(boolean isTest) {
        AmazonKey key = new AmazonKey();
        ReflectionHelpers.setField(key, "accessKey", "local-access-key");
        ReflectionHelpers.setField(key, "secretKey", "local-secret-key");
        return key;
    }
}
