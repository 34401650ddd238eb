/*
 * Stand-in for the map SDK's MapView (its native renderer and licence service are not served
 * here). It keeps the layers, the focus position, zoom and rotation, and converts between screen
 * and map with the base projection (256 dp per world at zoom 0); it draws a plain background only.
 * Taps, double taps, long presses and two-finger taps go to the topmost vector element hit (whose
 * layer has a listener), else to the map event listener; dragging pans the map.
 * registerLicense refuses: there is no licence service to accept a key.
 */
package com.rallevia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rallevia.components.Layers;
import com.rallevia.components.Options;
import com.rallevia.core.MapBounds;
import com.rallevia.core.MapPos;
import com.rallevia.core.MapPosVector;
import com.rallevia.core.ScreenBounds;
import com.rallevia.core.ScreenPos;
import com.rallevia.layers.Layer;
import com.rallevia.layers.VectorLayer;
import com.rallevia.projections.EPSG3857;
import com.rallevia.utils.Log;
import com.rallevia.vectorelements.Billboard;
import com.rallevia.vectorelements.Line;
import com.rallevia.vectorelements.Polygon;
import com.rallevia.vectorelements.VectorElement;

public class MapView extends View {
    private static final double WORLD_SIZE = 2 * Math.PI * EPSG3857.EARTH_RADIUS;
    private static final float MAX_ZOOM = 24;
    private static final int BACKGROUND = 0xFFDCE6EC;

    private final Options options = new Options();
    private final Layers layers = new Layers();
    private final GestureDetector gestures;
    private MapPos focusPos = new MapPos(0, 0);
    private float zoom;
    private float rotation;
    private MapEventListener mapEventListener;
    private long dualTapStart = -1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                click(ClickType.CLICK_TYPE_SINGLE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                click(ClickType.CLICK_TYPE_DOUBLE, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                click(ClickType.CLICK_TYPE_LONG, e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                setFocusPos(screenToMap(new ScreenPos(getWidth() / 2f + dx, getHeight() / 2f + dy)), 0);
                return true;
            }
        });
    }

    public static boolean registerLicense(String licenseKey, Context context) {
        Log.error("License key refused: no licence service is available");
        return false;
    }

    public Options getOptions() {
        return options;
    }

    public Layers getLayers() {
        return layers;
    }

    public MapPos getFocusPos() {
        return focusPos;
    }

    public float getZoom() {
        return zoom;
    }

    public void setMapEventListener(MapEventListener listener) {
        mapEventListener = listener;
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // a surface-view setting; this view draws in its window
    }

    public void setFocusPos(MapPos pos, float durationSeconds) {
        focusPos = pos;
        moved();
    }

    public void setZoom(float zoom, float durationSeconds) {
        this.zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
        moved();
    }

    public void zoom(float deltaZoom, float durationSeconds) {
        setZoom(zoom + deltaZoom, durationSeconds);
    }

    /** Zooms keeping the target position at the same place on the screen. */
    public void zoom(float deltaZoom, MapPos targetPos, float durationSeconds) {
        float newZoom = Math.max(0, Math.min(MAX_ZOOM, zoom + deltaZoom));
        double f = Math.pow(2, zoom - newZoom);
        focusPos = new MapPos(targetPos.getX() + (focusPos.getX() - targetPos.getX()) * f,
                targetPos.getY() + (focusPos.getY() - targetPos.getY()) * f);
        setZoom(newZoom, durationSeconds);
    }

    public void setMapRotation(float rotation, float durationSeconds) {
        if (options.isRotatable()) {
            this.rotation = rotation;
            moved();
        }
    }

    public MapPos screenToMap(ScreenPos screenPos) {
        return offset(focusPos, screenPos.getX() - getWidth() / 2f, screenPos.getY() - getHeight() / 2f, 1);
    }

    /** Sets zoom and focus so that the bounds fill the screen bounds. */
    public void moveToFitBounds(MapBounds bounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
        ScreenPos min = screenBounds.getMin(), max = screenBounds.getMax();
        double ratio = Math.min((max.getX() - min.getX()) / (bounds.getMax().getX() - bounds.getMin().getX()),
                (max.getY() - min.getY()) / (bounds.getMax().getY() - bounds.getMin().getY()));
        double newZoom = Math.log(ratio * WORLD_SIZE / (256 * density())) / Math.log(2);
        zoom = Double.isNaN(newZoom) ? 0 : (float) Math.max(0, Math.min(MAX_ZOOM, integerZoom ? Math.floor(newZoom) : newZoom));
        focusPos = offset(bounds.getCenter(), (max.getX() + min.getX() - getWidth()) / 2f,
                (max.getY() + min.getY() - getHeight()) / 2f, -1);
        moved();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            dualTapStart = event.getEventTime();
        } else if (action == MotionEvent.ACTION_POINTER_UP && dualTapStart >= 0) {
            if (event.getEventTime() - dualTapStart < 300) {
                click(ClickType.CLICK_TYPE_DUAL, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            dualTapStart = -1;
        }
        gestures.onTouchEvent(event);
        return true;
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    /** Map units per screen pixel. */
    private double unitsPerPixel() {
        return WORLD_SIZE / (256 * density() * Math.pow(2, zoom));
    }

    /** The position a screen offset (pixels, y down) away from pos, times sign. */
    private MapPos offset(MapPos pos, double dx, double dy, int sign) {
        double u = unitsPerPixel() * sign, a = Math.toRadians(rotation);
        double mx = dx * u, my = -dy * u;
        return new MapPos(pos.getX() + mx * Math.cos(a) - my * Math.sin(a), pos.getY() + mx * Math.sin(a) + my * Math.cos(a));
    }

    private void moved() {
        if (mapEventListener != null) {
            mapEventListener.onMapMoved();
        }
        invalidate();
    }

    private void click(ClickType type, float x, float y) {
        MapPos pos = screenToMap(new ScreenPos(x, y));
        double tolerance = 12 * density() * unitsPerPixel();
        for (int i = (int) layers.count() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!(layer instanceof VectorLayer) || ((VectorLayer) layer).getVectorElementEventListener() == null) {
                continue;
            }
            VectorLayer vectorLayer = (VectorLayer) layer;
            java.util.List<VectorElement> elements = vectorLayer.getDataSource().getAll();
            for (int j = elements.size() - 1; j >= 0; j--) {
                VectorElement element = elements.get(j);
                MapPos hit = element.isVisible() ? hit(element, pos, tolerance) : null;
                if (hit != null && vectorLayer.getVectorElementEventListener()
                        .onVectorElementClicked(new VectorElementClickInfo(hit, element))) {
                    return;
                }
            }
        }
        if (mapEventListener != null) {
            mapEventListener.onMapClicked(new MapClickInfo(type, pos));
        }
    }

    /** Where the element is hit by a click at pos, or null. */
    private static MapPos hit(VectorElement element, MapPos pos, double tolerance) {
        if (element instanceof Billboard) {
            MapPos p = ((Billboard) element).getPos();
            return Math.hypot(p.getX() - pos.getX(), p.getY() - pos.getY()) <= 2 * tolerance ? p : null;
        }
        if (element instanceof Polygon) {
            Polygon polygon = (Polygon) element;
            boolean inside = inside(polygon.getPoses(), pos);
            for (int i = 0; inside && i < polygon.getHoles().size(); i++) {
                inside = !inside(polygon.getHoles().get(i), pos);
            }
            return inside ? pos : null;
        }
        if (element instanceof Line) {
            MapPosVector poses = ((Line) element).getPoses();
            for (int i = 1; i < poses.size(); i++) {
                if (segmentDistance(poses.get(i - 1), poses.get(i), pos) <= tolerance) {
                    return pos;
                }
            }
        }
        return null;
    }

    private static boolean inside(MapPosVector ring, MapPos p) {
        boolean inside = false;
        for (int i = 0, j = (int) ring.size() - 1; i < ring.size(); j = i++) {
            MapPos a = ring.get(i), b = ring.get(j);
            if ((a.getY() > p.getY()) != (b.getY() > p.getY())
                    && p.getX() < (b.getX() - a.getX()) * (p.getY() - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static double segmentDistance(MapPos a, MapPos b, MapPos p) {
        double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / len));
        return Math.hypot(a.getX() + t * dx - p.getX(), a.getY() + t * dy - p.getY());
    }
}
