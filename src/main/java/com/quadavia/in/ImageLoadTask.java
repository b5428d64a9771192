/*
 * Loads one asset photo for one ImageView. doInBackground opens and decodes the asset on a worker
 * thread, and onPostExecute, on the main thread, caches the result in BitmapCache and then shows
 * it. The view's tag is the handshake with whoever starts the task: the starter sets the tag to
 * the path, and a finished load clears it.
 */
package com.quadavia.in;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the asset at path off the main thread and caches it. The image view shows it only while
 * its tag still names that path, so a recycled view never shows a photo it no longer waits for.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        // Resources come from the view, so the task needs no context of its own and the drawable
        // takes the view's display density.
        Resources resources = imageView.getResources();
        InputStream stream = null;
        try {
            // The path is relative to the assets root, with no leading slash. A missing asset
            // throws IOException and ends in a null result.
            stream = resources.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // decodeStream returns null for data it cannot decode, which also gives a null result.
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            return null;
        } finally {
            // Closing runs on every path, and a failure to close is ignored because the result is
            // already decided.
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // On a failed load nothing is cached, and the view keeps its tag and its old drawable.
        if (drawable == null)
            return;
        // The photo is cached even when the view has moved on, so the next request for this path
        // is a hit.
        BitmapCache.getInstance(imageView.getContext()).put(path, drawable);
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the view as no longer waiting for any load.
            imageView.setTag(null);
        }
    }
}
