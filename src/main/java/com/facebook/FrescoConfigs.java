/*
 * Builds a Fresco image pipeline configuration from the given context, with no builder options set
 * beyond the context.
 */
package com.facebook;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * 图片加载框架的配置
 */
public class FrescoConfigs {

	public static ImagePipelineConfig getFrescoConfigs(Context context) {
		return ImagePipelineConfig.newBuilder(context).build();
	}
}
