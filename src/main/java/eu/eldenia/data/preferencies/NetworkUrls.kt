package eu.eldenia.data.preferencies

import android.content.Context

object NetworkUrls {

    fun getRestBaseUrl(ctx: Context): String {
        // both backend hosts use the same REST endpoint
        val host = if (DevOptions.isDevelopmentHost(ctx))
            "https://rest.app.example:8443/"
        else
            "https://rest.app.example:8443/"
        return host + "deeper/rest/"
    }

    fun getBackendUrl(ctx: Context): String {
        return if (DevOptions.isDevelopmentHost(ctx)) "http://dev.app.example:5556/" else "https://sync.app.example/"
    }

    fun getServiceUrl(): String {
        return "https://service.app.example/"
    }
}
