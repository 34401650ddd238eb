/*
 * Builds a thumbnail image for one recorded session and stores it under a file named by the
 * session id. Type 0 sessions get a depth-profile chart drawn locally; all other session types get
 * a static terrain map fetched over the network. runInBackground picks the branch and skips all
 * work once the file exists. The map path hops to the main thread to start a Picasso load and
 * writes the file on a fresh thread. Each successful write posts OnNotifyDataSetChangedEvent so
 * listeners can reload the image.
 */
package eu.eldenia.app.service.task;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.XLog;
import com.lanreren.deeper.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import eu.eldenia.app.event.OnNotifyDataSetChangedEvent;
import eu.eldenia.common.tasks.AsyncDelegate;
import eu.eldenia.data.couchbase.document.DocSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class GenerateSessionThumbnailTask extends AsyncDelegate {

    /**
     * Picasso keeps only a weak reference to a Target, so each in-flight map target is held here
     * until a Picasso callback removes it; without this the target could be collected before the
     * image arrives. The set is static and synchronized because it is shared across task instances
     * and touched from several threads.
     */
    private static final Set<Target> pendingSaveTargets = Collections.synchronizedSet(new HashSet<>());

    private final Context context;
    private final DocSession session;
    /**
     * Thumbnail width in pixels, read once from a dimension resource; the chart height is half of
     * it and the map scale is derived from it.
     */
    private int thumbnailWidth;

    public GenerateSessionThumbnailTask(Context context, DocSession session) {
        XLog.d("Generate new thumbnail for session: %s", session);

        this.context = context;
        this.session = session;

        this.thumbnailWidth = context.getResources().getDimensionPixelOffset(R.dimen
                .session_thumbnail_width);
    }

    @Override
    protected void runInBackground() throws InterruptedException {
        File file = getThumbnailFile(context, session.getId());

        // An existing file ends the task, so a thumbnail is generated at most once per session id;
        // deleting the file is what makes the next run rebuild it.
        if (file.exists()) {
            return;
        }

        try {
            // Type 0 sessions are charted only when their recording file exists; every other type
            // fetches a map. An IllegalStateException from either path is printed and swallowed,
            // so the task still finishes normally.
            if (session.getSessionType() == 0) {
                if (session.getFile(context).exists()) {
                    drawProfileThumbnail(session);
                }
            } else {
                requestMapThumbnail(session);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void drawProfileThumbnail(DocSession session) {
        if (session == null) {
            return;
        }

        if (!session.getFile(context).exists()) {
            return;
        }

        Uri uri = session.getDbUri().buildUpon().appendPath("profile").build();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            return;
        }

        // Sized to at least 2 so a single sample can be duplicated below without growing the
        // array.
        float[] data = new float[Math.max(2, cursor.getCount())];
        int count = 0;
        float max = 0;

        // Column 0 of each row is the depth; the loop stores every row and keeps the largest value
        // for scaling.
        for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
            float depth = cursor.getFloat(0);

            data[count++] = depth;
            if (depth > max) {
                max = depth;
            }
        }

        cursor.close();

        // With no rows nothing is drawn and no file is written, so a later run tries again.
        if (count == 0) {
            return;
        }

        // One sample is duplicated into a flat line of two points; otherwise stepX would divide by
        // count - 1 = 0.
        if (count == 1) {
            data[1] = data[0];
            ++count;
        }

        // Inflating the maximum by 10% leaves a margin at the bottom: with max 20 and height 100,
        // the deepest point sits at 20 / 22 * 100 ≈ 91 px.
        max *= 1.1f;

        int thumbnailHeight = this.thumbnailWidth / 2;
        Bitmap bitmap = Bitmap.createBitmap(this.thumbnailWidth, thumbnailHeight, Bitmap
                .Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        Paint paint = new Paint();
        float offset = 0;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(229, 145, 255));

        // The spacing puts the first sample at x = 0 and the last at the full width: width 200
        // with 5 samples gives stepX 50 and x = 0, 50, 100, 150, 200.
        float stepX = this.thumbnailWidth * 1.0f / (count - 1);

        // filled area
        path.moveTo(0, thumbnailHeight);
        // The y value is depth / max * height with 0 at the top, so greater depth is drawn lower.
        // The path starts at the bottom-left corner, follows the profile and closes along the
        // bottom edge, so the fill covers the area under the curve.
        for (int i = 0; i < count; ++i) {
            path.lineTo(offset, (data[i] / max) * thumbnailHeight);
            offset += stepX;
        }
        path.lineTo(this.thumbnailWidth, (data[count - 1] / max) * thumbnailHeight);
        path.lineTo(this.thumbnailWidth, thumbnailHeight);
        path.close();

        canvas.drawColor(Color.rgb(50, 50, 50));
        canvas.drawPath(path, paint);

        File file = getThumbnailFile(context, session.getId());
        FileOutputStream fos = null;

        try {
            // The stream replaces any existing file. PNG output is lossless, so the quality
            // argument of 100 has no effect on it.
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            Uri localUri = Uri.fromFile(file);
            // Clears Picasso's cached copy for this file URI so views loading the thumbnail pick
            // up the new image instead of a stale one.
            Picasso.get().invalidate(localUri);

            EventBus.getDefault().post(new OnNotifyDataSetChangedEvent());
        } catch (FileNotFoundException e) {
            Crashlytics.logException(e);
            XLog.e("cannot create thumbnail", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                    XLog.e("failed to close stream", e);
                }
            }
        }
    }

    private void requestMapThumbnail(DocSession session) {
        Location location = session.getLocation();

        if (location == null) {
            return;
        }

        // Coordinates are formatted with Locale.US so the decimal separator is always a dot, with
        // six decimals. Widths below 200 px request scale 1 and wider ones request scale 2.
        String url = "https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=160x80" +
                "&maptype=terrain&center=" + String.format(Locale.US, "%.6f,%.6f&scale=%d&key=%s",
                location.getLatitude(), location.getLongitude(), this.thumbnailWidth < 200 ? 1 : 2,
                this.context.getString(R.string.map_key));

        loadMapThumbnail(session, url);
    }

    private void loadMapThumbnail(final DocSession session, final String url) {
        // Picasso's into(Target) must be called on the main thread, so the load is posted to the
        // main looper instead of running on this background thread.
        Handler handler = new Handler(this.context.getMainLooper());
        handler.post(() -> loadMapImage(url, session));
    }

    private void loadMapImage(final String url, final DocSession session) {
        Target target = createSaveTarget(GenerateSessionThumbnailTask
                .getThumbnailFile(this.context, session.getId()));
        pendingSaveTargets.add(target);
        Picasso.get().load(url).into(target);
    }

    private static Target createSaveTarget(final File file) {
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The callback runs on the main thread, so compression and file output move to a
                // new thread after the strong reference is dropped.
                pendingSaveTargets.remove(this);
                new Thread(() -> saveBitmapToFile(file, bitmap)).start();
            }

            private void saveBitmapToFile(File imageFile, Bitmap bitmap) {
                try {
                    // createNewFile returns false when the file already exists, and in that case
                    // nothing is written and no event is posted.
                    if (imageFile.createNewFile()) {
                        try (FileOutputStream ostream = new FileOutputStream(imageFile)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            ostream.flush();
                        } catch (IOException | RuntimeException e) {
                            // A failed write deletes the partial file, so the exists check in
                            // runInBackground does not treat it as finished, then rethrows to the
                            // outer catch.
                            imageFile.delete();
                            throw e;
                        }

                        EventBus.getDefault().post(new OnNotifyDataSetChangedEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // A failed load only releases the target; no file is created, so the next run
                // requests the map again.
                pendingSaveTargets.remove(this);
            }
        };
    }

    /**
     * Thumbnails live in the app-private "thumbnails" directory, one file per session named by its
     * id with a .png suffix.
     */
    public static File getThumbnailFile(Context context, final String sessionId) {
        return new File(context.getDir("thumbnails", Context.MODE_PRIVATE), sessionId + ".png");
    }
}
