package eu.eldenia.data.network.synchronization

/**
 * The sync engine behind [FileSyncService] (missing from the sources). So far it holds only the
 * two callback types that [FileSyncService] and its callers name; the engine itself comes with
 * the Backend issue.
 */
class FileSyncServiceImpl {

    interface OnFilesUploadedListener {
        fun onFilesUploaded()
    }

    interface OnReplicationCreatedListener {
        fun onReplicationCreated()
    }
}
