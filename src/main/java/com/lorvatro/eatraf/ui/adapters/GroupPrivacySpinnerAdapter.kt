/*
 * Supplies a two-entry spinner for choosing group privacy. It reads headers and descriptions from
 * string arrays and pairs each position with a fixed icon. The closed spinner shows only the
 * header and icon, while dropdown rows add the description. The position indexes all three arrays
 * directly.
 */
package com.lorvatro.eatraf.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.lorvatro.eatraf.R

class GroupPrivacySpinnerAdapter(context: Context, resource: Int): ArrayAdapter<String>(context,resource) {

    private val headers = context.resources.getStringArray(R.array.group_privacy_array)
    private val descriptions = context.resources.getStringArray(R.array.group_privacy_array_desc)
    private val icons = arrayOf(R.drawable.ic_world,R.drawable.ic_lock)


    /**
     * A new row is inflated on every call, and convertView is not reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = LayoutInflater.from(context)
            .inflate(R.layout.group_privacy_selected_item, parent, false)
        val tv = row.findViewById<TextView>(R.id.contentTV)
        tv.text = headers[position]
        val contentImg = row.findViewById<ImageView>(R.id.iconImg)
        contentImg.setImageResource(icons[position])
        return row
    }


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return myCustomView(position,convertView,parent)
    }
    private fun myCustomView(position: Int, convertView: View?, parent: ViewGroup): View{
        val row = LayoutInflater.from(context)
            .inflate(R.layout.group_privacy_spinner_list_item, parent, false)
        val headerTV = row.findViewById<TextView>(R.id.headerTV)
        headerTV.text = headers[position]
        val desctv = row.findViewById<TextView>(R.id.descTV)
        desctv.text = descriptions[position]
        val contentImg = row.findViewById<ImageView>(R.id.icon)
        contentImg.setImageResource(icons[position])
        return row
    }

    override fun getItem(position: Int): String? {
        return super.getItem(position)
    }

    override fun getCount(): Int {
        // The fixed count of 2 matches the icon array. Positions 0 and 1 must also exist in both
        // string arrays.
        return 2
    }

}
