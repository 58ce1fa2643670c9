package com.lorvatro.eatraf.ui.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.lorvatro.eatraf.R
import com.lorvatro.eatraf.model.GroupsResponse
import com.lorvatro.eatraf.presenter.GroupsPresenter
import com.lorvatro.eatraf.ui.activities.GroupDetailsActivity
import kotlinx.android.synthetic.main.my_group_list_item.view.*
import java.io.Serializable

class MyGroupsAdapter(val context: Context, val presenter: GroupsPresenter, val dataList: List<GroupsResponse.Results.Group.Data>) : RecyclerView.Adapter<MyGroupsAdapter.CustomHolder>() {

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val inflater: LayoutInflater
        inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.my_group_list_item,parent, false)
        return CustomHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        var itemView=holder.itemView
        var item=dataList[position]
        Log.e("my group adapter",item.name)
        itemView.groupName.text=item.name

        when(item.type!!)
        {
            "private"->itemView.groupTypeTV.text="خاص"
            else->itemView.groupTypeTV.text="عام"
        }
        itemView.membersTV.text=": "+item.userscount
        itemView.questionsTV.text=": "+item.quescount
        if (item.active!!.equals("yes",ignoreCase = true))
        {
            itemView.statusImg.setImageResource(R.drawable.ic_circle_green)
        }else{
            itemView.statusImg.setImageResource(R.drawable.ic_circle_red)
        }

        if (item.isfav==1)
        {
            itemView.favoriteBtn.setImageResource(R.drawable.ic_favorite_red)
        }else{
            itemView.favoriteBtn.setImageResource(R.drawable.ic_favorite_gray)
        }
        itemView.timeTV.text=item.from

        if(item.image!=null&&item.image?.length!=0)
        {
            var imgURL = item.image.toString()

            Glide.with(context).load(imgURL).into(itemView.img)
        } else {
            Glide.with(context).clear(itemView.img)
            itemView.img.setImageResource(R.drawable.ph_group)
        }

        itemView.favoriteBtn.setOnClickListener {
            item=dataList[position]
            presenter.handleGroupFavoriteService(item.id!!)
            if (item.isfav==0)
            {
                dataList[position].isfav=1
                itemView.favoriteBtn.setImageResource(R.drawable.ic_favorite_red)
            }else{
                dataList[position].isfav=0
                itemView.favoriteBtn.setImageResource(R.drawable.ic_favorite_gray)
            }
        }
        itemView.setOnClickListener {
            var intent = Intent(context,GroupDetailsActivity::class.java)
            intent.putExtra("group",dataList[position])
            intent.putExtra("group_id",dataList[position].id as Serializable)
            intent.putExtra("group_type","my_groups")
            context.startActivity(intent)
        }
    }

}
