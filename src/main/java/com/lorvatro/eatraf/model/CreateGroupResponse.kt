package com.lorvatro.eatraf.model

import java.io.Serializable

class CreateGroupResponse(val Status: Status, val Result: Results) : Serializable {

    /**
     * Nested types implement Serializable too; otherwise serializing the response throws
     * NotSerializableException.
     */
    data class Results(val group: Data) : Serializable {

        data class Data(
                val id: Long?,
                val name: String?,
                val image: String?) : Serializable
    }
}
