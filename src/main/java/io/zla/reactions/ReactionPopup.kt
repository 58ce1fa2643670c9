/*
 * A full-screen, transparent PopupWindow whose FrameLayout root hosts a ReactionViewGroup centred
 * in it. The first touch sent to onTouch shows the window over the touched view's window, then
 * starts the group with that event. Every touch, the first included, goes on to the group, and its
 * result is onTouch's result. Dismissal runs both ways: the group's dismiss listener closes the
 * window, and dismiss() stops the group before closing the window.
 */
package io.zla.reactions

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * Popup for showing reactions and firing callbacks when a reaction is selected
 *
 * @param context used for root view and popup
 * @param reactionsConfig configuration of the shown reactions
 * @param reactionSelectedListener called when a reaction is selected
 */
public class ReactionPopup @JvmOverloads constructor(
    context: Context,
    reactionsConfig: ReactionsConfig,
    reactionSelectedListener: ((position: Int) -> Boolean)? = null
) : PopupWindow(context), View.OnTouchListener {

    /**
     * The popup's content root. Matching the parent lets the centred group sit in the middle of
     * the screen.
     */
    private val rootView = FrameLayout(context)

    init {
        rootView.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)

        contentView = rootView
        width = MATCH_PARENT
        height = MATCH_PARENT
        // Focusable, so the popup receives input while it is shown.
        isFocusable = true
        // A transparent drawable, so only the reaction group is visible over the screen.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    public var reactionSelectedListener: ((position: Int) -> Boolean)? = reactionSelectedListener

    /**
     * Built on first use, either the first touch or a dismiss() call. NONE skips locking, so this
     * must stay on the UI thread.
     */
    private val view: ReactionViewGroup by lazy(LazyThreadSafetyMode.NONE) {
        ReactionViewGroup(context, reactionsConfig).also {
            it.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)
            // Passes the listener value as it is at creation; assigning reactionSelectedListener
            // after this point does not reach the group.
            it.setReactionSelectedListener(this.reactionSelectedListener)
            rootView.addView(it)
            it.setDismissListener { dismiss() }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Shows the window only once per showing, so later move or up events reach the group
        // without starting it again.
        if (!isShowing) {
            showAtLocation(v, Gravity.NO_GRAVITY, 0, 0)
            view.show(event, v)
        }

        // Returns the group's handling result for every event, including the one that opened the
        // popup.
        return view.onTouchEvent(event)
    }

    /**
     * The group is dismissed before the window, so it can clean up while still attached.
     */
    override fun dismiss() {
        view.dismiss()

        super.dismiss()
    }
}
