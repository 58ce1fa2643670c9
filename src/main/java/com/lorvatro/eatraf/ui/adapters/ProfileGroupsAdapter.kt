/*
 * Fills profile_group_list_item rows from a mutable list of group records. Each row shows the
 * group's name, a type label, its member count, an active-state dot and a rounded group image. The
 * presenter is stored but is not used by the binding here. All work happens in onBindViewHolder,
 * which sets every view on each bind, so a recycled row gets fresh values.
 */
package com.lorvatro.eatraf.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.GroupsResponse
import com.lorvatro.eatraf.presenter.GroupsPresenter

class ProfileGroupsAdapter(
    val context: Context,
    val presenter: GroupsPresenter,
    val dataList: MutableList<GroupsResponse.Results.Group.Data>
) : RecyclerView.Adapter<ProfileGroupsAdapter.CustomHolder>() {

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.profile_group_list_item, parent, false)

        return CustomHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val view = holder.itemView
        val item = dataList[position]
        Log.e("my group adapter", item.name)

        view.findViewById<TextView>(R.id.groupName)
            .setText(item.name)
        val type = item.type
        // Type is compared case-sensitively with "private", which gets the first label. Any other
        // value, including "Private", gets the second label, and a null type throws.
        if (type!!.equals("private")){
            view.findViewById<TextView>(R.id.groupTypeTV)
                .setText("خاص")
         }else{
            view.findViewById<TextView>(R.id.groupTypeTV)
                .setText("عام")
         }
        // The member count is prefixed with ": ", so a count of 12 shows ": 12".
        view.findViewById<TextView>(R.id.membersTV)
            .setText(": "+item.users_count)
        val active = item.active
        // This check ignores case, so "yes", "YES" and "Yes" all show the green dot. Any other
        // value shows red, and a null value throws.
        if (active!!.equals("yes",true)){
            view.findViewById<ImageView>(R.id.statusImg)
                .setImageResource(R.drawable.ic_circle_green)
        }else{
            view.findViewById<ImageView>(R.id.statusImg)
                .setImageResource(R.drawable.ic_circle_red)
        }
        val group_image =  item.group_image

         // A null or empty image issues no load and shows the placeholder.
         if(group_image.isNullOrEmpty()){
            Glide.with(context).clear(view.findViewById<ImageView>(R.id.img))
            view.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ph_group)
        }else{

                val imgURL = item.group_image.toString()
         // CenterCrop runs before RoundedCorners(20), so the image first fills the view and then
         // has its corners rounded with a radius of 20 pixels.
         Glide.with(context).load(imgURL)
            .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(20)))
                       .into(view.findViewById<ImageView>(R.id.img))
        }



    }

}
