/*
 * Lazily creates one shared DeeperCouchbaseImpl using double-checked locking. The volatile field
 * lets readers skip the lock once it is set. The alias functions all lead to getOrCreate.
 */
package eu.eldenia.data.couchbase

import android.content.Context

class DeeperCouchbaseSingleton {

  companion object {
    @Volatile
    private var instance: DeeperCouchbaseImpl? = null

    fun getOrCreate(context: Context): DeeperCouchbaseImpl {
      return instance ?: synchronized(this) {
        // The second null check inside the lock stops two threads from creating separate
        // instances. Contexts passed on later calls are ignored.
        instance ?: create(context).also { instance = it }
      }
    }

    // the names the callers use
    @JvmField
    val INSTANCE = this

    fun get(context: Context) = getOrCreate(context)

    fun getInstance(context: Context) = getOrCreate(context)

    fun instanceFor(context: Context) = getOrCreate(context)

    fun getInstanceFor(context: Context) = getOrCreate(context)

    private fun create(context: Context): DeeperCouchbaseImpl {
      return DeeperCouchbaseImpl(context)
    }
  }

}
