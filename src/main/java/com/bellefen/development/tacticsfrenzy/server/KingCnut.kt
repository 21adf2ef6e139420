/*
 * Posts JSON bodies to the backend over HttpURLConnection on the IO dispatcher and wraps each
 * outcome in a ServiceResponse, so no call throws. checkEmail and checkName are two such calls,
 * with their bodies built from lambdas.
 */
package com.bellefen.development.tacticsfrenzy.server

import com.bellefen.development.tacticsfrenzy.jsonclasses.CheckEmailResponse
import com.bellefen.development.tacticsfrenzy.jsonclasses.CheckNameResponse
import com.bellefen.development.tacticsfrenzy.jsonclasses.ToJson
import com.github.salomonbrys.kotson.jsonObject
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's client of its backend: each call posts a JSON body to baseUrl + service and parses a
 * 200 answer. The base address is the system property "tacticsfrenzy.backend", or the app's own
 * server when it is not set.
 */
class KingCnut(
    private val baseUrl: String = System.getProperty(BASE_URL_PROPERTY) ?: "https://api.company.example/"
) {

    suspend fun <R> post(service: String, body: ToJson, parser: (String) -> R): ServiceResponse<R> =
        withContext(Dispatchers.IO) {
            try {
                // Exactly one slash joins base and service, so a base with or without a trailing
                // slash gives the same address.
                val connection = URL(baseUrl.trimEnd('/') + "/" + service).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                // Both timeouts are 15 s; a timeout throws and comes back as an error response.
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // Kotlin's toByteArray defaults to UTF-8, which matches the declared charset.
                connection.outputStream.use { it.write(body.toJson().toString().toByteArray()) }
                // Reading the code sends the request; error statuses are returned here, not
                // thrown.
                val statusCode = connection.responseCode
                if (statusCode == 200) {
                    val text = connection.inputStream.bufferedReader().use { it.readText() }
                    ServiceResponse(null, statusCode, parser(text))
                } else {
                    // Only 200 is parsed; any other status, including 201 or 204, gives a null
                    // body with its code.
                    connection.errorStream?.close()
                    ServiceResponse(null, statusCode, null)
                }
            } catch (e: Exception) {
                // Any exception, including one thrown by the parser on a 200, ends here with
                // status 0.
                ServiceResponse(ServiceResponse.Error(e), 0, null)
            }
        }

    companion object {
        const val BASE_URL_PROPERTY = "tacticsfrenzy.backend"
        private const val TIMEOUT_MS = 15_000
    }
}

suspend fun KingCnut.checkEmail(email: String) =
    post("api/checkemail", { jsonObject("email" to email) }, GsonParser(CheckEmailResponse::class.java))

suspend fun KingCnut.checkName(name: String) =
    post("api/checkname", { jsonObject("name" to name) }, GsonParser(CheckNameResponse::class.java))
