/*
 * Sends a GET request for the given URL through the shared ktorClient and returns the response as
 * is.
 */
package com.solnorio.obtatec

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

suspend fun fetchHttpResponse(urlFinal: String): HttpResponse {
    val client = ktorClient
    
    // The builder sets only the URL and the method, with no headers or body.
    val request = HttpRequestBuilder().apply {
        url(urlFinal)
        method = HttpMethod.Get
    }
    
    return HttpStatement(request, client).execute()
}
