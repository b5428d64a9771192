/*
 * Shows a grid or list of square thumbnails for a fixed set of bundled asset images, and lets the
 * user open one, share it, or make it the wallpaper. onCreate sizes the thumbnails from the
 * display and wires a RecyclerView to PhotoAdapter. Its holders open a detail screen on tap and
 * build a context menu whose item ids are adapter positions. onContextItemSelected turns those
 * positions into sharing through a content URI, or into setting a wallpaper after a storage
 * permission check that may resume in onRequestPermissionsResult. Setting the wallpaper either
 * streams the asset to WallpaperManager or copies it to a public Pictures folder and offers it
 * through a chooser, and a registered receiver reports success through the shared wallpaperPending
 * flag.
 */
package com.quadavia.in;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery107729 extends AndromoActivity {
    /**
     * Static, so every instance of this activity shares one helper; isParentReachable delegates to
     * it.
     */
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();

    /**
     * -1 means not yet chosen; onCreate fills it from ScreenUtils only while it still holds -1.
     */
    int displayMode = -1;
    private int selectedIndex = -1;
    private boolean wallpaperEnabled = !DeviceRestrictions.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Raised just before a stream is handed to WallpaperManager. It is cleared on failure, or once
     * WallpaperReceiver has shown the success toast, so only wallpaper changes started here
     * produce that toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();
    /**
     * Side length in pixels of each square thumbnail. It is computed in onCreate before the
     * adapter exists, and every ThumbnailHolder constructor reads it.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Only 1 selects a grid; 0 and any other value give a vertical list in onCreate.
     */
    private int layoutType = 1;    /* 0: list, 1: grid */
    /**
     * Request code carried through the permission request; 2 is the code
     * onRequestPermissionsResult treats as a wallpaper request.
     */
    int pendingRequestCode;
    /**
     * Adapter position of the photo waiting on the permission answer, because the result callback
     * does not carry it.
     */
    private int pendingItemId;

    /* start AndromoActivity overrides */

    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery107729_activity_title);
    }

    /* end AndromoActivity overrides */

    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here, before any wallpaper action can run, so the receiver sees the change
        // broadcast that setStream triggers.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        /* determine the display mode */
        if (displayMode == -1)
            displayMode = ScreenUtils.getScreenMode(this);

        setToolbarTitle(R.string.Gallery107729_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The size starts as a third of the shorter side, and the column count is rounded up
            // to fill the width. The size is then recomputed so the columns span the width
            // exactly. Landscape 1920x1080: min(640, 360) = 360, 1920/360 = 5, 5 < 5.33 so 6
            // columns, size 1920/6 = 320. Portrait 1080x1920: size 360, 3 columns with no
            // remainder, size stays 360.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth() / thumbnailSize;
            // Integer division truncates, so this compares against the exact quotient and adds a
            // column whenever a remainder would be left.
            if (columnCount < ((double) display.getWidth()) / thumbnailSize)
                ++columnCount;
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);

            // Spacing decoration is added only in grid mode.
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));

            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        // The item id is the adapter position stored by ThumbnailHolder.onCreateContextMenu, and
        // the group id picks the action: 1 for wallpaper, 3 for share.
        int index = item.getItemId();

        // getAdapterPosition yields NO_POSITION (-1) when the holder had no current position; such
        // items go to the default handler.
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: /* this is a context menu selection for wallpaper */
                    if (wallpaperEnabled) {
                        // Kept in fields because the permission answer arrives later in
                        // onRequestPermissionsResult, which reads pendingItemId back.
                        pendingRequestCode = 2;
                        pendingItemId = index;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When the system says a rationale should be shown, a dialog explains
                            // the need first. Only its OK button requests the permission, and
                            // Cancel just closes the dialog.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery107729.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingRequestCode);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set at once.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    // Consumed even when wallpaper is disabled, so the event never reaches the
                    // default handler.
                    result = true;
                    break;
                // Group 2 is consumed with no action; the menu built by ThumbnailHolder adds only
                // groups 1 and 3.
                case 2:
                    result = true;
                    break;
                case 3: /* this is a context menu selection for sharing */
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);
                            // Every shared photo is declared as JPEG, whatever its file extension.
                            intent.setType("image/jpeg");

                            // getPhotoPath gives "" for an empty array entry; then the intent is
                            // dropped and nothing is started.
                            String path = getPhotoPath(index);
                            if (path != "") {
                                // The stream URI joins the FileAssetProvider authority of this
                                // package with the asset-relative path from getPhotoPath. The
                                // intent is then wrapped in a chooser titled with share_using.
                                intent.putExtra (Intent.EXTRA_STREAM,
                                        Uri.parse
                                                ("content://com.quadavia.in.provider.FileAssetProvider/" +
                                                        path));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;
                default: /* fall back to the default context menu handler */
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else { /* fall back to the default context menu handler */
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: /* this is permission status for setting a wallpaper */
                // Only a grant of the first requested permission goes on to set the wallpaper; a
                // denial or an empty result array does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private String getPhotoPath(int index) {
        // Full-size file names come from photo_files, and the index must be a valid position in
        // that array. Callers pass adapter positions from the thumbnail list.
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery107729_photo_files);

        /* return the file path */
        return !"".equals(photoFiles[index]) ? "Gallery107729/gallery_684296_643902_107729/" + photoFiles[index] : "";
    }

    private void setAsWallpaper(int index) {
        // Checked here as well because onRequestPermissionsResult calls this directly, without
        // going through the menu check.
        if (!wallpaperEnabled)
            return;
        Uri imageUri = null;

        // The direct path runs on releases before Gingerbread unless WallpaperFallback prefers a
        // chooser; it applies the asset stream with WallpaperManager. Every other case copies the
        // file to external storage and opens an ACTION_ATTACH_DATA chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isChooserPreferred()) {
            if (wallpaperEnabled) {
                try {
                    String path = getPhotoPath(index);
                    if (path != "") {
                        // The flag goes up before setStream so the WALLPAPER_CHANGED broadcast
                        // that call triggers finds it set.
                        wallpaperPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                } catch (IOException e) {
                    // Dropping the flag on failure keeps a later, unrelated wallpaper change from
                    // showing the success toast.
                    wallpaperPending = false;
                    Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else {
            if (wallpaperEnabled) {
                String path = getPhotoPath(index);

                if (path != "") {
                    Uri fileUri = getImageUri(index, wallpaperEnabled);
                    File imageFile = new File(fileUri.getPath());
                    String absolutePath = imageFile.getAbsolutePath();

                    /* look up the saved image in the media store, or add it there */
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    // An existing media store row for the same absolute path is reused by its _id,
                    // appended to EXTERNAL_CONTENT_URI.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) cursor.close();

                    if (imageUri != null) {
                        // ACTION_ATTACH_DATA with an image type lists the apps that accept a
                        // picture to use; the type is also passed in a "mimeType" extra.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooserIntent);
                        } catch (ActivityNotFoundException x) {
                            if (WallpaperFallback.isAvailable()) {
                                WallpaperFallback.launch(this);
                            } else {
                                try {
                                    String path2 = getPhotoPath(index);
                                    if (path2 != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream wallpaperStream = getResources().getAssets().open(path2);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                            } finally {
                                                wallpaperStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }
                                } catch (NullPointerException y) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the destination name, copies the asset there and announces the file to the media
     * scanner. With wallpaperFlag the base name becomes "wallpaper" and keeps the asset's
     * extension, so "beach.png" gives "wallpaper.png", or "wallpaper1.png" if that name is taken.
     * Without the flag the asset's own name is kept.
     */
    private Uri getImageUri(int index, boolean wallpaperFlag) {
        Uri imageUri = null;
        String path = getPhotoPath(index);

        if (path != "") {
            // Parsed as a Uri, the relative asset path gives the bare file name as its last path
            // segment.
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                String filePart = assetUri.getLastPathSegment();
                // The extension includes its dot, e.g. ".png" from "beach.png".
                String extension = filePart.substring(filePart.lastIndexOf("."));
                if (wallpaperFlag) {
                    if ((filePart != null) && !("".equals(filePart))) {
                        extension = filePart.substring(filePart.lastIndexOf("."));
                        filePart = "wallpaper";
                    } else {
                        filePart = "wallpaper";
                        extension = ".jpg";
                    }
                } else if ((filePart == null) || ("".equals(filePart))) {
                    filePart = "image";
                    extension = ".jpg";
                }

                // Both branches resolve to the same "Quadavia Com foto" folder under Pictures;
                // the public directory call only exists from API 8.
                File directory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ?
                        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                File.separator + "Quadavia Com foto") :
                        new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +
                                "Quadavia Com foto");

                // If the folders cannot be created, the copy below fails with an IOException and
                // is handled there.
                if (!directory.exists()) directory.mkdirs();

                String fileUri = directory.getAbsolutePath() != null ?
                        uniqueFilePath(directory.getAbsolutePath(), filePart, extension) : null;
                File file = null;
                if (fileUri != null) {
                    imageUri = Uri.parse(fileUri);
                    if (imageUri != null) {
                        file = new File(imageUri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        // AssetManager.openFd can only open assets stored uncompressed in the
                        // package; a compressed one throws an IOException here.
                        AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(path);
                        copyAssetToFile(assetDescriptor, file);
                        // The scan broadcast asks the media scanner to index the new file so that
                        // gallery apps can find it.
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is deleted and the failure toast is shown, but imageUri
                        // has already been set and is still returned.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return imageUri;
    }

    private static String uniqueFilePath(String dirPath, String fileBase, String ext) {
        String result = fileBase + ext;
        File fileToWrite = new File(dirPath, result);
        int idx = 0;

        while (fileToWrite.exists()) {
            result = fileBase + (++idx) + ext;
            fileToWrite = new File(dirPath, result);
        }

        result = "file://" + dirPath + File.separator + result;

        return result;
    }

    /**
     * Streams the asset's bytes into destFile in 8 KB chunks, replacing any existing content.
     * Errors are printed and rethrown to the caller once the finally block has closed the streams.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File destFile) throws IOException {
        final int BUFFER_SIZE = 8192;
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;

        try {
            byte[] buffer = new byte[BUFFER_SIZE];

            inStream = new BufferedInputStream(assetDescriptor.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(destFile));

            int len;

            // read returns -1 at end of stream, and only the len bytes actually read are written.
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes its last bytes, so the file is complete
            // only after this close.
            try {
                if (inStream != null)
                    inStream.close();

                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /** Custom adapter for displaying the photo collection */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * Shared cache from BitmapCache.getInstance, assigned in the constructor and used to look
         * up thumbnails by asset path.
         */
        private BitmapCache imageCache = null;
        private final LayoutInflater inflater;
        /**
         * Thumbnails come from photo_index_files, while the share and wallpaper actions read
         * photo_files; the same adapter position indexes both.
         */
        int arrayId = R.array.Gallery107729_photo_index_files;
        Resources resources = getResources();
        /**
         * Field initializers run before the constructor body and read resources from the enclosing
         * activity.
         */
        String[] photoFiles = resources.getStringArray(arrayId);

        /** Holder for the contents of a single thumbnail slot */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * Stays null when the inflated entry has no thumbnail view, and binding then skips the
             * holder.
             */
            ImageView thumbnailView = null;

            /** Construct a new thumbnail holder.
             *
             * @param itemView holder item view
             */
            public ThumbnailHolder(View itemView) {
                super(itemView);

                // Every item opens the detail screen on tap. The long-press menu is attached only
                // when at least one of its two actions is enabled.
                itemView.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnailView = itemView.findViewById(R.id.thumbnail);

                if (thumbnailView != null) {
                    // Forced to a thumbnailSize square so each cell matches the column width
                    // computed in onCreate.
                    thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(
                        thumbnailSize, thumbnailSize));
                }
            }

            /** Handler for click events.
             *
             * @param v clicked view
             */
            public final void onClick(View v) {
                // The position is passed as "index_position" to the detail activity, which is
                // looked up by class name. Nothing happens if that class cannot be loaded.
                int clickedPosition = getAdapterPosition();

                try {
                    Class<?> detailClass =
                            Class.forName("com.quadavia.in.Gallery107729_Content");

                    Intent intent = new Intent(Gallery107729.this, detailClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", clickedPosition);

                    ActivityLauncher.launch(Gallery107729.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            /** Create a new context menu for the holder.
             *
             * @param menu menu to create
             * @param v view that was clicked
             * @param menuInfo additional menu information
             */
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Both menu items carry the adapter position as their item id. Only the group, 1
                // for wallpaper or 3 for share, tells them apart in onContextItemSelected.
                int currentPosition = getAdapterPosition();
                int wallpaperItemId = currentPosition;
                int shareItemId = currentPosition;

                menu.setHeaderTitle (R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add (1, wallpaperItemId, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add (3, shareItemId, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /** Handle the binding of data to a thumbnail holder item view.
         *
         * @param holder thumbnail holder to bind data to
         * @param position thumbnail holder item position
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            if ((thumbnailHolder != null) && (thumbnailHolder.thumbnailView != null)) {
                // The cache key is the asset path, built like getPhotoPath but from the thumbnail
                // array.
                String key = "Gallery107729/gallery_684296_643902_107729/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnailView, key);

                // The key is set as the view's tag before the lookup. When the cache already holds
                // the bitmap it is shown at once and the tag is cleared. Otherwise the task goes
                // to the cache and the view stays tagged with this key.
                thumbnailHolder.thumbnailView.setTag(key);
                BitmapDrawable bmp = imageCache.getBitmap(key, task);
                if (bmp != null) {
                    thumbnailHolder.thumbnailView.setImageDrawable(bmp);
                    thumbnailHolder.thumbnailView.setTag(null);
                }
            }
        }

        /** Create a new thumbnail holder for the recycler view of this adapter */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView);
        }

        /** Construct a new adapter for the given context.
         *
         * @param context context in which the adapter should work
         */
        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);
        }

        /** Return the number of photo items in this adapter */
        @Override
        public final int getItemCount() {
            // The count comes from the thumbnail array, so every position that is bound or clicked
            // is below its length.
            return photoFiles.length;
        }
    }

    /** Broadcast receiver for wallpaper changes */
    private final class WallpaperReceiver extends BroadcastReceiver {
        /**
         * Runs for every wallpaper change while the activity is registered, but shows a toast only
         * when this activity raised the flag. Clearing the flag means one change yields one toast.
         */
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();

                wallpaperPending = false;
            }
        }
    }
}
