/*
 * An ImageView showing one Reaction that caches its on-screen position. Layout clears the cache so
 * the next read measures it again. Callers get the same Point instance each time.
 */
package io.zla.reactions

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.widget.ImageView

@SuppressLint("ViewConstructor")
internal class ReactionView(context: Context, val reaction: Reaction) : ImageView(context) {

    /**
     * Cached screen position; (0,0) means not yet measured.
     */
    private val location: Point = Point()

    init {
        scaleType = reaction.scaleType
        setImageDrawable(reaction.image)
    }

    fun getLocation(): Point {
        // A zero in either coordinate forces a new read. A view really at x=0, for example, is
        // measured again on every call.
        if (location.x == 0 || location.y == 0) {
            val array = IntArray(2)
            getLocationOnScreen(array)
            location.set(array[0], array[1])
        }
        return location
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Reset the cached screen location after layout
        getLocation().set(0, 0)
    }
}
