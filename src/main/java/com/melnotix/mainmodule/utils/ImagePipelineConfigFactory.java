/*
 * Lazily builds one default image-pipeline configuration on the first request and returns that
 * same instance afterwards; synchronized so concurrent first calls build it only once, and later
 * Context arguments are ignored.
 */
package com.melnotix.mainmodule.utils;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco 图片管线配置，每个进程只建一次
 */
public class ImagePipelineConfigFactory {

    private static ImagePipelineConfig sImagePipelineConfig;

    public static synchronized ImagePipelineConfig getImagePipelineConfig(Context context) {
        if (sImagePipelineConfig == null) {
            sImagePipelineConfig = ImagePipelineConfig.newBuilder(context).build();
        }
        return sImagePipelineConfig;
    }
}
