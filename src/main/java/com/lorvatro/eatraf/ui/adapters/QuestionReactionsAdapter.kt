/*
 * Lists the users who reacted, each row showing a name, a circular avatar and an icon for the
 * reaction code. A tap opens ProfileDetailsActivity for that row's user.
 */
package com.lorvatro.eatraf.ui.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.QuestionReactionsResponse
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity

import kotlinx.android.synthetic.main.reactions_members_list_item.view.*

class QuestionReactionsAdapter(val context: Context,val dataList: List<QuestionReactionsResponse.Results.Reaction.Data>) : RecyclerView.Adapter<QuestionReactionsAdapter.CustomHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.reactions_members_list_item, parent, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView
        var data = dataList[position]
        itemView.nameTV.text = data.user_name

        // The same load-or-clear step as in the members list: clearing first stops a pending
        // request for an earlier row from landing on this recycled view.
        if (!data.user_image.isNullOrEmpty()) {
            val imgURL = data?.user_image.toString()
            Glide.with(context).load(imgURL).apply(RequestOptions.circleCropTransform()).into(itemView.img);

        } else {
            Glide.with(context).clear(itemView.img)
            itemView.img.setImageResource(R.drawable.ph_avatar)
        }


        // Codes 1 to 5 map to the like, love, haha, sad and dislike icons. A null code throws, and
        // any other number sets no icon here, so reactionImg keeps whatever image it already had.
        if (data.reaction!! == 1) {
            itemView.reactionImg.setImageResource(R.drawable.emoji_like)
        }else if (data.reaction == 2) {
            itemView.reactionImg.setImageResource(R.drawable.emoji_love)
        }else if (data.reaction == 3) {
            itemView.reactionImg.setImageResource(R.drawable.emoji_haha)
        }else if (data.reaction == 4) {
            itemView.reactionImg.setImageResource(R.drawable.emoji_sad)
        }else if (data.reaction == 5) {
            itemView.reactionImg.setImageResource(R.drawable.emoji_dislike)
        }

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val intent = Intent(context, ProfileDetailsActivity::class.java)
                // ProfileDetailsActivity receives the reacting user's id under the key member_id.
                intent.putExtra("member_id", dataList[position].userid)
                context.startActivity(intent)

            }
        })

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
