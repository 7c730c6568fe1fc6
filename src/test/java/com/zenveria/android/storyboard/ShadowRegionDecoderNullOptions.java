package com.zenveria.android.storyboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;

/**
 * Host support: Robolectric's BitmapRegionDecoder fails on null options, which Android takes as the defaults
 * (StoryboardHandler passes null).
 */
@Implements(BitmapRegionDecoder.class)
public class ShadowRegionDecoderNullOptions extends ShadowBitmapRegionDecoder {

    @Implementation
    @Override
    protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        // A fresh Options has every field at its default, as a null means on a device; options
        // that are not null pass through unchanged.
        return super.decodeRegion(rect, options != null ? options : new BitmapFactory.Options());
    }
}
