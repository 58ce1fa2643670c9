/*
 * Loads a font from the app assets and writes it by reflection into a static Typeface field named
 * by the caller, so code that reads that field gets the asset font.
 */
package com.lorvatro.eatraf.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface

@SuppressLint("PrivateResource")
object FontsOverride {

    fun setDefaultFont(context: Context,
                       staticTypefaceFieldName: String, fontAssetName: String) {
        val regular = Typeface.createFromAsset(context.assets,
                fontAssetName)
        replaceFont(staticTypefaceFieldName, regular)
    }

    internal fun replaceFont(staticTypefaceFieldName: String,
                            newTypeface: Typeface) {
        try {
            val staticField = Typeface::class.java
                    .getDeclaredField(staticTypefaceFieldName)
            // Opening access lets set write a field that is not public, and the null receiver
            // selects the static field.
            staticField.isAccessible = true
            staticField.set(null, newTypeface)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }
}
