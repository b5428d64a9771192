/*
 * Renders each launcher activity of the app once, for looking at rather than for checking. It
 * finds the activities through a MAIN/LAUNCHER query, starts each as the launcher would, prints
 * its title and photo count, and writes its drawn window as a PNG under target/screens. It asserts
 * nothing, so it fails only when a step throws, for example when a launcher activity has no
 * R.id.recycler or no action bar.
 */
package com.quadavia.in;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/** Starts each launcher activity of the manifest as the launcher does and saves its window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Runs AsyncTask work inline, so the photo loads the screens start finish without a worker
        // thread, and idling the main looper delivers their results before the window is drawn.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The folder is relative to the working directory, and mkdirs leaves an existing folder as
        // it is.
        File screens = new File("target/screens");
        screens.mkdirs();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Class<? extends AppCompatActivity> cls = Class.forName(info.activityInfo.name).asSubclass(AppCompatActivity.class);
            // setup() creates, starts, resumes and shows the activity, so its window is laid out
            // before drawing.
            AppCompatActivity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView recycler = activity.findViewById(R.id.recycler);
            System.out.println(info.activityInfo.name + ": " + activity.getSupportActionBar().getTitle()
                    + ", " + recycler.getAdapter().getItemCount() + " photos");

            View window = activity.getWindow().getDecorView();
            // At the configured w360dp-h640dp-xxhdpi the window is 1080x1920 pixels. A window of
            // zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            // With native graphics the draw produces real pixels.
            window.draw(new Canvas(bitmap));
            // Each file is named after the full class name, so every activity gets its own file
            // and a rerun overwrites it.
            FileOutputStream out = new FileOutputStream(new File(screens, info.activityInfo.name + ".png"));
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }
}
