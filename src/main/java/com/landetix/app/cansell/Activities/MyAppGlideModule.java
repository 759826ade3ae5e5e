/*
 * Registers an empty app-wide Glide module so Glide's annotation processing picks up the app.
 */
package com.landetix.app.cansell.Activities;

import com.bumptech.glide.annotation.GlideModule;

@GlideModule
public final class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
