package eu.eldenia.data.couchbase

import android.content.Context

class DeeperCouchbaseSingleton {

  companion object {
    @Volatile
    private var instance: DeeperCouchbaseImpl? = null

    fun getOrCreate(context: Context): DeeperCouchbaseImpl {
      return instance ?: synchronized(this) {
        instance ?: create(context).also { instance = it }
      }
    }

    private fun create(context: Context): DeeperCouchbaseImpl {
      return DeeperCouchbaseImpl(context)
    }
  }

}
