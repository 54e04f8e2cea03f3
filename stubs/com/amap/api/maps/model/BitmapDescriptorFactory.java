// Stand-in for the AMap map SDK (a renderer not rebuilt here): makes marker icons from a
// resource, a Bitmap or a View by drawing them into a Bitmap. Resources are read through the
// application Context that the map view hands over when it is built.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class BitmapDescriptorFactory {
    private static Context appContext;

    private BitmapDescriptorFactory() {
    }

    /** Called by the map view's constructor. */
    public static void setContext(Context context) {
        appContext = context;
    }

    public static BitmapDescriptor fromResource(int resId) {
        if (appContext == null) {
            throw new IllegalStateException("no map view has been created yet");
        }
        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), resId);
        if (bitmap == null) {
            Drawable drawable = appContext.getResources().getDrawable(resId, appContext.getTheme());
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
