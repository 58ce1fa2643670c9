/*
 * Binds a fixed list of notification records to a RecyclerView, one inflated row per record,
 * showing each record's message and creation time. Tapping a row opens the group details screen
 * for that notification's group, always flagged as one of the user's groups.
 */
package com.lorvatro.eatraf.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.NotificationsResponse
import com.lorvatro.eatraf.presenter.NotificationsPresenter
import com.lorvatro.eatraf.ui.activities.GroupDetailsActivity
import kotlinx.android.synthetic.main.notifications_list_item.view.*

class NotificationsAdapter(
    val context: Context,
    val presenter: NotificationsPresenter,
    val dataList: List<NotificationsResponse.Results.Notifications.Data>

) : RecyclerView.Adapter<NotificationsAdapter.CustomHolder>() {


    // Inflated against the parent for layout params but not attached, since RecyclerView adds the
    // row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        return CustomHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.notifications_list_item, parent, false)
        )
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    // The click lambda reads dataList[position] with the position captured at bind time, which is
    // what the suppressed lint warning concerns. created_at and group must be non-null, or the !!
    // throws during binding or on tap.
    override fun onBindViewHolder(holder: CustomHolder, @SuppressLint("RecyclerView") position: Int) {

        holder.itemView.apply {
            val notificationObject = dataList[position]

            titleTV.text = notificationObject.msg
            dateTV.text = notificationObject.created_at!!
            setOnClickListener {
                val intent =
                    Intent(this@NotificationsAdapter.context, GroupDetailsActivity::class.java)
                intent.putExtra("group_id", dataList[position].group!!)
                intent.putExtra("group_type", "my_groups")
                this@NotificationsAdapter.context.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
