// Stand-in for Fresco 0.9.0 com.facebook.drawee.view.SimpleDraweeView: an ImageView whose
// setImageURI also takes Fresco's res:// and asset:// Uris, decodes file:// images itself (as
// Fresco's pipeline does) and fetches http(s) images on a worker thread, setting the bitmap on the
// main looper. getImageUri() is the Uri last asked for (null
// after setImageBitmap/Drawable/Resource, which also drop a fetch still running).
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SimpleDraweeView extends ImageView {

    private static final String TAG = "SimpleDraweeView";
    private static final ExecutorService FETCHER = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "drawee-fetch");
            t.setDaemon(true);
            return t;
        }
    });

    private Uri mUri;
    /** Bumped by every image change, so a fetch that finishes late is dropped. */
    private int mRequest;
    private boolean mApplying;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Uri getImageUri() {
        return mUri;
    }

    @Override
    public void setImageURI(Uri uri) {
        // Res, asset and file images are decoded right here on the calling thread. Fresco instead
        // sends every Uri through its image pipeline and decodes off the UI thread.
        final int request = ++mRequest;
        mUri = uri;
        mApplying = true;
        try {
            String scheme = uri == null ? null : uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                super.setImageDrawable(null);
                fetch(uri, request);
            } else if ("res".equals(scheme)) {
                super.setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            } else if ("asset".equals(scheme)) {
                super.setImageBitmap(decodeAsset(uri.getPath()));
            } else if ("file".equals(scheme)) {
                super.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
            } else {
                super.setImageURI(uri);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot show " + uri, e);
            super.setImageDrawable(null);
        } finally {
            mApplying = false;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        cancel();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        cancel();
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        cancel();
        super.setImageResource(resId);
    }

    private void cancel() {
        if (!mApplying) {
            mRequest++;
            mUri = null;
        }
    }

    private Bitmap decodeAsset(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        try (InputStream in = getContext().getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "no asset " + name, e);
            return null;
        }
    }

    private void fetch(final Uri uri, final int request) {
        final Handler main = new Handler(Looper.getMainLooper());
        FETCHER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(uri);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request == mRequest && bitmap != null) {
                            mApplying = true;
                            try {
                                SimpleDraweeView.super.setImageBitmap(bitmap);
                            } finally {
                                mApplying = false;
                            }
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(Uri uri) {
        HttpURLConnection conn = null;
        try {
            // Each http(s) request downloads the image again, with no memory or disk cache.
            // Fresco's pipeline keeps both caches and reuses an image it already has.
            conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + uri);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            byte[] bytes = out.toByteArray();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            Log.w(TAG, "cannot fetch " + uri, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
