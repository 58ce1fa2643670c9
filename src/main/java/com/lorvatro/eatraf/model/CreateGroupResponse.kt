/*
 * Group-creation response with a status and the new group's id, name and image, Serializable
 * through each nested class.
 */
package com.lorvatro.eatraf.model

import java.io.Serializable

class CreateGroupResponse(val status: Status, val result: Results) : Serializable {

    data class Results(val group: Data) : Serializable {

        data class Data(
                val id: Long?,
                val name: String?,
                val image: String?) : Serializable
    }
}
