/*
 * RecyclerView holder for a section header row that adds nothing beyond the base ViewHolder.
 */
package com.lorvatro.eatraf.utils

import android.support.v7.widget.RecyclerView
import android.view.View

class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
