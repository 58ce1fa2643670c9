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
import com.lorvatro.eatraf.presenter.MembersPresenter
import com.lorvatro.eatraf.ui.activities.ProfileDetailsActivity
import com.lorvatro.eatraf.utils.MembersListEventBus
import kotlinx.android.synthetic.main.members_list_item.view.*
import org.greenrobot.eventbus.EventBus

class MembersAdapter(val context: Context, val membersPresenter:MembersPresenter, val dataList: MutableList<User>,val groupId:Long,val addMembersDirect:Boolean) : RecyclerView.Adapter<MembersAdapter.CustomHolder>() {


    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val inflater: LayoutInflater
        inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.members_list_item,parent, false)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val itemView = holder.itemView
        val item = dataList[position]
        itemView.nameTV.text=item.name
        if(item.image!=null&&item.image?.length!=0)
        {
            var imgURL = item.image.toString()
            Glide.with(context).load(imgURL).apply(RequestOptions.circleCropTransform()).into(itemView.img)
        } else {
            Glide.with(context).clear(itemView.img)
            itemView.img.setImageResource(R.drawable.ph_avatar)
        }

        itemView.addBtn.setOnClickListener {
            if(addMembersDirect)
            {
                var membersList=ArrayList<User>()
                membersList.add(dataList[position])
                membersPresenter.handleAddMembersDirect(groupId,membersList)
            }else{
                EventBus.getDefault().post(MembersListEventBus(dataList[position],groupId))
            }
            dataList.removeAt(position)
            notifyDataSetChanged()
        }
        itemView.setOnClickListener{
            var intent = Intent(context,ProfileDetailsActivity::class.java)
            intent.putExtra("member_id",dataList[position].id)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

}
