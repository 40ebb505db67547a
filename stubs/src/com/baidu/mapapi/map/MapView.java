/*
 * Stand-in for the Baidu map SDK 2.x MapView, written for this project because that SDK cannot be
 * had here. A plain ViewGroup without map tiles: it keeps its overlays and draws their markers,
 * places each child view by its MapView.LayoutParams point, projected linearly around the
 * controller's centre and scaled by its zoom, and hands a tap to the overlays: onTap(int) for a tap
 * on a marker, else onTap(GeoPoint, MapView).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the overlays and child views on a blank view, using the centre and zoom kept by
 * MapController: every controller change calls refresh, which lays out the children and redraws
 * the markers again. Layout, drawing and tap hit tests all turn points into pixels through
 * mProjection, and fromPixels reverses that sum to give onTap(GeoPoint, MapView) its point.
 */
public class MapView extends ViewGroup {

    private static final String STATE_KEY = "com.baidu.mapapi.map.MapView.state";

    private final List<ItemizedOverlay<?>> mOverlays = new ArrayList<ItemizedOverlay<?>>();
    private final MapController mController = new MapController(this);
    /**
     * Unlike the SDK's Mercator projection, latitude and longitude are scaled alike. At zoom 12
     * that is about 2913 pixels per degree, so a point 1000 millionths of a degree north of the
     * centre lands about 3 pixels above it.
     */
    private final Projection mProjection = new Projection() {
        @Override
        public Point toPixels(GeoPoint point, Point out) {
            if (out == null) {
                out = new Point();
            }
            GeoPoint center = mController.getCenter();
            double scale = MapController.pixelsPerDegree(mController.getZoom()) / 1E6;
            out.x = (int) Math.round(getWidth() / 2
                    + (point.getLongitudeE6() - center.getLongitudeE6()) * scale);
            out.y = (int) Math.round(getHeight() / 2
                    - (point.getLatitudeE6() - center.getLatitudeE6()) * scale);
            return out;
        }
    };
    private float mDownX;
    private float mDownY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return mController;
    }

    public List<ItemizedOverlay<?>> getOverlays() {
        return mOverlays;
    }

    public Projection getProjection() {
        return mProjection;
    }

    /**
     * Lays out the children and redraws the markers again; may be called from any thread.
     */
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestLayout();
            invalidate();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * No zoom buttons: without tiles the zoom level only scales the projection.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    /**
     * Empty here, since nothing renders in the background; the SDK's MapView pauses and resumes
     * its map drawing in these calls.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Here this only drops the overlays and child views; the SDK's MapView also frees its map
     * engine resources.
     */
    public void destroy() {
        mOverlays.clear();
        removeAllViews();
    }

    public void onSaveInstanceState(Bundle outState) {
        GeoPoint center = mController.getCenter();
        outState.putIntArray(STATE_KEY, new int[] {
                center.getLatitudeE6(), center.getLongitudeE6(), mController.getZoom()
        });
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int[] state = savedInstanceState != null ? savedInstanceState.getIntArray(STATE_KEY) : null;
        if (state != null) {
            mController.setCenter(new GeoPoint(state[0], state[1]));
            mController.setZoom(state[2]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each child stands with its bottom centre on its point (the map centre when it has none),
     * moved down by its y.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point pt = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.point != null) {
                mProjection.toPixels(params.point, pt);
            } else {
                pt.set(getWidth() / 2, getHeight() / 2);
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int left = pt.x - width / 2;
            int top = pt.y + params.y - height;
            child.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Point pt = new Point();
        for (ItemizedOverlay<?> overlay : mOverlays) {
            if (overlay.mMarker == null) {
                continue;
            }
            Rect bounds = overlay.mMarker.copyBounds();
            for (int i = 0; i < overlay.size(); i++) {
                OverlayItem item = overlay.getItem(i);
                if (item == null || item.getPoint() == null) {
                    continue;
                }
                mProjection.toPixels(item.getPoint(), pt);
                overlay.mMarker.setBounds(pt.x - bounds.width() / 2, pt.y - bounds.height(),
                        pt.x - bounds.width() / 2 + bounds.width(), pt.y);
                overlay.mMarker.draw(canvas);
            }
            overlay.mMarker.setBounds(bounds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mController.isClickEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                onTap((int) event.getX(), (int) event.getY(), slop);
            }
        }
        return true;
    }

    /**
     * The topmost marker under the tap gets onTap(int); when none handles it, each overlay, top
     * first, gets onTap(GeoPoint, MapView) until one handles it.
     */
    private void onTap(int x, int y, int slop) {
        Point pt = new Point();
        for (int o = mOverlays.size() - 1; o >= 0; o--) {
            ItemizedOverlay<?> overlay = mOverlays.get(o);
            Rect bounds = overlay.mMarker != null ? overlay.mMarker.getBounds() : new Rect();
            int halfWidth = Math.max(bounds.width() / 2, slop);
            int height = Math.max(bounds.height(), 2 * slop);
            for (int i = overlay.size() - 1; i >= 0; i--) {
                OverlayItem item = overlay.getItem(i);
                if (item == null || item.getPoint() == null) {
                    continue;
                }
                mProjection.toPixels(item.getPoint(), pt);
                if (Math.abs(x - pt.x) <= halfWidth && y <= pt.y + slop && y >= pt.y - height
                        && overlay.onTap(i)) {
                    return;
                }
            }
        }
        GeoPoint point = fromPixels(x, y);
        for (int o = mOverlays.size() - 1; o >= 0; o--) {
            if (mOverlays.get(o).onTap(point, this)) {
                return;
            }
        }
    }

    private GeoPoint fromPixels(int x, int y) {
        GeoPoint center = mController.getCenter();
        double scale = MapController.pixelsPerDegree(mController.getZoom()) / 1E6;
        return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) / scale),
                (int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) / scale));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
                LayoutParams.BOTTOM_CENTER);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, null, LayoutParams.BOTTOM_CENTER);
    }

    /**
     * Places a child on the map: its bottom centre on point, moved down by y pixels.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /** The only alignment of this stand-in: the child's bottom centre on the point. */
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int y;
        public int align;

        public LayoutParams(int width, int height, GeoPoint point, int align) {
            super(width, height);
            this.point = point;
            this.align = align;
        }
    }
}
