/*
 * Shows a list of group entries in a RecyclerView, inflating each row from the public group layout
 * and filling it in onBindViewHolder from dataList. The join and favorite buttons report to the
 * presenter and change the matching entry in dataList and the row's views at once, without waiting
 * for any reply. The type string decides what un-favoriting does: in "favorite_groups" the row is
 * removed, elsewhere its heart turns gray. Tapping a row opens GroupDetailsActivity for
 * non-private groups and shows a message for private ones. Each handler reads dataList through the
 * position captured when the row was bound.
 */
package com.lorvatro.eatraf.ui.adapters

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.FavoriteGroupsResponse
import com.lorvatro.eatraf.presenter.GroupsPresenter
import com.lorvatro.eatraf.ui.activities.GroupDetailsActivity
import com.lorvatro.eatraf.utils.SharedPreferenceHelper

/**
 * dataList is mutable and edited in place by the row handlers, so those edits show in any other
 * holder of the same list object.
 */
class FavoriteGroupsAdapter(
        val context: Context,
        val type: String,
        val presenter: GroupsPresenter,
        var dataList: MutableList<FavoriteGroupsResponse.Results.Groups.Data>)
    : RecyclerView.Adapter<FavoriteGroupsAdapter.CustomHolder>() {

    /**
     * Keeps no view references; each bind looks up the child views with findViewById on itemView.
     */
    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteGroupsAdapter.CustomHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.public_group_list_item, parent, false)
        return CustomHolder(itemView)
    }

    override fun getItemCount(): Int {
        // The row count follows dataList, so an entry removed by the favorite handler drops its
        // row once the adapter is notified.
        return dataList.size
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val view = holder.itemView
        var item = dataList[position]

        view.findViewById<TextView>(R.id.groupName).text = item.group.name
        // The type value is asserted non-null, and equals is case-sensitive, so only the exact
        // value "private" gets the first label; any other value gets the second.
        if (item.group.type!!.equals("private")) {
            view.findViewById<TextView>(R.id.groupTypeTV).text = "خاص"
        } else {
            view.findViewById<TextView>(R.id.groupTypeTV).text = "عام"
        }
        view.findViewById<TextView>(R.id.membersTV).text = ": " + item.group.users_count
        view.findViewById<TextView>(R.id.questionsTV).text = ": " + item.group.quetions_count

        // The join button is hidden only when isuseringroup is exactly 1; null or any other value
        // leaves it visible.
        if (item.group.isuseringroup != null && item.group.isuseringroup == 1) {
            view.findViewById<Button>(R.id.joinGroupBtn).visibility = View.GONE
        } else {
            view.findViewById<Button>(R.id.joinGroupBtn).visibility = View.VISIBLE
        }

        // Only the exact value "yes" shows the green dot; any other non-null value shows red.
        if (item.group.active!!.equals("yes")) {
            view.findViewById<ImageView>(R.id.statusImg).setImageResource(R.drawable.ic_circle_green)
        } else {
            view.findViewById<ImageView>(R.id.statusImg).setImageResource(R.drawable.ic_circle_red)
        }

        // Only isfav equal to 1 draws the red heart; any other value draws it gray.
        if (item.group.isfav == 1) {
            view.findViewById<ImageButton>(R.id.favoriteBtn).setImageResource(R.drawable.ic_favorite_red)
        } else {
            view.findViewById<ImageButton>(R.id.favoriteBtn).setImageResource(R.drawable.ic_favorite_gray)
        }

        view.findViewById<TextView>(R.id.timeTV).text = item.group.from
        // A row with no image gets the placeholder back, not its recycled view's drawable.
        if (!item.group.image.isNullOrEmpty()) {
            val imgURL = "${item.group.image}"
            Glide.with(context).load(imgURL).into(view.findViewById<ImageView>(R.id.img))
        } else {
            Glide.with(context).clear(view.findViewById<ImageView>(R.id.img))
            view.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ph_group)
        }

        // A userrequest of exactly 0 means no request has been sent, so the button reads join on
        // orange; null, 1 or any other value shows the green pending label.
        if (item.group.userrequest != null && item.group.userrequest == 0) {
            view.findViewById<Button>(R.id.joinGroupBtn).setBackgroundColor(ContextCompat.getColor(context, R.color.orange))
            view.findViewById<Button>(R.id.joinGroupBtn).text = context.resources.getString(R.string.join_group)
        } else {
            view.findViewById<Button>(R.id.joinGroupBtn).setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            view.findViewById<Button>(R.id.joinGroupBtn).text = context.resources.getString(R.string.request_pending)
        }
        // Acts on ACTION_UP, so a touch that only starts a scroll sends nothing, and then hands the event to the button's own handling, so normal
        // press feedback still runs. It returns true when there is no view.
        view.findViewById<Button>(R.id.joinGroupBtn).setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                setRequestPending(position)
                notifyDataSetChanged()
                notifyItemChanged(position)
                // dataList is read again here, so once the entry's userrequest is 1, a second tap
                // reaches the toast branch and sends no new join call.
                if (dataList[position].group.userrequest == 0) {
                    presenter.handleJoinGroup(dataList[position].group.id!!)
                    // The model is changed along with the button, so a later rebind draws the same
                    // pending state.
                    dataList[position].group.userrequest = 1
                    view.findViewById<Button>(R.id.joinGroupBtn).setBackgroundColor(ContextCompat.getColor(context, R.color.green))
                    view.findViewById<Button>(R.id.joinGroupBtn).text = context.resources.getString(R.string.request_pending)
                } else {
                    Toast.makeText(context, "تم ارسال طلب الصداقة من قبل وفى انتظار الموافقة", Toast.LENGTH_SHORT).show()
                }
            }
            v?.onTouchEvent(event) ?: true
        }

        view.findViewById<ImageButton>(R.id.favoriteBtn).setOnClickListener {
            // Reassigns item from dataList, so the handler works on the entry now held at the
            // bound position.
            item = dataList[position]
            // The presenter is called on every tap, both when adding and when removing a favorite,
            // before the local state changes.
            presenter.handleGroupFavoriteService(item.group.id!!)
            if (item.group.isfav == 0) {
                dataList[position].group.isfav = 1
                view.findViewById<ImageButton>(R.id.favoriteBtn).setImageResource(R.drawable.ic_favorite_red)
            } else {
                // In the "favorite_groups" list, un-favoriting removes the entry and redraws every
                // row; in other lists the entry stays with isfav set to 0.
                if (type.equals("favorite_groups")) {
                    dataList.removeAt(position)
                    notifyDataSetChanged()
                } else {
                    dataList[position].group.isfav = 0
                    view.findViewById<ImageButton>(R.id.favoriteBtn).setImageResource(R.drawable.ic_favorite_gray)
                }
            }
        }

        view.setOnClickListener {
            // Uses the same case-sensitive "private" check as the type label, so a row labelled
            // private never opens the details screen.
            if (dataList[position].group.type!!.equals("private")) {
                Toast.makeText(context, context.resources.getString(R.string.private_group_msg), Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(context, GroupDetailsActivity::class.java)
                // Details, join and favorite all go by the group's id, not the favorite entry's own id.
                intent.putExtra("group_id", dataList[position].group.id)
                context.startActivity(intent)
            }
        }
    }

    // Requires stored user data; fails when none is saved.
    fun setRequestPending(position: Int) {
        SharedPreferenceHelper.getUserData(context)!!
    }
}
