/*
 * Shows a list of User records as rows of the group_members_list_item layout, showing only name
 * and avatar, and opens ProfileDetailsActivity when a row is tapped. onCreateViewHolder inflates
 * an empty holder, and onBindViewHolder finds each view by id on every bind and fills it from
 * dataList at that position. The adapter keeps the caller's list itself, so a caller that changes
 * the list must notify the adapter.
 */
package com.lorvatro.eatraf.ui.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity

class SearchMembersAdapter(val context: Context, val dataList: MutableList<User>) :
    RecyclerView.Adapter<SearchMembersAdapter.CustomHolder>() {

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val v = LayoutInflater.from(context)
            .inflate(
                R.layout.group_members_list_item,
                parent, false
            )
        return CustomHolder(v)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val item = holder.itemView
        val user = dataList[position]

        val adminTV = item.findViewById<TextView>(R.id.adminTV)
        // The shared row layout has an admin label and a menu button, and both are hidden on every
        // bind so a recycled row never shows them.
        adminTV.visibility = View.GONE

        val menuBtn = item.findViewById<ImageButton>(R.id.menuBtn)
        menuBtn.visibility = View.GONE

        // The name is force-unwrapped, so a User with a null name throws here.
        item.findViewById<TextView>(R.id.nameTV).text = user.name!!

        // A null or empty image skips the Glide load and shows the placeholder; a loaded image is
        // circle-cropped.
        if (user.image != null && user.image!!.isNotEmpty()) {
            val imgURL = user.image.toString()
            Glide.with(context)
                .load(imgURL)
                .apply(RequestOptions.circleCropTransform())
                .into(item.findViewById<ImageView>(R.id.img))
        } else {
            // Clearing first cancels any pending Glide load into this recycled view, so an earlier
            // user's image cannot replace the placeholder once it arrives.
            Glide.with(context).clear(item.findViewById<ImageView>(R.id.img))
            item.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ph_avatar)
        }



        // The listener keeps the position from bind time and reads dataList at that index only
        // when the row is tapped.
        item.setOnClickListener {
            val intent = Intent(context, ProfileDetailsActivity::class.java)
            // The id is sent under "member_id"; a null id is still put as the extra.
            intent.putExtra("member_id", dataList[position].id)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        // Logs the size at error level each time the RecyclerView asks for the count.
        Log.e("Members count: ", dataList.size.toString())
        return dataList.size
    }

}
