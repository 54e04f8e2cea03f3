// Stand-in for the AMap map SDK (a renderer not rebuilt here): a plain View that draws a light
// background and the markers' icons at their projected points, reports the map as loaded once
// it first has a size, and turns taps into marker or map clicks. No tiles, no drag or pinch.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptorFactory;

public class MapView extends View {
    private static final float TAP_SLOP = 10;
    private final AMap map;
    private boolean loadedPosted;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.setContext(context.getApplicationContext());
        map = new AMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.cancelPending();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!loadedPosted && w > 0 && h > 0) {
            loadedPosted = true;
            map.postMapLoaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFF2EFE9);
        map.drawMarkers(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) <= TAP_SLOP && Math.abs(event.getY() - downY) <= TAP_SLOP) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }
}
