/*
 * Flag that User.Settings stores under isSynced; toJson writes the same key that Gson reads back.
 */
package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.github.salomonbrys.kotson.jsonObject

/**
 * Whether the stored user settings match the backend's.
 */
data class IsSynced(
        val isSynced: Boolean
) : ToJson {
    override fun toJson() = jsonObject(
            "isSynced" to isSynced
    )
}
