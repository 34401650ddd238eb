/*
 * Builds DocSession and DocNote objects for new records and turns stored Couchbase documents back
 * into the matching typed class. The create methods set created and updated together through
 * setCreatedVal, then fill in the session's file, duration, location and device fields.
 * fromDocument dispatches on the stored type property and reports failures to Crashlytics and the
 * log rather than throwing.
 */
package eu.eldenia.data.couchbase.document

import android.content.Context
import android.location.Location

import com.couchbase.lite.Document
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog

import eu.eldenia.common.utils.adapter.FileUtils
import eu.eldenia.common.utils.adapter.LocationUtils

import java.io.File

object DocFactory {

    fun createSession(sessionType: Int, fileId: String, mac: String,location: Location?): DocSession {
        val session = DocSession()
        val time = System.currentTimeMillis()

        session.setCreatedVal(time)

        session.sessionType = sessionType
        session.data = DocFile(fileId, DocFileStatus.PENDING)
        session.duration = 0
        session.location = location
        session.mac = mac

        return session
    }

    fun createTripSession(created: Long, title: String, tripType: Int, duration: Long,
                          location: Location?, fileName: String, context: Context): DocSession {
        val session = DocSession()
        session.setCreatedVal(created)
        session.text = title

        session.sessionType = tripType
        var status = DocFileStatus.PENDING
        // A trip whose file is trip_1.db is treated as the bundled simulation, so its file is
        // marked LOCAL and the session gets the fixed id SIMULATION instead of staying null.
        if (fileName == "trip_1.db") {
            status = DocFileStatus.LOCAL
            session.id = "SIMULATION"
        }
        session.data = DocFile(fileName, status)
        session.data.fileSize = FileUtils.getSize(context, fileName)
        session.duration = duration
        session.location = location
        session.mac = "UN:KN:OW:N1:23:45"// TODO get MAC

        return session
    }

    fun createSimulationSession(databaseDir: String, title: String, context: Context): DocSession {
        val session = DocSession()
        session.id = "SIMULATION"
        val created = 1436355892789L
        session.setCreatedVal(created)
        session.text = title

        session.sessionType = 2
        session.data = DocFile("trip_1.db", DocFileStatus.LOCAL)

        // File.length() returns 0 for a missing file, so an absent trip_1.db also takes the
        // smaller-file branch, with duration 420.
        val isDebugDemoFile = File(databaseDir + File.separator + "trip_1.db").length() < 1048576//less than 1MB
        val duration = if (isDebugDemoFile) 420L else 1654489L

        val location = if (isDebugDemoFile)
            LocationUtils.createLocation(54.7234158418207, 25.3374365325865)
        else
            LocationUtils.createLocation(54.72499918, 25.37224516)

        session.duration = duration
        session.location = location
        session.mac = "UN:KN:OW:N1:23:45"// TODO get MAC
        session.data.fileSize = FileUtils.getSize(context, "trip_1.db")

        return session
    }

    fun fromDocument(document: Document): DocGeneral? {

        try {
            // Deleted documents and documents without a type yield null rather than an exception.
            if (document.isDeleted) {
                return null
            }
            val type = document.getProperty(DocGeneral.KEY_TYPE) as String? ?: return null
            when (type) {
                "session" -> return DocSession(document)
                "note" -> return DocNote(document)
                "poi" -> return DocPoi(document)
                else -> throw IllegalArgumentException("Unknown document type")
            }
        } catch (ex: Exception) {
            // Any failure, including an unknown type or an exception from a subclass constructor,
            // is logged and turned into null, so callers must handle null.
            Crashlytics.logException(ex)
            XLog.e(ex)
            return null
        }

    }

    /**
     * Delegates to DocNote.Builder, passing photos, title and location through even when they are
     * null.
     */
    fun createNote(title: String?, created: Long, data: Set<DocFile>?, loc: Location?): DocNote {
        return DocNote.Builder().withPhotos(data).withText(title)
                .withCreated(created).withLocation(loc).build()
    }
}
