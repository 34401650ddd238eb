/*
 * Deletes a batch of sessions in the background from the local session database, the session
 * content provider and Couchbase. For each session it removes the database rows by file id, then
 * the provider row by the trip id derived from that file id. It then either deletes the Couchbase
 * document and its thumbnail or only marks the document deleted. If the context has been
 * collected, nothing happens.
 */
package eu.eldenia.app.service.task;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import eu.eldenia.common.tasks.AsyncDelegate;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocFileStatus;
import eu.eldenia.data.couchbase.document.DocGeneral;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.sql.session.SessionContentProvider;
import eu.eldenia.data.sql.session.SessionDbHelper;
import eu.eldenia.data.utils.StringExtKt;

import java.io.File;
import java.lang.ref.WeakReference;

public class DeleteSessionTask extends AsyncDelegate {

    private WeakReference<Context> contextRef;

    private final DeeperCouchbase couchbase;

    private final DocSession[] sessions;

    private final boolean deleteRemote;

    public DeleteSessionTask(Context context, DeeperCouchbase couchbase, DocSession[] sessions, boolean deleteRemote) {
        this.contextRef = new WeakReference<>(context);
        this.couchbase = couchbase;
        this.sessions = sessions;
        this.deleteRemote = deleteRemote;
    }

    @Override
    protected void runInBackground() throws InterruptedException {
        if (sessions == null)
            return;

        Context ctx = contextRef.get();
        if (ctx != null) {
            for (DocSession session : sessions) {
                String fileId = session.getData().getFileId();
                SessionDbHelper.Companion.deleteByFileId(ctx, fileId);

                String tripId = StringExtKt.getTripId(fileId);

                // getTripId can return null, and then no provider row is deleted.
                if (tripId != null) {
                    ctx.getContentResolver().delete(
                            SessionContentProvider.Companion.getContentUri(),
                            "_id=?",
                            (new String [] {tripId})
                    );
                }

                // Hard delete when the caller asks for remote deletion, when the session is still
                // pending or uploading, or when its id is "SIMULATION". Otherwise the document is
                // kept and only marked deleted.
                if (deleteRemote || session.getData().getStatus() == DocFileStatus.PENDING
                        || session.getData().getStatus() == DocFileStatus.UPLOADING
                        || session.getId().equals("SIMULATION")) {
                    File thumb = GenerateSessionThumbnailTask.getThumbnailFile(ctx, session.getId());
                    // Picasso's cached image for the file is dropped only when the thumbnail file
                    // was actually deleted.
                    if (thumb.delete())
                        Picasso.get().invalidate(Uri.fromFile(thumb));

                    couchbase.deleteNote(session.getId());
                } else {
                    couchbase.markDeleted((DocGeneral) session);
                }
            }
        }
    }
}
