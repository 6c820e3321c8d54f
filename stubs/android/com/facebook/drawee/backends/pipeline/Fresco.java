package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Stand-in for Fresco (stubs/android, see README): the served library does not start under
 * Robolectric, and the app only initializes it. This keeps the configuration it is given.
 */
public class Fresco {

    private static ImagePipelineConfig sConfig;

    public static void initialize(Context context, ImagePipelineConfig config) {
        sConfig = config;
    }
}
