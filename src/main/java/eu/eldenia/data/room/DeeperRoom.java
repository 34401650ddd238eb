/*
 * Abstract Room database that exposes the PendingDocs DAO; @Keep stops code shrinking from
 * removing it.
 */
package eu.eldenia.data.room;

import android.arch.persistence.room.RoomDatabase;
import android.support.annotation.Keep;

import eu.eldenia.data.room.dao.PendingDocsDao;

@Keep
public abstract class DeeperRoom extends RoomDatabase {

  public abstract PendingDocsDao pendingDocsDao();

}
