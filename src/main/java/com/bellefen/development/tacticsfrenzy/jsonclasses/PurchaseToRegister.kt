/*
 * Serializes one purchase to JSON, renaming purchaseToken to token and type to productType.
 */
package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.github.salomonbrys.kotson.jsonObject

data class PurchaseToRegister(
        val purchaseToken: String,
        val sku: String,
        val type: String
) : ToJson {
    /**
     * Declared in the body, so data-class equals and copy ignore it.
     */
    val packageName: String = "com.bellefen.development.tacticsfrenzy"

    override fun toJson() = jsonObject(
            "packageName" to packageName,
            "token" to purchaseToken,
            "sku" to sku,
            "productType" to type
    )
}
