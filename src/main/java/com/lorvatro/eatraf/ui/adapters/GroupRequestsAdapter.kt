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
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.presenter.GroupDetailsPresenter
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity
import kotlinx.android.synthetic.main.group_request_list_item.view.*

class GroupRequestsAdapter(val context: Context,val groupId:Long?,val presenter:GroupDetailsPresenter, var dataList: MutableList<User>) : RecyclerView.Adapter<GroupRequestsAdapter.CustomHolder>() {


    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val inflater: LayoutInflater
        inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.group_request_list_item,parent, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView
        val item = dataList[position]
        itemView.nameTV.text=item.name
        itemView.dateTV.text=item.created_at
        if(item.image!=null&&item.image?.length!=0)
        {
            var imgURL = item.image.toString()
            Glide.with(context).load(imgURL).apply(RequestOptions.circleCropTransform()).into(itemView.img)
        } else {
            Glide.with(context).clear(itemView.img)
            itemView.img.setImageResource(R.drawable.ph_avatar)
        }

        itemView.nameTV.setOnClickListener{
            var intent = Intent(context,ProfileDetailsActivity::class.java)
            intent.putExtra("member_id",dataList[position].userId)
            context.startActivity(intent)
        }

        itemView.acceptBtn.setOnClickListener {
            // The row's current position; right after a removal there is none until the list is
            // laid out again, and the tap is ignored.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            presenter.handleAcceptJoinGroup(groupId!!,dataList[pos].id!!,1)
            dataList.removeAt(pos)
            notifyDataSetChanged()
        }
        itemView.declinetBtn.setOnClickListener {
            // The row's current position; right after a removal there is none until the list is
            // laid out again, and the tap is ignored.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            presenter.handleDeclineJoinGroup(groupId!!,dataList[pos].id!!,0)
            dataList.removeAt(pos)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
