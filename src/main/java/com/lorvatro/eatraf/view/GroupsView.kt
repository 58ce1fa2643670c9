/*
 * Callbacks for a groups list, fed by either of two response models.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.FavoriteGroupsResponse
import com.lorvatro.eatraf.model.GroupsResponse

interface GroupsView : BaseView {

    fun showProgressbar()
    fun hideProgressbar()
    /**
     * Two overloads of updateRecycleView, chosen at compile time by argument type: regular groups
     * here, favourite groups below.
     */
    fun updateRecycleView(response: GroupsResponse.Results.Group)
    fun updateRecycleView(response: FavoriteGroupsResponse.Results.Groups)

}
