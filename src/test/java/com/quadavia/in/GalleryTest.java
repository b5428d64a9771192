/*
 * Drives the four galleries through Robolectric at phone size. launchGalleries finds them through
 * the manifest's launcher query, and the helpers locate thumbnails, long-press them and pick
 * context-menu items by title. Expected asset paths and titles are rebuilt from class names and
 * resources, so any change to folder or resource naming in the galleries must be made here too.
 * AsyncTask work runs inline from setUp, and each step idles the main looper so that loads and
 * dialogs are finished before the assertions run.
 */
package com.quadavia.in;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Browsing, opening, wallpaper and sharing in each of the four galleries, at 1080x1920. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest {
    /**
     * The one permission the wallpaper flow asks for.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the test thread in place of the executor the code passes,
        // so each photo decode finishes inside the call. Only the main-looper step that delivers
        // onPostExecute is left for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Robolectric's paused looper holds posted work until it is idled, including onPostExecute
     * calls, click follow-ups and broadcast delivery.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each gallery, started through the launcher intent that the manifest declares. */
    private List<AppCompatActivity> launchGalleries() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppCompatActivity> galleries = new ArrayList<>();
        // Only activities that declare MAIN with CATEGORY_LAUNCHER are found.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            galleries.add(start(info.activityInfo.name, intent));
        }
        // A fifth launcher activity, or a missing one, fails every test here.
        assertEquals(4, galleries.size());
        return galleries;
    }

    /**
     * setup() takes the activity through create, start, resume and visible, and asSubclass fails
     * at once if the named class is not an AppCompatActivity.
     */
    private static AppCompatActivity start(String className, Intent intent) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(
                Class.forName(className).asSubclass(AppCompatActivity.class), intent).setup().get();
        idle();
        return activity;
    }

    private static String name(AppCompatActivity activity) {
        // Gallery107729 stays as it is and Gallery107729_Content becomes Gallery107729, so detail
        // screens map to their gallery's resources.
        return activity.getClass().getSimpleName().replace("_Content", "");
    }

    private static String title(AppCompatActivity activity) {
        // getIdentifier returns 0 for a missing name, and getString then throws
        // Resources.NotFoundException.
        return activity.getString(activity.getResources().getIdentifier(
                name(activity) + "_activity_title", "string", activity.getPackageName()));
    }

    /** The asset path of the gallery's photo at position. */
    private static String photo(AppCompatActivity activity, int position) {
        String gallery = name(activity);
        String[] files = activity.getResources().getStringArray(activity.getResources().getIdentifier(
                gallery + "_photo_files", "array", activity.getPackageName()));
        // substring(7) drops the seven letters of Gallery. For Gallery107729 and file f this
        // builds Gallery107729/gallery_684296_643902_107729/f, the same path the detail screen
        // builds.
        return gallery + "/gallery_684296_643902_" + gallery.substring(7) + "/" + files[position];
    }

    private static boolean showsAsset(ImageView view, String path) throws IOException {
        InputStream stream = view.getContext().getAssets().open(path);
        // sameAs compares size, config and every pixel. The view must already show a
        // BitmapDrawable.
        boolean same = ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(stream));
        stream.close();
        return same;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1, then closes the stream it was given.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static RecyclerView.ViewHolder holder(AppCompatActivity gallery, int position) {
        // Returns null for a position the grid has not laid out, so callers use only positions
        // that fit on screen.
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
    }

    /** Long-presses the thumbnail at position; the titles of the context menu that opens. */
    private static ListView longPress(AppCompatActivity gallery, int position) {
        holder(gallery, position).itemView.performLongClick();
        idle();
        // The context menu is a platform AlertDialog, unlike the permission explanation, which the
        // rationale test reads as a support-library AlertDialog.
        return ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void choose(AppCompatActivity gallery, int position, int titleId) {
        ListView menu = longPress(gallery, position);
        // Every item whose text equals the title is clicked. When none matches, nothing is clicked
        // and the caller's later assertions report the failure.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(gallery.getString(titleId))) {
                // No view is supplied, and the position is passed again as the item id.
                menu.performItemClick(null, i, i);
            }
        }
        idle();
    }

    @Test
    public void browseShowsTheTitleAndASquareThumbnailGridWithoutAds() throws Exception {
        for (AppCompatActivity gallery : launchGalleries()) {
            ActionBar actionBar = gallery.getSupportActionBar();
            assertEquals(title(gallery), actionBar.getTitle());
            // A gallery is a top-level screen, so Up must not be shown.
            assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

            RecyclerView recycler = gallery.findViewById(R.id.recycler);
            assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            assertEquals(4, recycler.getAdapter().getItemCount());
            for (int i = 0; i < 4; i++) {
                ImageView thumbnail = holder(gallery, i).itemView.findViewById(R.id.thumbnail);
                // 1080 pixels split over three columns gives 360 pixels per thumbnail.
                assertEquals(360, thumbnail.getWidth());
                assertEquals(360, thumbnail.getHeight());
                // A null tag means the thumbnail's load has completed and shown its photo.
                assertNull(thumbnail.getTag());
                assertTrue(showsAsset(thumbnail, photo(gallery, i)));
            }
            // No ad view may be placed in the ad container.
            assertEquals(0, ((android.view.ViewGroup) gallery.findViewById(R.id.contentAdLayout)).getChildCount());
        }
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void browseRoundsTheColumnsUpToFillAWideScreen() throws Exception {
        for (AppCompatActivity gallery : launchGalleries()) {
            RecyclerView recycler = gallery.findViewById(R.id.recycler);
            // At w640dp and xxhdpi the screen is 1920 pixels wide, and six columns of 320 pixels
            // fill it exactly.
            assertEquals(6, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            assertEquals(320, holder(gallery, 0).itemView.findViewById(R.id.thumbnail).getWidth());
        }
    }

    @Test
    public void aRecycledViewShowsOnlyThePhotoItWaitsFor() throws Exception {
        AppCompatActivity gallery = launchGalleries().get(0);
        ImageView view = new ImageView(gallery);
        // The view waits for photo 1 while the task loads photo 0, as happens when a grid cell is
        // reused before an older load ends.
        view.setTag(photo(gallery, 1));
        new ImageLoadTask(view, photo(gallery, 0)).execute();
        idle();
        // The finished load must neither replace the drawable nor clear the other photo's tag.
        assertNull(view.getDrawable());
        assertEquals(photo(gallery, 1), view.getTag());
    }

    @Test
    public void openPhotoShowsItFullSizeAndUpReturns() throws Exception {
        for (AppCompatActivity gallery : launchGalleries()) {
            holder(gallery, 2).itemView.performClick();
            // The click only records the detail intent, so the test starts the detail screen by
            // hand.
            Intent intent = shadowOf(gallery).getNextStartedActivity();
            assertEquals(gallery.getClass().getName() + "_Content", intent.getComponent().getClassName());
            // A default of -1 tells a missing extra apart from position 0.
            assertEquals(2, intent.getIntExtra("index_position", -1));

            AppCompatActivity detail = start(intent.getComponent().getClassName(), intent);
            assertEquals(title(gallery), detail.getSupportActionBar().getTitle());
            assertTrue((detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertTrue(showsAsset((ImageView) detail.findViewById(R.id.photo), photo(gallery, 2)));

            // Up on a detail screen must finish it.
            shadowOf(detail).clickMenuItem(android.R.id.home);
            assertTrue(detail.isFinishing());
        }
    }

    @Test
    public void wallpaperAsksForStorageThenOffersTheCopyOrSetsTheAsset() throws Exception {
        // The folder expected under Pictures for each gallery, in the order the launcher query
        // returns the galleries. Two galleries share one folder.
        String[] folders = {"Quadavia Com foto", "Quadavia Com foto", "Example Studio foto", "Example App foto"};
        List<AppCompatActivity> galleries = launchGalleries();
        for (int g = 0; g < 4; g++) {
            AppCompatActivity gallery = galleries.get(g);
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folders[g]);
            File[] old = folder.listFiles();
            // Files left by an earlier gallery or run are removed, because the expected names
            // wallpaper.jpg and wallpaper1.jpg depend on what the folder already holds.
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
            // With the permission denied, choosing the wallpaper item must ask for it first.
            shadowOf(app).denyPermissions(WRITE);

            choose(gallery, 1, R.string.photo_context_menu_wallpaper);
            ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
            assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
            // Drops any activity started so far, so the later null check sees only what the
            // permission results start.
            shadowOf(gallery).getNextStartedActivity();
            // An empty result, as delivered when the request is cancelled, must do nothing, and so
            // must an explicit denial: no file is written and no activity starts.
            gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
            gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED});
            assertFalse(new File(folder, "wallpaper.jpg").exists());
            assertNull(shadowOf(gallery).getNextStartedActivity());

            shadowOf(app).grantPermissions(WRITE);
            // Granting makes the app copy the asset byte for byte to wallpaper.jpg and offer it
            // through a chooser with ATTACH_DATA on a MediaStore image URI.
            gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            byte[] asset = readAll(gallery.getAssets().open(photo(gallery, 1)));
            assertArrayEquals(asset, readAll(new FileInputStream(new File(folder, "wallpaper.jpg"))));
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

            // Once granted, no app takes the chooser: the wallpaper is set from the asset.
            shadowOf(app).checkActivities(true);
            // With checkActivities on, startActivity throws ActivityNotFoundException for intents
            // nothing resolves. It is switched off right after, so later starts are only recorded.
            choose(gallery, 1, R.string.photo_context_menu_wallpaper);
            shadowOf(app).checkActivities(false);
            // wallpaper.jpg already exists, so the second save takes the next name.
            assertTrue(new File(folder, "wallpaper1.jpg").exists());
            // The shadow WallpaperManager keeps the bitmap that was set, so it can be compared
            // with the asset's decoded pixels.
            assertTrue(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM)
                    .sameAs(BitmapFactory.decodeByteArray(asset, 0, asset.length)));
            int toasts = ShadowToast.shownToastCount();
            // The WALLPAPER_CHANGED broadcast is sent by hand, and exactly one new toast with
            // wallpaper_set_successfully must follow it.
            gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void wallpaperExplainsTheRequestWhenAndroidWantsIt() throws Exception {
        // With a rationale wanted, the wallpaper item must first show a dialog with the
        // file_save_permission_request text.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        for (AppCompatActivity gallery : launchGalleries()) {
            choose(gallery, 0, R.string.photo_context_menu_wallpaper);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(gallery.getString(R.string.file_save_permission_request),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Declining must leave the permission unrequested. Each gallery is a new activity, so
            // an earlier gallery's request does not count.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertNull(shadowOf(gallery).getLastRequestedPermission());

            choose(gallery, 0, R.string.photo_context_menu_wallpaper);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Accepting the explanation must request WRITE.
            idle();
            assertArrayEquals(new String[] {WRITE}, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
        }
    }

    @Test
    public void wallpaperIsLeftOutOnDevicesWithoutIt() throws Exception {
        // Robolectric resets ShadowBuild between tests, so the Amazon maker does not leak into
        // other tests.
        ShadowBuild.setManufacturer("Amazon");
        for (AppCompatActivity gallery : launchGalleries()) {
            ListView menu = longPress(gallery, 0);
            // Only the share item remains.
            assertEquals(1, menu.getCount());
            assertEquals(gallery.getString(R.string.photo_context_menu_share), menu.getAdapter().getItem(0).toString());
        }
    }

    @Test
    public void shareSendsAStreamThatTheProviderServes() throws Exception {
        for (AppCompatActivity gallery : launchGalleries()) {
            // Sharing the fourth photo must open a chooser around an image/jpeg SEND whose stream
            // is the provider URI of that asset.
            choose(gallery, 3, R.string.photo_context_menu_share);
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.quadavia.in.provider.FileAssetProvider/" + photo(gallery, 3), stream.toString());
            // The content resolver reaches FileAssetProvider, so the type and bytes here come from
            // the provider, not from the intent.
            assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
            assertArrayEquals(readAll(gallery.getAssets().open(photo(gallery, 3))),
                    readAll(gallery.getContentResolver().openInputStream(stream)));
        }
        // An asset that does not exist must raise FileNotFoundException. The AssertionError is an
        // Error, so the catch below does not swallow it.
        try {
            app.getContentResolver().openInputStream(Uri.parse("content://com.quadavia.in.provider.FileAssetProvider/none.jpg"));
            throw new AssertionError("a missing asset was served");
        } catch (FileNotFoundException expected) {
        }
    }
}
