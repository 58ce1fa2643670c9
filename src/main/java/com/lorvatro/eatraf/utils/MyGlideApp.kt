/*
 * Registers an app-level Glide module so Glide's annotation processor generates the app's Glide
 * API.
 */
package com.lorvatro.eatraf.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyGlideApp : AppGlideModule()
