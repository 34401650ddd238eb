/*
 * Room entity for table PendingDocs, one row per unique docId string.
 */
package eu.eldenia.data.room.table

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "PendingDocs")
class PendingDocsTable(@PrimaryKey val docId:String){

    companion object

}
