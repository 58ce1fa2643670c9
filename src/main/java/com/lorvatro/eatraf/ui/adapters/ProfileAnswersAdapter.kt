/*
 * Binds a mutable list of answered-question records into profile_answers_list_item rows for a
 * RecyclerView. Each row shows the question owner's name, avatar and question, next to an answer
 * whose author name and avatar come from the user record read through SharedPreferenceHelper, not
 * from the row's data. onCreateViewHolder only inflates the layout. onBindViewHolder fills every
 * field, starts Glide image loads and wires both name labels to open ProfileDetailsActivity with a
 * "member_id" extra. dataList is read directly, so callers that change it must notify the adapter.
 */
package com.lorvatro.eatraf.ui.adapters

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.ProfileAnswersResponse
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity
import com.lorvatro.eatraf.utils.SharedPreferenceHelper

class ProfileAnswersAdapter(
    val context: Context,
    val dataList: MutableList<ProfileAnswersResponse.Results.GroupQuestion.Data>
) : RecyclerView.Adapter<ProfileAnswersAdapter.CustomHolder>() {

    /**
     * The holder keeps no view references, so each bind looks up every view with findViewById on
     * itemView.
     */
    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.profile_answers_list_item, parent, false)
        Log.e("onCreateViewHolder", "setOnClickListener")

        return CustomHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val view = holder.itemView
        val item = dataList[position]

        view.findViewById<TextView>(R.id.groupNameTV)
            .setText(item.group)
        // The `!!` makes binding throw if the helper returns null. The helper is called twice:
        // once for the answer owner's image and once for the name.
        val userData = SharedPreferenceHelper.getUserData(context)!!
        val answerOwnerImage = userData.image
        val userData2 = SharedPreferenceHelper.getUserData(context)!!
        val answerOwnerName = userData2.name

        // A load is issued only when the question owner's image is non-empty; otherwise a recycled
        // row gets the placeholder back.
        if (item.imageofuserofques.isNullOrEmpty()) {
            Glide.with(context).clear(view.findViewById<ImageView>(R.id.questionOwnerImg))
            view.findViewById<ImageView>(R.id.questionOwnerImg).setImageResource(R.drawable.ph_avatar)
        } else {
            Glide.with(context).load(item.imageofuserofques)
                .apply(RequestOptions.circleCropTransform()).into(view.findViewById<ImageView>(R.id.questionOwnerImg))
        }

        view.findViewById<TextView>(R.id.questionOwnerNameTV)
            .setText(item.nameofuserofques)
        view.findViewById<TextView>(R.id.questionDurationTV)
            .setText(item.quesfrom)
        view.findViewById<TextView>(R.id.questionTV)
            .setText(item.que)
        view.findViewById<TextView>(R.id.answerOwnerNameTV)
            .setText(answerOwnerName)
        view.findViewById<TextView>(R.id.answerDurationTV)
            .setText(item.from)
        view.findViewById<TextView>(R.id.answerTV)
            .setText(item.answer)

        // The listener reads dataList[position] when the label is tapped, using the position
        // captured at bind time. The extra is quetion's userid, or null when quetion is null.
        view.findViewById<TextView>(R.id.questionOwnerNameTV).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, ProfileDetailsActivity::class.java)
                intent.putExtra("member_id", dataList[position].quetion?.userid)
                context.startActivity(intent)
            }
        })

        // The answer owner's id comes from the row's `to` field.
        view.findViewById<TextView>(R.id.answerOwnerNameTV).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, ProfileDetailsActivity::class.java)
                intent.putExtra("member_id", dataList[position].to)
                context.startActivity(intent)
            }
        })

        // The check is for null only, so a non-null stored image, even an empty one, is passed to
        // Glide. A null image hides the whole answer section instead.
        if (answerOwnerImage!=null){
            Glide.with(context).load(answerOwnerImage)
                .apply(RequestOptions.circleCropTransform())
                .into(view.findViewById<ImageView>(R.id.answerOwnerImg))
        }else{
            view.findViewById<ConstraintLayout>(R.id.answerLayout).visibility= View.GONE
        }

    }

}
