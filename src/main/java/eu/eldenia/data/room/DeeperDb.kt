/*
 * Provides one process-wide Room database named AppDb for DeeperRoom, built only when first
 * requested.
 */
package eu.eldenia.data.room

import android.arch.persistence.room.Room
import android.content.Context

class DeeperDb {

    companion object {
        @Volatile
        private var INSTANCE: DeeperRoom? = null

        fun getDatabase(context: Context): DeeperRoom {
            // The volatile read skips the lock once the database exists, and the second check
            // inside the lock stops two threads from building separate databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also {
                    INSTANCE = it
                }
            }
        }

        private fun buildDatabase(context: Context): DeeperRoom {
            return Room
                    .databaseBuilder(context, DeeperRoom::class.java, "AppDb")
                    .build()
        }

    }

}
