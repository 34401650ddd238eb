package eu.eldenia.data.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** A SurfaceView whose surface is a bitmap, so that what a render thread draws on it can be looked at. */
@Implements(SurfaceView.class)
public class BitmapSurfaceShadow extends ShadowSurfaceView {

    public static volatile Bitmap frame;

    private final SurfaceHolder holder = new SurfaceHolder() {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        @Override public void addCallback(Callback callback) {}
        @Override public void removeCallback(Callback callback) {}
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public Canvas lockHardwareCanvas() { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) {}
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, realView.getWidth(), realView.getHeight()); }
        @Override public Surface getSurface() { return surface; }

        @Override
        public Canvas lockCanvas() {
            if (frame == null || frame.getWidth() != realView.getWidth() || frame.getHeight() != realView.getHeight()) {
                frame = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(frame);
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static void save(String name) throws IOException {
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
