package ru.quavinia.android.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor makes GlideApp, GlideRequests and
 * GlideRequest in this package from it.
 */
@GlideModule
public final class AppGlideModuleImpl extends AppGlideModule {
}
