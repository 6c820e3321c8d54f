/*
 * Keeps only the context; Fresco's real builder also takes many pipeline settings.
 */
package com.facebook.imagepipeline.core;

import android.content.Context;

/**
 * Stand-in for Fresco's image pipeline configuration (stubs/android, see README).
 */
public class ImagePipelineConfig {

    private final Context mContext;

    private ImagePipelineConfig(Builder builder) {
        mContext = builder.mContext;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;

        private Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
