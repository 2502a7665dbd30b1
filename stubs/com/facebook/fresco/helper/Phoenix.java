// Stands in for fresco-helper's com.facebook.fresco.helper.Phoenix (not served): starts the served Fresco with the given pipeline config.
package com.facebook.fresco.helper;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public final class Phoenix {

    private Phoenix() {
    }

    public static void init(Context context, ImagePipelineConfig config) {
        Fresco.initialize(context, config);
    }
}
