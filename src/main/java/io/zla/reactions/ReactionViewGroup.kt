package io.zla.reactions

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Fills the popup and draws the reactions in a row on a rounded bar above the touched view,
 * clamped to the screen. The reaction under the finger is enlarged and its text, if any, shown
 * above it; lifting the finger on a reaction reports its index.
 */
@SuppressLint("ViewConstructor")
internal class ReactionViewGroup(context: Context, private val config: ReactionsConfig) : ViewGroup(context) {

    private val reactionViews = config.reactions.map { ReactionView(context, it) }
    private val textView = TextView(context)
    private val barDrawable = GradientDrawable()

    // The touched view, in screen coordinates
    private val anchor = Rect()
    // The reactions' background, in this view's coordinates
    private val bar = Rect()

    private var iconSize = config.reactionSize
    private val gap: Int get() = iconSize / 5
    private var selected = -1
    // True until the finger that opened the popup is lifted: lifting it off the reactions keeps
    // the popup open.
    private var openingGesture = false

    private var reactionSelectedListener: ((position: Int) -> Boolean)? = null
    private var dismissListener: (() -> Unit)? = null

    init {
        reactionViews.forEach { addView(it) }
        textView.setTextColor(config.textColor)
        textView.visibility = View.GONE
        addView(textView)
        barDrawable.setColor(config.popupColor)
    }

    fun setReactionSelectedListener(listener: ((position: Int) -> Boolean)?) {
        reactionSelectedListener = listener
    }

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * Places the reactions over the touched view; the event is the touch that opened the popup.
     * The touched view's parents (a scrolling list, a pager) may not take that gesture over.
     */
    fun show(event: MotionEvent, parent: View) {
        parent.parent?.requestDisallowInterceptTouchEvent(true)
        val location = IntArray(2)
        parent.getLocationOnScreen(location)
        anchor.set(location[0], location[1], location[0] + parent.width, location[1] + parent.height)
        openingGesture = event.actionMasked == MotionEvent.ACTION_DOWN
        requestLayout()
    }

    fun dismiss() {
        select(-1)
        openingGesture = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The bar holds n reactions and n + 1 gaps of a fifth of a reaction.
        val n = reactionViews.size.coerceAtLeast(1)
        iconSize = minOf(config.reactionSize, (width - 2 * config.horizontalMargin) * 5 / (6 * n + 1)).coerceAtLeast(1)
        val iconSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY)
        reactionViews.forEach { it.measure(iconSpec, iconSpec) }
        textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val own = IntArray(2)
        getLocationOnScreen(own)
        val barWidth = reactionViews.size * (iconSize + gap) + gap
        val barHeight = iconSize + 2 * gap
        val left = (anchor.centerX() - own[0] - barWidth / 2)
                .coerceAtMost(width - config.horizontalMargin - barWidth)
                .coerceAtLeast(config.horizontalMargin)
        // Above the touched view, or below it when there is no room above
        var top = anchor.top - own[1] - config.verticalMargin - barHeight
        if (top < 0) top = anchor.bottom - own[1] + config.verticalMargin
        top = top.coerceAtMost(height - barHeight).coerceAtLeast(0)

        bar.set(left, top, left + barWidth, top + barHeight)
        barDrawable.cornerRadius = barHeight / 2f
        barDrawable.bounds = bar
        reactionViews.forEachIndexed { i, view ->
            val x = left + gap + i * (iconSize + gap)
            view.layout(x, top + gap, x + iconSize, top + gap + iconSize)
        }
        if (selected >= 0) {
            val icon = reactionViews[selected]
            val x = ((icon.left + icon.right - textView.measuredWidth) / 2)
                    .coerceAtMost(width - textView.measuredWidth).coerceAtLeast(0)
            var y = bar.top - gap - textView.measuredHeight
            if (y < 0) y = bar.bottom + gap
            textView.layout(x, y, x + textView.measuredWidth, y + textView.measuredHeight)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (!bar.isEmpty) barDrawable.draw(canvas)
        super.dispatchDraw(canvas)
    }

    /**
     * Gets the events of the touched view as well as its own, so positions come from raw (screen)
     * coordinates.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> select(indexAt(event))
            MotionEvent.ACTION_UP -> {
                val index = indexAt(event)
                if (index >= 0) {
                    // A listener returning false keeps the popup open.
                    if (reactionSelectedListener?.invoke(index) != false) dismissListener?.invoke()
                } else if (!openingGesture) {
                    dismissListener?.invoke()
                } else {
                    select(-1)
                }
                openingGesture = false
            }
            MotionEvent.ACTION_CANCEL -> {
                select(-1)
                openingGesture = false
            }
        }
        return true
    }

    private fun indexAt(event: MotionEvent): Int {
        if (bar.isEmpty) return -1
        val own = IntArray(2)
        getLocationOnScreen(own)
        val x = event.rawX.toInt() - own[0]
        val y = event.rawY.toInt() - own[1]
        if (y < bar.top - iconSize || y > bar.bottom + iconSize) return -1
        return reactionViews.indexOfFirst { x >= it.left - gap / 2 && x < it.right + gap / 2 }
    }

    private fun select(index: Int) {
        if (index == selected) return
        selected = index
        reactionViews.forEachIndexed { i, view ->
            val scale = if (i == index) 1.3f else 1f
            view.scaleX = scale
            view.scaleY = scale
        }
        val text = if (index >= 0) config.reactionTextProvider(index) else null
        textView.text = text
        textView.visibility = if (text == null) View.GONE else View.VISIBLE
        requestLayout()
    }
}
