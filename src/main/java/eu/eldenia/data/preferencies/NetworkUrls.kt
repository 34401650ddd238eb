package eu.eldenia.data.preferencies

import android.content.Context

object NetworkUrls {

    // Java callers reach the object as Companion too
    @JvmField val Companion = this

    // scheme://host:port/ that replaces the hosts below when the developer setting "backendUrl" is set
    @Volatile private var backendUrl: String? = null

    private fun withBackend(ctx: Context?, url: String): String {
        if (ctx != null) backendUrl = DevOptions.getPreferences(ctx).getString("backendUrl", null)
        val base = backendUrl ?: return url
        return base + url.substringAfter("://").substringAfter('/')
    }

    // the REST host's root: callers append "user/...", "deeper/hello"
    fun getApiUrl(ctx: Context) = getRestBaseUrl(ctx).removeSuffix("deeper/rest/")

    // the same host: callers append "deeper/locations", "user/agreements"
    fun getBaseUrl(ctx: Context) = getApiUrl(ctx)

    fun getInstance(ctx: Context) = getApiUrl(ctx)

    fun getCouchbaseUrl(ctx: Context) = getBackendUrl(ctx)

    fun getMauticUrl() = getServiceUrl()

    // the agreements page GdprActivity loads; with backendUrl set, the backend's agreements/ page
    fun getAgreementsPage(ctx: Context, pageUrl: String): String {
        val page = withBackend(ctx, pageUrl)
        return if (backendUrl == null) page else page.replaceFirst("/#", "/agreements/#")
    }

    // host of the onboarding content packages
    fun getPackagesUrl(ctx: Context) = withBackend(ctx, "http://packages.example/")

    // the firmware base URL that DeeperApplication.getFirmwareBackend names
    fun getFirmwareUrl(ctx: Context) = withBackend(ctx, "https://api.vendor.example/firmware/")

    fun getRestBaseUrl(ctx: Context): String {
        // both backend hosts use the same REST endpoint
        val host = if (DevOptions.isDevelopmentHost(ctx))
            "https://rest.app.example:8443/"
        else
            "https://rest.app.example:8443/"
        return withBackend(ctx, host + "deeper/rest/")
    }

    fun getBackendUrl(ctx: Context): String {
        return withBackend(ctx, if (DevOptions.isDevelopmentHost(ctx)) "http://dev.app.example:5556/" else "https://sync.app.example/")
    }

    // an outside service's URL (weather, the review promo's e-mail report, Google Drive): with backendUrl set, the backend's
    fun getOutsideUrl(ctx: Context, url: String) = withBackend(ctx, url)

    fun getServiceUrl(): String {
        return withBackend(null, "https://service.app.example/")
    }
}
