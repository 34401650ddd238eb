/*
 * Builds read-only debug details for one DocSession shown in a dialog. Labels, dates and icons are
 * computed eagerly from the session and context, and the thumbnail load starts in the constructor.
 * loadData then runs on a background thread and fills the session text, the local META_DATA table
 * contents and the user id. Unless the current user id is 0, it also fetches the server response
 * for the session file. progressVisibility is set to GONE once loadData finishes its work.
 */
package eu.eldenia.app.ui.model

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.databinding.ObservableField
import android.databinding.ObservableInt
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.view.View

import eu.eldenia.app.DeeperApplication
import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.app.ui.adapter.SessionsListAdapter
import eu.eldenia.app.util.PicassoBindableTarget
import eu.eldenia.common.utils.formatTimestamp
import eu.eldenia.data.couchbase.document.DocSession
import eu.eldenia.data.sql.session.MetaDataTable
import eu.eldenia.data.sql.session.SonarModeUtils

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Response

class SessionInfoDialogViewModel(@SuppressLint("StaticFieldLeak") private var context: Context?,
                                 session: DocSession) : ViewModel() {

    /**
     * Reformats session.toString() for display. Example: "DocSession{a=1, b=2}" becomes
     * "DocSession\n{a=1, b=2}", then loses its braces and "data=DocFile", and each ", " becomes a
     * newline, giving "DocSession\na=1\nb=2".
     */
    private val detailsText = session.toString().replace(DocSession::class.java.simpleName,
            DocSession::class.java.simpleName + "\n", false).replace("{", "", false).replace("}", "", false).replace("data=DocFile", "", false).replace(", ".toRegex(), "\n")
    private val session = session
    val icon = ObservableField<Drawable?>()
    val details = ObservableField<String?>()
    val text = session.text
    val metaData = ObservableField<String?>()
    val fileId = session.data.fileId
    val createdDate = formatTimestamp(null, session.created)
    val durationText = SessionsListAdapter.getDurationText(session.duration, context?.resources)
    val sessionMode: Int
        get() = SonarModeUtils.getModeLabelRes(session.sessionType)
    val typeLabel = SessionsListAdapter.getSizeText(context, session)
    val progressVisibility = ObservableInt(View.VISIBLE)
    val responseCode = ObservableField<String>()
    val responseBody = ObservableField<String>()
    val userInfo = ObservableField<String>()
    val statusIcon = SessionsListAdapter.getStatusDrawable(context, session.data.status)

    init {

        // details shows "-1" until loadData replaces it with detailsText.
        details.set((-1L).toString())
        context?.let { SessionsListAdapter.loadThumbnail(it, session, PicassoBindableTarget(icon, it.resources)) }
        AsyncTask.execute {
            loadData()
        }
    }

    private fun buildMetaDataText(): String? {
        // If the session file is missing locally, a message is returned instead of reading the
        // table. With a null context the check is skipped and readMetaData receives null.
        context?.let { contextSafe ->
            if (!session.getFile(contextSafe).exists())
                return "File not exists in local file system"
        }
        val meta = MetaDataTable.readMetaData(context, session.dbUri)
        val sb = StringBuilder()
        sb.append("META_DATA table content:").append("\n")
        for ((key, value) in meta) {
            sb.append(key)
                    .append(" = ")
                    .append(value)
                    .append("\n")
        }
        return sb.toString()
    }

    private fun loadData() {
        // Without a context, or when the application is not a DeeperApplication, nothing loads and
        // progressVisibility keeps its initial VISIBLE.
        val deeperApplication = context?.applicationContext as? DeeperApplication ?: return
        progressVisibility.set(View.VISIBLE)

        details.set(detailsText)
        metaData.set(buildMetaDataText())
        userInfo.set(buildUserInfo(deeperApplication))

        // A null user gives a null id, which is not equal to 0L, so the fetch still happens.
        if (deeperApplication.userManager.currentUser()?.id == 0L) {
            progressVisibility.set(View.GONE)
            return
        }

        // A null response, for example when there is no fileSyncService, leaves responseCode and
        // responseBody unset.
        fetchResponse()?.let {

            responseCode.set(it.code().toString())

            responseBody.set(parseResponseBody(it))
        }

        progressVisibility.set(View.GONE)
    }

    /**
     * Returns null when there is no body or reading it throws. Example: {"a":1,"b":2} loses its
     * braces, and each ,\" becomes a newline followed by a quote, giving "a":1 and "b":2 on
     * separate lines.
     */
    private fun parseResponseBody(response: Response<ResponseBody>): String? {
        return response.body()?.let {
            try {
                return@let it.string().replace("{", "", false).replace("}", "", false).replace(",\"".toRegex(), "\n\"")
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return@let null
        }
    }

    private fun fetchResponse(): Response<ResponseBody>? {
        // The safe cast handles a null context, so the method falls through to return null.
        context?.applicationContext.let { context ->
            (context as? DeeperApplication)?.fileSyncService?.let {
                return it.getFileResponse(session.data.fileId)
            }
        }
        return null
    }

    private fun buildUserInfo(userManagerRef: UserManagerRef): String? {
        // A missing user produces "User ID: null".
        return "User ID: " + userManagerRef.userManager.currentUser()?.id
    }

    public override fun onCleared() {
        super.onCleared()
        context = null
    }
}
