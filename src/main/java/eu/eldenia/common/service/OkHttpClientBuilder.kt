/*
 * Hands out an OkHttpClient.Builder, not a built client, so callers can add more settings before
 * build(). Every alias calls createBuilder, and each call makes a fresh builder with 30 s connect
 * and 60 s read and write timeouts. Debug builds add header logging and Stetho. Every build adds
 * an interceptor that stamps app and device identity headers on each request.
 */
package eu.eldenia.common.service

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.facebook.stetho.okhttp3.StethoInterceptor
import eu.eldenia.common.CommonConfig
import eu.eldenia.common.utils.AndroidUtils
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

object OkHttpClientBuilder {

  // the names the callers use (Java callers reach the object as Companion too)
  @JvmField val Companion = this
  fun create(context: Context) = createBuilder(context)
  fun build(context: Context) = createBuilder(context)
  fun createClient(context: Context) = createBuilder(context)
  fun newBuilder(context: Context) = createBuilder(context)

  fun createBuilder(context: Context) = OkHttpClient.Builder()
      .connectTimeout(30, TimeUnit.SECONDS)
      .readTimeout(60, TimeUnit.SECONDS)
      .writeTimeout(60, TimeUnit.SECONDS).apply {
        if (CommonConfig.isDebugFlag) {
          val logging = HttpLoggingInterceptor()
          logging.level = HttpLoggingInterceptor.Level.HEADERS
          // Application interceptors run in the order they are added, so this logger sees each
          // request before the header interceptor below and does not log the added headers.
          addInterceptor(logging)
          // Stetho, as a network interceptor, sees the final request, including the added headers.
          addNetworkInterceptor(StethoInterceptor())
        }
      }.apply {
        addInterceptor(object : Interceptor {
          override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            // The header values are read again for every request. The interceptor keeps context
            // for as long as the client lives.
            val headerInterceptor = originalRequest.newBuilder()
                .addHeader("AppVersion", AndroidUtils.getVersionName(context))
                .addHeader("BuildNumber", AndroidUtils.getVersionCode(context))
                .addHeader("OS", "Android " + Build.VERSION.RELEASE)
                .addHeader("PhoneID", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
                .build()
            return chain.proceed(headerInterceptor)
          }
        })
      }
}
