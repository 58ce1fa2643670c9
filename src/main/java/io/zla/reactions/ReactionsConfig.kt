package io.zla.reactions

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat

/**
 * What a ReactionPopup shows: the reactions, their optional texts, sizes and colors. The
 * horizontal margin is kept from the screen's sides, the vertical one from the touched view.
 */
class ReactionsConfig(
    val reactions: List<Reaction>,
    val reactionSize: Int,
    val horizontalMargin: Int,
    val verticalMargin: Int,
    val popupColor: Int,
    val textColor: Int,
    val reactionTextProvider: (position: Int) -> CharSequence?
)

class ReactionsConfigBuilder(private val context: Context) {

    private var reactions: List<Reaction> = emptyList()
    private var reactionTextProvider: (position: Int) -> CharSequence? = NO_TEXT_PROVIDER
    private var horizontalMargin = 0
    private var verticalMargin = 0
    private var popupColor = Color.WHITE
    private var textColor = Color.BLACK

    /**
     * One reaction per drawable resource id, in the given order.
     */
    fun withReactions(reactions: IntArray) = apply {
        this.reactions = reactions.map { Reaction(ContextCompat.getDrawable(context, it)!!) }
    }

    fun withReactionTexts(reactionTextProvider: (position: Int) -> CharSequence?) = apply {
        this.reactionTextProvider = reactionTextProvider
    }

    fun withHorizontalMargin(margin: Int) = apply { horizontalMargin = margin }

    fun withVerticalMargin(margin: Int) = apply { verticalMargin = margin }

    fun withPopupColor(color: Int) = apply { popupColor = color }

    fun withTextColor(color: Int) = apply { textColor = color }

    /**
     * Reactions are 40dp wide, less when the row would not fit between the margins.
     */
    fun build() = ReactionsConfig(
        reactions,
        (40 * context.resources.displayMetrics.density).toInt(),
        horizontalMargin,
        verticalMargin,
        popupColor,
        textColor,
        reactionTextProvider
    )
}
