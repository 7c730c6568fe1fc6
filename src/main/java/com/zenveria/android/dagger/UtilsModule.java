/*
 * Binds a single MediaUtils instance, created with its no-argument constructor.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.utils.MediaUtils;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class UtilsModule {

    @Provides
    @Singleton
    public MediaUtils provideMediaUtils() {
        return new MediaUtils();
    }

}
