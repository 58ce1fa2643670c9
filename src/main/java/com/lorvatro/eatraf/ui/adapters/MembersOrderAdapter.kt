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
import kotlinx.android.synthetic.main.members_order_list_item.view.*

class MembersOrderAdapter(val context: Context, val dataList: List<User>,val operationType:String) : RecyclerView.Adapter<MembersOrderAdapter.CustomHolder>() {


    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val inflater: LayoutInflater
        inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.members_order_list_item,parent, false)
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


    }

    override fun getItemCount(): Int {
        return dataList.size
    }

}
