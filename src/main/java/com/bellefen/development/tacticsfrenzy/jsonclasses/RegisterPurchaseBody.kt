package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonArray

data class RegisterPurchaseBody(
        val purchases: List<PurchaseToRegister>
) : ToJson {
    override fun toJson(): com.google.gson.JsonObject {
        // Each purchase is serialized on its own and collected into one array
        val array = JsonArray()
        // List order is kept, and an empty list still yields an empty purchases array.
        purchases.map { it.toJson() }.forEach { array.add(it) }
        return jsonObject(
                "purchases" to array
        )
    }
}
