/*
 * Binds a mutable list of the user's own questions into profile_questions_list_item rows. The
 * question side uses the name and image of the user read through SharedPreferenceHelper. The
 * answer side comes from each row's fields and is hidden when the row has no answer.
 * onBindViewHolder does all the filling and image loading, sets the answer section's visibility on
 * every bind, and wires both name labels to open ProfileDetailsActivity with a "member_id" extra.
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
import com.lorvatro.eatraf.model.ProfileQuestionsResponse
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity
import com.lorvatro.eatraf.utils.SharedPreferenceHelper

class ProfileQuestionsAdapter(
    val context: Context,
    val dataList: MutableList<ProfileQuestionsResponse.Results.GroupQuestion.Data>
) : RecyclerView.Adapter<ProfileQuestionsAdapter.CustomHolder>() {
    var selectedPosition: Int? = null

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.profile_questions_list_item, parent, false)
        Log.e("onCreateViewHolder", "setOnClickListener")

        return CustomHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val view = holder.itemView
        val item = dataList[position]

        // This throws when the row's group or the group's name is null.
        view.findViewById<TextView>(R.id.groupNameTV)
            .setText(item.group?.name!!)
        // Both reads use `!!`, so binding throws when the helper returns null. The first read
        // supplies the question owner's image and the second supplies the name.
        val userData = SharedPreferenceHelper.getUserData(context)!!
        val questionOwnerImg = userData.image
        val userData2 = SharedPreferenceHelper.getUserData(context)!!
        val questionOwnerName = userData2.name

        // A null or empty stored image issues no Glide load for this row.
        if (!questionOwnerImg.isNullOrEmpty()) {
            Glide.with(context).load(questionOwnerImg)
                .apply(RequestOptions.circleCropTransform()).into(view.findViewById<ImageView>(R.id.questionOwnerImg))
        }
        view.findViewById<TextView>(R.id.questionOwnerNameTV)
            .setText(questionOwnerName)
        view.findViewById<TextView>(R.id.questionDurationTV)
            .setText(item.from)
        view.findViewById<TextView>(R.id.questionTV)
            .setText(item.ques)
        view.findViewById<TextView>(R.id.answerOwnerNameTV)
            .setText(item.nameofuserofanser)
        view.findViewById<TextView>(R.id.answerDurationTV)
            .setText(item.answerfrom)
        // The safe call shows null text when the row has no answer object.
        view.findViewById<TextView>(R.id.answerTV)
            .setText(item.answer?.answer)

        view.findViewById<TextView>(R.id.questionOwnerNameTV).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, ProfileDetailsActivity::class.java)
                // The question owner's id comes from the row's userid, read at tap time through
                // the position captured at bind.
                intent.putExtra("member_id", dataList[position].userid)
                context.startActivity(intent)
            }
        })

        view.findViewById<TextView>(R.id.answerOwnerNameTV).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, ProfileDetailsActivity::class.java)
                // The answer owner's id comes from the row's `to` field.
                intent.putExtra("member_id", dataList[position].to)
                context.startActivity(intent)
            }
        })

        if (item.answer!=null){
            // recycled rows may have had the answer section hidden
            view.findViewById<ConstraintLayout>(R.id.answerLayout).visibility= View.VISIBLE
            // The answer avatar is taken from imageofuserofques, converted with toString() and
            // cropped to a circle.
            val imgURL = item.imageofuserofques.toString()
            Glide.with(context).load(imgURL)
                .apply(RequestOptions.circleCropTransform())
                .into(view.findViewById<ImageView>(R.id.answerOwnerImg))
        }else{
            view.findViewById<ConstraintLayout>(R.id.answerLayout).visibility= View.GONE
        }

    }

}
