/*
 * Loads remote images into views through Picasso and builds derived bitmaps and drawables. Both
 * load methods first ask Picasso with an offline network policy, so a cached copy is used without
 * a request. Only if that fails do they repeat the load over the network, and that second result
 * is reported to the optional listener. getBitmap fetches synchronously by waiting on an
 * AsyncTask, scales the result by screen density and can clip it to a circle. The tint helpers
 * recolor drawables, and blurView sets a filtered, blurred copy of one view's region as another
 * view's background.
 */
package com.quanefen.sight.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;

import com.quanefen.sight.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

public class ImageUtil {
    /**
     * A tag value callers can pass to loadResizedImage, where the tag groups Picasso requests so
     * they can be paused or cancelled together.
     */
    public static String TAG_CHARACTER = "character";

    public interface OnImageLoadListener {
        void onSuccess();

        void onError();
    }

    /**
     * Fits and center-crops the image to the ImageView's size. The first attempt uses
     * NetworkPolicy.OFFLINE and reads only Picasso's caches. If it fails, the same request runs
     * again with the network allowed, and only that second result reaches the listener.
     * failedImageResource is the placeholder in both attempts.
     */
    public static void loadResizedImage(final Context context, final ImageView imageView, final String url,
                                        final String tag, final Integer failedImageResource, final OnImageLoadListener onImageLoadListener) {
        Picasso.with(context)
                .load(url)
                .tag(tag)
                .fit()
                .centerCrop()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(failedImageResource)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (onImageLoadListener != null) {
                            onImageLoadListener.onSuccess();
                        }
                    }

                    @Override
                    public void onError() {

                        Picasso.with(context)
                                .load(url)
                                .tag(tag)
                                .fit()
                                .centerCrop()
                                .placeholder(failedImageResource)
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        if (onImageLoadListener != null) {
                                            onImageLoadListener.onSuccess();
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        if (onImageLoadListener != null) {
                                            onImageLoadListener.onError();
                                        }
                                    }
                                });

                    }
                });
    }

    /**
     * Same cache-then-network order, without resizing. The placeholder, and on the network attempt
     * the error image, are set only when failedImageResource is non-null, so null means neither is
     * set.
     */
    public static void loadImage(final Context context, final ImageView imageView, final String url, final Integer failedImageResource, final OnImageLoadListener onImageLoadListener) {
        RequestCreator offlineCreator = Picasso.with(context).load(url)
                .networkPolicy(NetworkPolicy.OFFLINE);
        if (failedImageResource != null) {
            offlineCreator.placeholder(failedImageResource);
        }

        offlineCreator.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (onImageLoadListener != null) {
                    onImageLoadListener.onSuccess();
                }
            }

            @Override
            public void onError() {
                RequestCreator creator = Picasso.with(context)
                        .load(url);
                if (failedImageResource != null) {
                    creator.placeholder(failedImageResource).error(failedImageResource);
                }
                creator.into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (onImageLoadListener != null) {
                            onImageLoadListener.onSuccess();
                        }
                    }

                    @Override
                    public void onError() {
                        if (onImageLoadListener != null) {
                            onImageLoadListener.onError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the image on an AsyncTask and waits with task.get(), so the call returns only after
     * the download ends. The result is scaled by display density, so 100x80 at density 2.0 becomes
     * 200x160, and is clipped to a circle when crop is true. Any exception is caught, and the
     * method returns the last bitmap assigned; a failed download leaves that null.
     */
    public static Bitmap getBitmap(final Context context, final String url, boolean crop) {
        Bitmap bitmap = null;
        try {
            AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = Picasso.with(context)
                                .load(url)
                                .get();

                    } catch (IOException e) {

                    }
                    return bitmap;
                }
            }.execute();

            bitmap = task.get();

            float scalDensity = context.getResources().getDisplayMetrics().density;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scalDensity), (int) (bitmap.getHeight() * scalDensity), false);
            if (crop) {
                bitmap = makeBitmapCircular(bitmap);
            }

        } catch (Exception e) {

        }

        return bitmap;
    }

    /**
     * Draws an opaque circle, then draws the source with SRC_IN so only pixels inside the circle
     * keep the image. The center is half of each dimension and the radius is half the width; for
     * example, a 200x160 bitmap gets radius 100 centered at (100,80).
     */
    private static Bitmap makeBitmapCircular(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(bitmap.getWidth() / 2,
                bitmap.getHeight() / 2,
                bitmap.getWidth() / 2,
                paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Wraps the drawable so DrawableCompat can tint it on older platforms too, then tints it with
     * the color from the given resource.
     */
    public static Drawable getTintedDrawable(final Context context, int drawableResId, int colorResId) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId));
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorResId));

        return drawable;
    }

    /**
     * Same wrapping, but with a fixed tint value instead of a color resource.
     */
    public static Drawable getTintedDrawable(final Context context, int drawableResId) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId));
        DrawableCompat.setTint(drawable, 0x00000000);

        return drawable;
    }

    /**
     * Tints the view's current background in place. mutate() keeps the change from reaching other
     * views that share the same drawable state. For a LayerDrawable, only the layer with id
     * item_tint is tinted when it exists, otherwise the whole drawable is tinted. A view with no
     * background is left unchanged.
     */
    public static void setBackgroundTint(Context context, View view, int colorResId) {
        Drawable drawable = view.getBackground();

        if (drawable != null) {
            drawable = drawable.mutate();

            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                Drawable tint = layerDrawable.findDrawableByLayerId(R.id.item_tint);

                if (tint != null) {
                    drawable = tint;
                }
            }

            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorResId));
            view.invalidate();
        }
    }

    /**
     * Renders topView into a bitmap, cuts out the area under bottomView, shrinks it by scale,
     * blurs it with RenderScript and sets it as bottomView's background. bottomView's left and top
     * are used as offsets into topView's bitmap, so they must be in topView's coordinates and both
     * views must already be measured. A scale of zero or less returns before anything is drawn;
     * for example, a 400x200 region at scale 0.25 is blurred at 100x50.
     */
    public static void blurView(Context context, View topView, View bottomView, float radius, double scale) {
        if (scale <= 0) {
            return;
        }

        Bitmap viewBitmap = Bitmap.createBitmap(topView.getMeasuredWidth(), topView.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas viewCanvas = new Canvas(viewBitmap);
        topView.draw(viewCanvas);

        Paint paint = new Paint();
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFFCCCCCC, 0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColorFilter(lightingColorFilter);
        // The capture is filtered in place by drawing it onto its own canvas with this paint.
        viewCanvas.drawBitmap(viewBitmap, 0, 0, paint);

        Bitmap bottomBitmap = Bitmap.createBitmap(viewBitmap, bottomView.getLeft(), bottomView.getTop(), bottomView.getMeasuredWidth(), bottomView.getMeasuredHeight());
        // Each intermediate bitmap is recycled once the next copy exists, so only the scaled one
        // stays alive.
        viewBitmap.recycle();
        Bitmap tempBitmap = Bitmap.createScaledBitmap(bottomBitmap, (int) (bottomBitmap.getWidth() * scale), (int) (bottomBitmap.getHeight() * scale), true);
        bottomBitmap.recycle();

        RenderScript rs = RenderScript.create(context);
        // The blur runs on 8-bit RGBA elements, and ScriptIntrinsicBlur accepts radii up to 25.
        // The output allocation shares the input's type and is copied back into tempBitmap, which
        // then becomes the background.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, tempBitmap);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(tempBitmap);

        bottomView.setBackground(new BitmapDrawable(context.getResources(), tempBitmap));
    }
}
