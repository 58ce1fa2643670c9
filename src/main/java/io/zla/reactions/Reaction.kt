/*
 * Holds one reaction image and its scale type, FIT_CENTER unless one is given.
 */
package io.zla.reactions

import android.graphics.drawable.Drawable
import android.widget.ImageView

data class Reaction(val image: Drawable, val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER)
