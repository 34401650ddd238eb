package eu.eldenia.data.couchbase.document

import android.content.Context
import android.location.Location
import android.net.Uri
import android.support.annotation.Keep
import com.couchbase.lite.Document
import com.crashlytics.android.Crashlytics
import com.fasterxml.jackson.annotation.JsonIgnore
import eu.eldenia.common.utils.adapter.FileUtils
import eu.eldenia.common.utils.adapter.LocationUtils
import eu.eldenia.data.couchbase.DeeperCouchbase
import eu.eldenia.data.sql.session.SessionContentProvider
import eu.eldenia.data.sql.session.SessionDbHelper
import java.io.File
import org.parceler.Parcel

/**
 * Entity for [DeeperCouchbase].
 *
 * @see DeeperCouchbase
 */
@Parcel
@Keep
public class DocSession : DocGeneral {

  companion object {

    const val TYPE = "session"

    const val KEY_DATA = "data"
    const val KEY_DURATION = "duration"
    const val KEY_SESSION_TYPE = "sessionType"
    private const val KEY_MAC = "mac"
    private const val KEY_LOCATION = "location"
    private const val KEY_TEXT = "text"
    private const val KEY_END_TIME = "endTime"
    private const val KEY_ANDROID_DEBUG_UPLOAD = "androidDebugUpload"

    /**
     * Updates a session. Updates the duration and size of the provided couchbase document.
     *
     * @param couchbase The couchbase database
     * @param session The session object which will e updated
     */
    public fun updateSession(context: Context?, couchbase: DeeperCouchbase?, session: DocSession?) {
      if (context == null || couchbase == null || session == null) return

      val sessionDurationSeconds = SessionDbHelper.queryDuration(context, session.dbUri)
      // only update duration and size if the actual duration is greater then 0!
      if (sessionDurationSeconds > 0) {
        // get the file size
        val fileSize = FileUtils.getSize(context, session.data.fileId)
        // and update the session
        session.duration = sessionDurationSeconds
        session.data.fileSize = fileSize
        session.endTime = System.currentTimeMillis()
        couchbase.saveAsync(session)
      }
    }

    /**
     * Currently we have only one open, active session. Is it this one?
     *
     * @return true in case this is the actual open session, false in all the other cases.
     */
    public fun isCurrentSession(couchbase: DeeperCouchbase, docSession: DocSession): Boolean {
      val currentSession = couchbase.currentSession
      return currentSession != null && currentSession.id != null && currentSession.id == docSession.id
    }
  }

  /**
   * The comment for this session
   */
  public var text: String? = null

  /**
   * The length of this session
   */
  public var duration: Long = 0

  /**
   * The actual data with metadata
   */
  public lateinit var data: DocFile

  /**
   * What kind of session it is.
   */
  public var sessionType = 0

  /**
   * Location of the session
   */
  public var location: Location? = null

  /**
   * MAC address
   */
  public var mac: String? = null

  /**
   * The end time the session was closed
   */
  public var endTime: Long = 0

  /**
   * Android only field, used to indicate an manual upload of an session.
   */
  public var debugUpload: AndroidDebugUpload? = null

  /**
   * Content uri of the session database belonging to the data file of this session.
   */
  @get:JsonIgnore
  public val dbUri: Uri
    get() = SessionContentProvider.buildUriForFile(data.fileId!!)

  /**
   * Creates a session object with type [TYPE]
   */
  constructor() : super(TYPE)

  /**
   * c'tor with [Document] which creates an [DocSession]
   */
  constructor(document: Document) : super(document) {
    this.text = document.getProperty(KEY_TEXT) as String?
    @Suppress("UNCHECKED_CAST")
    val mediaData = (document.getProperty(KEY_DATA)
        ?: throw TypeCastException("null cannot be cast to non-null type kotlin.collections.Map<kotlin.String, kotlin.String>")) as Map<String, String>

    this.endTime = getLong(document, KEY_END_TIME)
    this.data = DocFile(mediaData)
    this.sessionType = document.getProperty(KEY_SESSION_TYPE).toString().toInt()

    this.duration = document.getProperty(KEY_DURATION)?.let {
      try {
        val durationString = it.toString()
        if (durationString.contains(".")) {
          durationString.split(".")[0].toLong()
        } else {
          durationString.toLong()
        }
      } catch (nfe: NumberFormatException) {
        Crashlytics.logException(nfe)
        nfe.message
        0L
      } catch (npe: NullPointerException) {
        Crashlytics.logException(npe)
        npe.message
        0L
      }
    } ?: 0L

    // location of the session
    val locationObject = document.getProperty(KEY_LOCATION)
    val macObject = document.getProperty(KEY_MAC)
    // lets try to read the location from the incoming map.
    // we need to convert the object in order to use it like we want.
    locationObject?.let {
      val location = LocationUtils.createLocationFromObject(it)
      this.location = location
    }

    macObject?.let {
      this.mac = it.toString()
    }
  }

  private fun getLong(document: Document, key: String): Long {
    var value: Any? = document.getProperty(key)
    if (value == null) {
      value = 0L
    }
    return try {
      value.toString().toLong()
    } catch (e: Exception) {
      0L
    }
  }

  /**
   * Converts a [DocSession] to an [Map] object.
   *
   * @return [Map] A map object of this couchbase object.
   */
  override fun toMap(): Map<String, Any?> {
    return buildMap().apply {
      put(KEY_TEXT, text)
      put(KEY_DATA, data.toMap())
      put(KEY_SESSION_TYPE, sessionType)
      put(KEY_DURATION, duration)
      put(KEY_LOCATION, LocationUtils.toCoordinateMap(location))
      put(KEY_MAC, mac)
      put(KEY_END_TIME, endTime)
      debugUpload?.apply {
        put(KEY_ANDROID_DEBUG_UPLOAD, toMap())
      }
    }
  }

  /**
   * Compare with another object
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    if (!super.equals(other)) return false

    other as DocSession

    if (duration != other.duration) return false
    if (sessionType != other.sessionType) return false
    if (mac != other.mac) return false
    if (text != other.text) return false
    if (data != other.data) return false
    if (endTime != other.endTime) return false
    if (location != other.location) return false

    return true
  }

  /**
   * Hash the object
   */
  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + (text?.hashCode() ?: 0)
    result = 31 * result + (duration xor (duration ushr 32)).toInt()
    result = 31 * result + data.hashCode()
    result = 31 * result + sessionType
    result = 31 * result + location.hashCode()
    result = 31 * result + (mac?.hashCode() ?: 0)
    result = 31 * result + endTime.hashCode()
    return result
  }

  /**
   * to string
   */
  override fun toString(): String {
    val debugUpload = if (debugUpload != null) ", debugUpload=$debugUpload}" else "}"

    return "DocSession{" +
        "id='" + id + "'" +
        ", text='" + text + "'" +
        ", duration=" + duration +
        ", data=" + data +
        ", sessionType=" + sessionType +
        ", mac=" + mac +
        ", endTime=" + endTime +
        ", location=" + location +
        debugUpload
  }

  /**
   * Checks whether this is an open session or not. We could have a session which was not closed
   * properly. Be sure to not overwrite this type of session.
   *
   * @param context The application or activity [Context]
   * @return true in case we got an existing file with state [DocFileStatus.PENDING], or false in all the other cases.
   */
  @JsonIgnore
  fun isOpen(context: Context) = data.status === DocFileStatus.PENDING && getFile(context).exists()

  /**
   * Returns the actual file of this session with the filepath given with the extras.
   *
   * @param context The application or activity [Context] to read the filesDirectory
   * @return [File] the actual file object.
   */
  @JsonIgnore
  fun getFile(context: Context) = File(FileUtils.getFilesDirPath(context) + File.separator + data.fileId)

  /**
   * Fill the debug upload object
   *
   * @param uploadedBy Who uploaded the data
   */
  fun setUploadedBy(uploadedBy: String) {
    // Android only, we just flag this as a debug data by providing this object
    debugUpload = AndroidDebugUpload(uploadedBy)
  }
}
