/*
 * Shows users as rows with a name and a circular avatar. A tap posts a QuestionMemebrsEventBus
 * event with that user's id and name on the default EventBus, so the choice reaches any subscriber
 * registered at the time.
 */
package com.lorvatro.eatraf.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.utils.QuestionMemebrsEventBus

import kotlinx.android.synthetic.main.question_members_list_item.view.*

import org.greenrobot.eventbus.EventBus

class QuestionMembersAdapter(val context: Context,val dataList: List<User>) : RecyclerView.Adapter<QuestionMembersAdapter.CustomHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.question_members_list_item, parent, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView
        var data = dataList[position]
        itemView.nameTV.text = data.name

        // A non-empty image is loaded with a circle crop; otherwise the Glide request on the
        // recycled view is cleared before the placeholder is set, so a late load cannot put an
        // earlier row's avatar back.
        if (!data.image.isNullOrEmpty()) {
            val imgURL = data?.image.toString()
            Glide.with(context).load(imgURL).apply(RequestOptions.circleCropTransform()).into(itemView.img);

        } else {
            Glide.with(context).clear(itemView.img)
            itemView.img.setImageResource(R.drawable.ph_avatar)
        }

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Both id and name must be non-null, or the tap throws before anything is posted.
                val data = QuestionMemebrsEventBus(dataList[position].id!!,dataList[position].name!!)
                EventBus.getDefault().post(
                    data)
            }
        })

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
