/*
 * Gson-based parsers that fit wherever KingCnut.post wants a (String) -> R; the objects are shared
 * instances for fixed answer types.
 */
package com.bellefen.development.tacticsfrenzy.server

import com.bellefen.development.tacticsfrenzy.jsonclasses.ForgotPasswordResponse
import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginBasicResponse
import com.bellefen.development.tacticsfrenzy.jsonclasses.RegisterBasicResponse
import com.google.gson.Gson

/**
 * Reads a backend answer into R with Gson.
 */
open class GsonParser<R>(private val type: Class<R>) : (String) -> R {
    /**
     * A new Gson is made on each call. Gson throws on malformed JSON, which post turns into an
     * error response.
     */
    override fun invoke(json: String): R = Gson().fromJson(json, type)
}

object ForgotPasswordParser : GsonParser<ForgotPasswordResponse>(ForgotPasswordResponse::class.java)

object LoginBasicParser : GsonParser<LoginBasicResponse>(LoginBasicResponse::class.java)

object RegisterBasicParser : GsonParser<RegisterBasicResponse>(RegisterBasicResponse::class.java)
