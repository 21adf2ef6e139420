/*
 * Result types of backend calls; StatusCode gives the status 401 a name for comparisons against
 * statusCode.
 */
package com.bellefen.development.tacticsfrenzy.server

/**
 * The outcome of one backend call: error is set when no answer came (statusCode is then 0), body
 * only for a 200 whose JSON was read.
 */
data class ServiceResponse<R>(
    val error: Error?,
    val statusCode: Int,
    val body: R?
) {
    data class Error(val exception: Exception)
}

enum class StatusCode(val code: Int) {
    NOT_AUTHORIZED(401)
}
