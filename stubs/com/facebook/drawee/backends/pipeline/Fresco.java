// Stand-in for Fresco's entry point: the real one loads native code (SoLoader) that cannot run here; SimpleDraweeView needs no set-up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {

    private static ImagePipelineConfig config;

    private Fresco() {
    }

    public static void initialize(Context context, ImagePipelineConfig imagePipelineConfig) {
        config = imagePipelineConfig;
    }
}
