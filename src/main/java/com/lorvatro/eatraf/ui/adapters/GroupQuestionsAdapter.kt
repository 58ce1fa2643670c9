/*
 * Binds group questions into RecyclerView rows, each showing the asker, the question, an optional
 * answer block, a reaction summary, and react, share and report buttons. onBindViewHolder reads
 * one Data item per position and sets listeners that capture that position and read dataList again
 * when they fire. Picking a reaction updates reactionsList and the item's counters in place,
 * redraws the row with notifyItemChanged, then sends the 1-based choice to the presenter. Reports
 * go through a dialog that passes non-empty text to the presenter.
 */
package com.lorvatro.eatraf.ui.adapters

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.GroupQuestionsResponse
import com.lorvatro.eatraf.presenter.GroupQuestionsPresenter
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity
import com.lorvatro.eatraf.ui.activities.QuestionReactionsActivity
import com.lorvatro.eatraf.utils.Util
import io.zla.reactions.ReactionPopup
import io.zla.reactions.ReactionsConfigBuilder

/**
 * The items in dataList are changed in place by the reaction handling, so the caller's list shows
 * the new counts too; the list itself is never replaced here.
 */
class GroupQuestionsAdapter(
    val context: Context, val groupId: Long?, val presenter: GroupQuestionsPresenter,
    val dataList: List<GroupQuestionsResponse.Results.GroupQuestion.Data>
) : RecyclerView.Adapter<GroupQuestionsAdapter.CustomHolder>(), PopupMenu.OnMenuItemClickListener {

    var selectedPosition: Int? = null

    /**
     * Holds no cached views, so onBindViewHolder calls findViewById on itemView for every field on
     * each bind.
     */
    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    // Position -> chosen reaction (1-based index)
    var reactionsList: MutableMap<Int, Int> = LinkedHashMap<Int, Int>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {

        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // while leaving the attaching to the RecyclerView.
        val mView: View = LayoutInflater.from(context).inflate(
            R.layout.group_questions_list_item,
            parent, false
        )
        Log.e("onCreateViewHolder", "setOnClickListener")
        return CustomHolder(mView)
    }

    override fun getItemCount(): Int {
        // One row per Data item; there are no header or footer rows.
        return dataList.size
    }


    /**
     * Every branch below sets visibility both ways, because a recycled row keeps whatever the
     * previous item left visible.
     */
    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val view = holder.itemView
        val item = dataList[position]
        val reactionscount = item.reactionscount

        // The summary shows only when reactionscount is positive, and each icon only when its own
        // counter is, e.g. reactionscount 4 with reaction_1 = 3 and reaction_3 = 1 shows the text
        // 4 with the like and haha icons. The sum text is reactionscount itself, not a total of
        // the five counters, and !! throws if any counter read here is null.
        if (reactionscount!! > 0) {
            view.findViewById<LinearLayout>(R.id.reactionsLayout).visibility =
                View.VISIBLE

            view.findViewById<TextView>(R.id.reactionsSum).text =
                "${item.reactionscount}"
            if (item.reaction_1!! > 0) {
                view.findViewById<ImageView>(R.id.reaction1).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.reaction1)
                    .setImageResource(R.drawable.emoji_like)
            } else {
                view.findViewById<ImageView>(R.id.reaction1).visibility = View.GONE
            }
            if (item.reaction_2!! > 0) {
                view.findViewById<ImageView>(R.id.reaction2).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.reaction2)
                    .setImageResource(R.drawable.emoji_love)
            } else {
                view.findViewById<ImageView>(R.id.reaction2).visibility = View.GONE
            }
            if (item.reaction_3!! > 0) {
                view.findViewById<ImageView>(R.id.reaction3).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.reaction3)
                    .setImageResource(R.drawable.emoji_haha)
            } else {
                view.findViewById<ImageView>(R.id.reaction3).visibility = View.GONE
            }
            if (item.reaction_4!! > 0) {
                view.findViewById<ImageView>(R.id.reaction4).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.reaction4)
                    .setImageResource(R.drawable.emoji_sad)
            } else {
                view.findViewById<ImageView>(R.id.reaction4).visibility = View.GONE
            }
            if (item.reaction_5!! > 0) {
                view.findViewById<ImageView>(R.id.reaction5).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.reaction5)
                    .setImageResource(R.drawable.emoji_dislike)
            } else {
                view.findViewById<ImageView>(R.id.reaction5).visibility = View.GONE
            }
        } else {
            view.findViewById<LinearLayout>(R.id.reactionsLayout).visibility =
                View.GONE
        }

        // A new ReactionPopup is built on every bind so that it captures this row's position; it
        // works as the button's touch listener.
        val btniTouch = initializeReactBtn(position)
        view.findViewById<Button>(R.id.reactBtn).setOnTouchListener(btniTouch)

        // Opens the reaction details for this question, passing its id under "id"; the id!! throws
        // on tap if the id is null.
        view.findViewById<LinearLayout>(R.id.reactionsLayout).setOnClickListener(View.OnClickListener {
            val intent = Intent(context, QuestionReactionsActivity::class.java)
            val id = dataList[position].id
            intent.putExtra("id", id!!)
            context.startActivity(intent)
        })

        // Clearing the Glide request before setting the placeholder stops a load started for the
        // row's previous item from landing on this one later.
        if (item.user_image.isNullOrEmpty() == false) {
            val imgURL = item.user_image
            Glide.with(context).load(imgURL)
                .apply(RequestOptions.circleCropTransform())
                .into(view.findViewById(R.id.questionOwnerImg))
        } else {
            Glide.with(context).clear(view.findViewById<ImageView>(R.id.questionOwnerImg))
            view.findViewById<ImageView>(R.id.questionOwnerImg).setImageResource(R.drawable.ph_avatar)
        }
        view.findViewById<TextView>(R.id.questionOwnerNameTV).text = item.user

        view.findViewById<TextView>(R.id.questionDurationTV).text = item.from
        view.findViewById<TextView>(R.id.questionTV).text = item.ques

        // Opens the asker's profile with userid under "member_id".
        view.findViewById<TextView>(R.id.questionOwnerNameTV)
            .setOnClickListener(View.OnClickListener {
                val intent = Intent(context, ProfileDetailsActivity::class.java)
                intent.putExtra("member_id", dataList[position].userid)
                context.startActivity(intent)
            })

        if (item.answer != null) {
            // A recycled row may have had its answer block hidden.
            view.findViewById<ConstraintLayout>(R.id.answerLayout).visibility = View.VISIBLE
            if (item.answer_user_image.isNullOrEmpty() == false) {
                val imgURL = item.answer_user_image
                Glide.with(context).load(imgURL)
                    .apply(RequestOptions.circleCropTransform())
                    .into(view.findViewById(R.id.answerOwnerImg))
            } else {
                Glide.with(context).clear(view.findViewById<ImageView>(R.id.answerOwnerImg))
                view.findViewById<ImageView>(R.id.answerOwnerImg).setImageResource(R.drawable.ph_avatar)
            }

            view.findViewById<TextView>(R.id.answerOwnerNameTV).text = item.answer_user_name
            view.findViewById<TextView>(R.id.answerDurationTV).text = item.answer_from
            view.findViewById<TextView>(R.id.answerTV).text = item.answer!!.answer


        } else {
            view.findViewById<ConstraintLayout>(R.id.answerLayout).visibility = View.GONE
        }
        // Set even when the answer block is hidden; with no answer the extra is null.
        view.findViewById<TextView>(R.id.answerOwnerNameTV)
            .setOnClickListener(View.OnClickListener {
                val intent = Intent(context, ProfileDetailsActivity::class.java)
                val answer = dataList[position].answer
                intent.putExtra("member_id", answer?.userid)
                context.startActivity(intent)
            })

        // Sharing fires on ACTION_DOWN, then the event goes on to the button's own onTouchEvent so
        // its normal press handling still runs; true is returned only when v is null.
        view.findViewById<Button>(R.id.shareBtn).setOnTouchListener(View.OnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                Log.e("questions size", "${dataList.size} - ${position}")
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    // The text and the text/plain type are added only when the facebook string is
                    // non-empty; !! throws here if it is null.
                    if (dataList[position].facebook!!.length > 0) {
                        putExtra(Intent.EXTRA_TEXT, dataList[position].facebook!!)
                        type = "text/plain"
                    }
                }
                context.startActivity(
                    Intent.createChooser(
                        sendIntent,
                        context.resources.getString(R.string.share_with)
                    )
                )
            }
            v?.onTouchEvent(event) ?: true
        })

        // Reports use the question id, read from dataList when the button is tapped.
        view.findViewById<Button>(R.id.reportBtn).setOnClickListener(View.OnClickListener {

            showReportDialog(dataList[position].id)


        })

    }

    /**
     * The popup reports a 0-based index in the order of the reactions array (0 like to 4 dislike),
     * while reactionsList and the presenter use that index plus one.
     */
    private fun initializeReactBtn(pos: Int): ReactionPopup {

        val builder: ReactionsConfigBuilder

        val reactionTexts = arrayOf("like", "love", "laugh", "sad", "dislike")

        val reactions =
            intArrayOf(
                R.drawable.emoji_like,
                R.drawable.emoji_love,
                R.drawable.emoji_haha,
                R.drawable.emoji_sad,
                R.drawable.emoji_dislike
            )

        // Labels come from reactionTexts by the same index as the drawables, so both arrays must
        // keep the same order and length.
        builder = ReactionsConfigBuilder(context)
            .withReactions(reactions)
            .withReactionTexts { index -> reactionTexts[index] }
            .withHorizontalMargin(50)
            .withVerticalMargin(20)
            .withTextColor(Color.BLUE)
            .withPopupColor(ContextCompat.getColor(context, R.color.gray_light_2))

        // Tapping the same reaction again undoes it and lowers reactionscount; a different one
        // moves the vote, so that counter drops and the new one rises; a first reaction also
        // raises reactionscount.
        val popup = ReactionPopup(context, builder.build()) { item ->
            Log.e("Reaction Index: ", item.toString())
            Log.e("POSITION: ", pos.toString())
            // It also returns boolean value
            if (reactionsList.containsKey(pos)) {
                // Example: reactionsList[pos] = 2 (love) gives oldReactIndex 1. Picking index 1
                // again lowers reaction_2, removes the entry and lowers reactionscount. Picking
                // index 3 instead lowers reaction_2, stores 4, raises reaction_4 and leaves
                // reactionscount unchanged.
                val oldReactIndex = reactionsList.get(pos)!! - 1
                if (oldReactIndex == item) {
                    decrementReactions(oldReactIndex!!, pos)
                    reactionsList.remove(pos)
                    dataList[pos].reactionscount = dataList[pos].reactionscount!! - 1
                } else {
                    decrementReactions(oldReactIndex!!, pos)
                    reactionsList.put(pos, item + 1)
                    incrementReactions(item, pos)
                }
            } else {
                // The map starts empty and records only choices made through this adapter, so a
                // position with no entry is treated as a first reaction.
                reactionsList.put(pos, item + 1)
                incrementReactions(item, pos)
                dataList[pos].reactionscount = dataList[pos].reactionscount!! + 1
            }
            // Rebinds the row so the icons and the sum follow the new counters; this also builds a
            // fresh popup for the position.
            notifyItemChanged(pos)

            // The same 1-based value is sent whether the tap added, moved or undid the reaction;
            // !! throws if the question id is null.
            presenter.addReact(dataList[pos].id!!, item + 1)
            true
        }
        return popup
    }

    /**
     * Maps index 0..4 to reaction_1..reaction_5; any other index changes nothing, and !! throws if
     * the chosen counter is null.
     */
    fun incrementReactions(index: Int, pos: Int) {
        if (index == 0) {
            dataList[pos].reaction_1 = dataList[pos].reaction_1!! + 1

        } else if (index == 1) {
            dataList[pos].reaction_2 = dataList[pos].reaction_2!! + 1

        } else if (index == 2) {
            dataList[pos].reaction_3 = dataList[pos].reaction_3!! + 1

        } else if (index == 3) {
            dataList[pos].reaction_4 = dataList[pos].reaction_4!! + 1

        } else if (index == 4) {
            dataList[pos].reaction_5 = dataList[pos].reaction_5!! + 1
        }
    }

    /**
     * Mirror of incrementReactions with the same index mapping; it does not stop a counter from
     * going below zero.
     */
    fun decrementReactions(index: Int, pos: Int) {
        if (index == 0) {
            dataList[pos].reaction_1 = dataList[pos].reaction_1!! - 1

        } else if (index == 1) {
            dataList[pos].reaction_2 = dataList[pos].reaction_2!! - 1

        } else if (index == 2) {
            dataList[pos].reaction_3 = dataList[pos].reaction_3!! - 1

        } else if (index == 3) {
            dataList[pos].reaction_4 = dataList[pos].reaction_4!! - 1

        } else if (index == 4) {
            dataList[pos].reaction_5 = dataList[pos].reaction_5!! - 1
        }
    }


    /**
     * Builds an untitled, cancelable dialog from report_dialog that can be closed with closeBtn or
     * sent with sendBtn.
     */
    private fun showReportDialog(id: Long?) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.report_dialog)
        dialog.findViewById<Button>(R.id.closeBtn).setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        dialog.findViewById<Button>(R.id.sendBtn).setOnClickListener(View.OnClickListener {
            val msg = dialog.findViewById<EditText>(R.id.msgTV).text.toString()
            // An empty message shows the empty_field notice and leaves the report dialog open;
            // otherwise the report goes out as type "que" and the dialog closes.
            if (msg.length > 0) {
                presenter.handleReport(id!!, "que", msg)
                dialog.dismiss()
            } else {
                Util.showMsgDialog(context, "${context.resources.getString(R.string.empty_field)}")
            }
        })
        dialog.show()
        // The width is set only after show(), stretching the dialog across the screen while its
        // height wraps its content.
        dialog.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    private fun showPopupMenu(view: View) {}

    /**
     * Logs the item id and returns true for editItem and deleteItem, marking the click as handled
     * without doing anything else; any other item, or null, returns false.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {

        Log.e("onMenuItemClick", "${item?.itemId}")
        return when (item?.itemId) {
            R.id.editItem -> true
            R.id.deleteItem -> {
                true
            }
            else -> false
        }
    }


}
