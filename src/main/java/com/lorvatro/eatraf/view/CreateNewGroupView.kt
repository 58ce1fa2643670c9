/*
 * Callbacks for creating a group: permission requests, camera or gallery capture, progress, name
 * validation, showing members, and closing with the new group's id.
 */
package com.lorvatro.eatraf.view

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.model.User
import java.util.ArrayList

interface CreateNewGroupView : BaseView {

    /**
     * The permissions to ask for arrive as an ArrayList; type is an Int handed through unchanged.
     */
    fun requestRequiredPermissions(listPermissionsNeeded: ArrayList<String>, type: Int)
    fun capturePhotoFromCamera()
    fun capturePhotoFromGallery()
    fun showProgressbar()
    fun hideProgressbar()
    fun groupNameErrorMsg()
    fun initializeUI()
    fun initializeToolBar(title: String)
    fun closeScreen(groupId: Long)
    /**
     * The list is nullable, so implementations must handle null as well as empty.
     */
    fun showMembersList(client: List<User>?)
}
