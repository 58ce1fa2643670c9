/*
 * Shows a group's members in a list, each row with name, avatar, an admin badge and a menu button,
 * and lets admins promote or remove members through a presenter. The menu button appears only when
 * the current user's role is "admin" or "group_admin", and pressing it records the chosen member
 * and position and opens a menu matching that role. A menu choice then opens a yes/no dialog, and
 * only "yes" calls the presenter with the recorded position and the member's user and group ids.
 * The recorded selection is shared state, so a press on the button must come before any menu
 * choice.
 */
package com.lorvatro.eatraf.ui.adapters

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.GroupMembersPresenter
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity
import com.lorvatro.eatraf.utils.SharedPreferenceHelper

import kotlinx.android.synthetic.main.group_members_list_item.view.*

class GroupMembersAdapter(val context: Context,val presenter: GroupMembersPresenter,var userRole : String?,
                          val dataList: List<User>) :
    RecyclerView.Adapter<GroupMembersAdapter.CustomHolder>(),
    PopupMenu.OnMenuItemClickListener {

    // Set on the menu button's ACTION_DOWN and read later by the dialog callbacks. Both stay null
    // until the first press, and the dialogs force-unwrap them, so the dialogs depend on that
    // press.
    var selectedMember : User ?= null
    var selectedPosition : Int ?= null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.group_members_list_item, parent, false)
        return CustomHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        holder.itemView.apply {
            val item = dataList[position]

            // The badge depends on the member's own role in the group. The comparison is exact, so
            // any other value, such as "group_admin", hides it.
            if(item.pivot!!.role!! == "admin"){
                adminTV.visibility = View.VISIBLE
                val myId = SharedPreferenceHelper.getUserData(context)?.id!!
                Log.e("Admin id: ", "$myId - ${item.pivot!!.userid}")

            }else{
                adminTV.visibility = View.GONE
            }

            // This uses the viewing user's role, not the member's. A null role throws here, and
            // any role other than the two listed hides the button.
            when(userRole!!){
                "admin" ->{
                    menuBtn.visibility = View.VISIBLE
                }
                "group_admin" ->{
                    menuBtn.visibility = View.VISIBLE
                }
                else ->{
                    menuBtn.visibility = View.GONE
                }
            }



            nameTV.text = item.name!!

            // Images are loaded only when the value is non-empty; otherwise the placeholder shows.
            val image = item.image
            if (!image.isNullOrEmpty()) {
                val imgURL = image.toString()

                Glide
                    .with(this@GroupMembersAdapter.context)
                    .load(imgURL)
                    .apply(RequestOptions.circleCropTransform())
                    .into(img)

            } else {
                // A recycled row may still have a pending load from its earlier member. Clearing
                // it first stops that image from landing over the placeholder.
                Glide.with(this@GroupMembersAdapter.context).clear(img)
                img.setImageResource(R.drawable.ph_avatar)
            }

            // Tapping the name and tapping the whole row open the same profile screen. Both use
            // the row's current position, which a removal above it changes without a new bind.
            nameTV.setOnClickListener {
                val intent = Intent(this@GroupMembersAdapter.context,ProfileDetailsActivity::class.java)
                intent.putExtra("member_id",dataList[holder.adapterPosition].id)
                this@GroupMembersAdapter.context.startActivity(intent)
            }

            // The selection is stored on ACTION_DOWN, before the popup opens. The listener then
            // returns the view's own onTouchEvent result, so normal press handling goes on, and it
            // returns true when the view is null.
            menuBtn.setOnTouchListener{ v, event ->
                when (event?.action) {
                    MotionEvent.ACTION_DOWN ->  {
                        Log.e("menuBtn","setOnTouchListener")
                        selectedMember = dataList[holder.adapterPosition]
                        selectedPosition = holder.adapterPosition

                        // the menu offered depends on the current user's role
                        when(userRole!!){
                            "group_admin" ->{
                                // A role that matches neither branch gets no menu.
                                showPopupMenu(this,R.menu.group_admin_members_menu)
                            }
                            "admin" ->{
                                showPopupMenu(this,R.menu.admin_members_menu)
                            }
                        }
                    }

                }
                v?.onTouchEvent(event) ?: true
            }

            setOnClickListener {
                val intent = Intent(this@GroupMembersAdapter.context,ProfileDetailsActivity::class.java)
                intent.putExtra("member_id",dataList[holder.adapterPosition].id)
                this@GroupMembersAdapter.context.startActivity(intent)
            }

        }
    }

    private fun showPopupMenu(view : View,menu : Int){
        // The popup is anchored to the row's menu button and aligned to its start edge.
        val popup = PopupMenu(context, view.menuBtn, Gravity.START,0,R.style.MyPopupMenu)
        popup.menuInflater.inflate(menu, popup.menu)
        popup.setOnMenuItemClickListener(this)
        popup.show()
    }
    // Returning true marks the two known items as handled. Any other id returns false and does
    // nothing.
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        Log.e("onMenuItemClick","${item?.itemId}")
        when(item?.itemId){
            R.id.makeAdminItem ->{
                Log.e("Delete","click")
                handleAddMemberAsAdmin()
                return true
            }
            R.id.removeMemberItem ->{
                Log.e("Delete","click")
                handleRemoveMember()
                return true
            }
            else ->{
                return false
            }
        }
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    // The holder keeps only the row view. Child views are reached through synthetic extension
    // properties on itemView.
    inner class CustomHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    private fun handleRemoveMember(){

        /**
         * Confirms a removal. "Yes" passes the stored position and the selected member's pivot
         * user and group ids, while "no" just cancels. A missing pivot id throws inside the click
         * handler.
         */
        val alertDialog = AlertDialog.Builder(context)
            .setTitle(context.resources.getString(R.string.remove_member))
            .setMessage(context.resources.getString(R.string.remove_member_msg))
            .setPositiveButton(context.resources.getString(R.string.yes)) { dialog, which ->

            presenter.handleRemoveMemeberFromGroup(selectedPosition!!,selectedMember?.pivot!!.userid!!,selectedMember?.pivot!!.groupid!!)

            }
            .setNegativeButton(context.resources.getString(R.string.no)) { dialog, which ->
                dialog.cancel()
            }
            .show()

        /**
         * Called after show(), so the dialog window uses wrap-content size in both directions.
         */
        alertDialog.window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    // The same confirm flow as removal, but "yes" asks the presenter to make the stored member an
    // admin.
    private fun handleAddMemberAsAdmin() {

        val alertDialog = AlertDialog.Builder(context)
            .setTitle(context.resources.getString(R.string.make_admin))
            .setMessage(context.resources.getString(R.string.add_admin_member_msg))
            .setPositiveButton(context.resources.getString(R.string.yes)) { dialog, which ->

            presenter.addMemeberAsAdmin(selectedPosition!!,selectedMember?.pivot!!.userid!!,selectedMember?.pivot!!.groupid!!)

            }
            .setNegativeButton(context.resources.getString(R.string.no)) { dialog, which ->
                dialog.cancel()
            }
            .show()

        alertDialog.window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }


}
