/*
 * A progress callback for upload request bodies that discards every progress report it receives.
 */
package eu.eldenia.data.network.synchronization

class FileSyncServiceImplUploadActualFileRequestBodyClosure internal constructor() : ProgressRequestBody.ProgressCallback {

    override fun onProgress(bytesWritten: Long, contentLength: Long) {
        // Upload progress is ignored
    }
}
