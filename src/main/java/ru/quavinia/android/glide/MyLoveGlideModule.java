package ru.quavinia.android.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module; Glide's annotation processor makes GlideApp and GlideRequests from it.
 */
@GlideModule
public final class MyLoveGlideModule extends AppGlideModule {
}
