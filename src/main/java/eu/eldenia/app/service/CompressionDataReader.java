/*
 * Loads a session's compression values off the main thread by querying a content provider at the
 * session's database URI plus a compressionData path segment. It then passes the int array, the
 * index it was given and the session back to a listener in onPostExecute. The index plays no part
 * in the query and is only handed back.
 */
package eu.eldenia.app.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import eu.eldenia.data.couchbase.document.DocSession;

import java.lang.ref.WeakReference;

public class CompressionDataReader extends AsyncTask<Void, Void, int[]> {

    private DocSession session;
    private CompressDataListener listener;
    private int sessionIndex;
    private WeakReference<Context> contextRef;

    public CompressionDataReader(DocSession session, int assignedIndex,
                                 CompressDataListener listener, Context context) {
        this.sessionIndex = assignedIndex;
        this.session = session;
        this.listener = listener;
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected int[] doInBackground(Void... voids) {
        return readCompressionData(voids);
    }

    protected int[] readCompressionData(Void... voids) {
        int[] result = null;
        // The query URI is the session's database URI with one extra path segment, so each session
        // reads its own rows.
        Uri compressionQuery = session.getDbUri().buildUpon().appendPath("compressionData").build();
        Cursor res = contextRef.get().getContentResolver().query(compressionQuery, null, null,
                null, null);
        if (res == null) {
            // A null cursor gives a null result, which still reaches the listener through
            // onPostExecute.
            return result;
        }
        // The array is sized to the row count, so zero rows give an empty array rather than null.
        result = new int[res.getCount()];

        try {
            int i = 0;
            for (boolean amountsMoved = res.moveToFirst(); amountsMoved;
                 amountsMoved = res.moveToNext(), i++) {
                // Reads column 1, the second column, of each row in cursor order; i advances only
                // after a successful move.
                result[i] = res.getInt(1);
            }
        } finally {
            // Closing in finally releases the cursor even if getInt throws partway through.
            res.close();
        }
        return result;
    }

    @Override
    protected void onPostExecute(int[] result) {
        handleResult(result);
    }

    protected void handleResult(int[] result) {
        super.onPostExecute(result);
        listener.onCompressionDataLoaded(result, sessionIndex, session);
    }

    public interface CompressDataListener {
        void onCompressionDataLoaded(int[] result, int sessionIndex, DocSession session);
    }

}
