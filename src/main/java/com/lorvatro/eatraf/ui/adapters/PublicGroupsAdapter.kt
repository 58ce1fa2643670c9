/*
 * Binds a mutable list of group entries to RecyclerView rows, showing each group's name, privacy
 * label, member and question counts, activity dot, favorite heart, time text and image. Every
 * row's join button, heart and body get listeners that look the entry up again by the bound
 * position when they fire. The join and favorite handlers pass the group id to the shared
 * GroupsPresenter, then change the entry's fields and the row's views in place so the screen
 * matches without a reload. The type string given at construction decides whether clearing a
 * favorite removes the row or only greys its heart.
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
import android.widget.Toast

import com.bumptech.glide.Glide
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.GroupsResponse
import com.lorvatro.eatraf.presenter.GroupsPresenter
import com.lorvatro.eatraf.ui.activities.GroupDetailsActivity
import com.lorvatro.eatraf.utils.SharedPreferenceHelper

import kotlinx.android.synthetic.main.public_group_list_item.view.*

@Suppress("DEPRECATION")
class PublicGroupsAdapter(val context: Context,
                          val type: String,
                          val presenter: GroupsPresenter,
                          var dataList: MutableList<GroupsResponse.Results.Group.Data>) : RecyclerView.Adapter<PublicGroupsAdapter.CustomHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.public_group_list_item, parent, false)
        return CustomHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView
        // Declared var because the favorite click listener reassigns it, so the listener works on
        // the entry as it stands at click time.
        var data = dataList[position]
        itemView.groupName.text = data.name
        // type must be non-null here; only an exact, case-sensitive match of "private" gets the
        // first label, and every other value gets the second.
        if (data.type!!.equals("private"))
            itemView.groupTypeTV.text = "خاص"
        else
            itemView.groupTypeTV.text = "عام"
        itemView.membersTV.text = ": " + data.userscount
        itemView.questionsTV.text = ": " + data.quescount

        // The join button stays visible unless isuseringroup is exactly 1; null counts as not
        // being in the group.
        if (data.isuseringroup == null || data.isuseringroup != 1) {
            itemView.joinGroupBtn.visibility = View.VISIBLE
        } else {
            itemView.joinGroupBtn.visibility = View.GONE
        }

        // The comparison ignores case, so "YES" also gives the green dot; a null active throws.
        if (data.active!!.equals("yes", true)) {
            itemView.statusImg.setImageResource(R.drawable.ic_circle_green)
        } else {
            itemView.statusImg.setImageResource(R.drawable.ic_circle_red)
        }

        if (data.isfav == 1) {
            itemView.favoriteBtn.setImageResource(R.drawable.ic_favorite_red)
        } else {
            itemView.favoriteBtn.setImageResource(R.drawable.ic_favorite_gray)
        }

        itemView.timeTV.text = data.from
        // Glide loads the image when it is non-empty. Otherwise the row shows the placeholder.
        if (!data.image.isNullOrEmpty()) {
            val imgURL = data.image.toString()
            Glide.with(context).load(imgURL).into(itemView.img);
        } else {
            Glide.with(context).clear(itemView.img)
            itemView.img.setImageResource(R.drawable.ph_group)
        }

        // Only userrequest equal to 0 shows the orange join state; null or any other value, such
        // as the 1 set after a request is sent, shows the green pending label.
        if (data.userrequest == null || data.userrequest != 0) {
            itemView.joinGroupBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            itemView.joinGroupBtn.text = context.resources.getString(R.string.request_pending)
        } else {
            itemView.joinGroupBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.orange))
            itemView.joinGroupBtn.text = context.resources.getString(R.string.join_group)
        }


        // This reacts on ACTION_UP, so a touch that only starts a scroll sends nothing. Returning the view's own onTouchEvent
        // result keeps normal press and click handling. A null view consumes the event.
        itemView.joinGroupBtn.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action != null && event.action == MotionEvent.ACTION_UP) {
                    setRequestPending(position)
                    notifyDataSetChanged()
                    notifyItemChanged(position)
                    // The check reads the entry before it is changed, so a first tap on an entry
                    // with userrequest 0 sends the request, and later taps only show the toast.
                    if (dataList[position].userrequest == null || dataList[position].userrequest != 0) {
                        Toast.makeText(context, "تم ارسال طلب الصداقة من قبل وفى انتظار الموافقة", Toast.LENGTH_SHORT).show()
                    } else {
                        presenter.handleJoinGroup(dataList[position].id!!)
                        // Marks the entry as requested, so a later rebind draws the pending state
                        // and another tap takes the toast branch.
                        dataList[position].userrequest = 1
                        itemView.joinGroupBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
                        itemView.joinGroupBtn.text = context.resources.getString(R.string.request_pending)
                    }
                }
                return v?.onTouchEvent(event) ?: true
            }
        })


        itemView.favoriteBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                data = dataList[position]
                // The presenter is called for both directions; the branch below only flips the
                // local state based on the current isfav.
                presenter.handleGroupFavoriteService(data.id!!)
                // Only isfav equal to 0 counts as not favorite, so any other value, null included,
                // takes the unfavorite path.
                if (data.isfav == 0) {
                    dataList[position].isfav = 1
                    itemView.favoriteBtn.setImageResource(R.drawable.ic_favorite_red)
                } else {
                    // In the favorite_groups list, an unfavorited group leaves the list, and the
                    // whole list is redrawn because the positions after it shift down by one.
                    if (type.equals("favorite_groups")) {
                        dataList.removeAt(position)
                        notifyDataSetChanged()
                    } else {
                        dataList[position].isfav = 0
                        itemView.favoriteBtn.setImageResource(R.drawable.ic_favorite_gray)
                    }
                }
            }
        })


        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // The equals extension on a nullable String returns false for null, so an entry
                // with no type opens the details screen.
                if (dataList[position].type.equals("private")) {
                    Toast.makeText(context, context.resources.getString(R.string.private_group_msg), Toast.LENGTH_SHORT).show()
                } else {
                    val intent = Intent(context, GroupDetailsActivity::class.java)
                    // GroupDetailsActivity receives the id under the key group_id.
                    intent.putExtra("group_id", dataList[position].id)
                    context.startActivity(intent)
                }
            }
        })

    }

    // Called from the join touch handler before the row is refreshed; it only reads the stored
    // user data.
    fun setRequestPending(position: Int) {
        // Fails when no user data is stored
        SharedPreferenceHelper.getUserData(context)!!
    }

    // Adds nothing to the base holder; onBindViewHolder reaches the row's views through synthetic
    // properties on itemView.
    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
