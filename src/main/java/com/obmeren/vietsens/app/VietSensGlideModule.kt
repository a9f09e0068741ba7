package com.obmeren.vietsens.app

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Makes Glide's annotation processor generate GlideApp in this package.
 */
@GlideModule
class VietSensGlideModule : AppGlideModule() {
    // No library modules are declared in a manifest, so the manifest is not scanned.
    override fun isManifestParsingEnabled() = false
}
