package com.quadavia.in;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery107735 extends AndromoActivity {
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();

    /**
     * The list view containing photos to choose from.
     */
    protected RecyclerView recyclerView;

    /**
     * The layout manager associated with {@link #recyclerView}.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Adapter for the list view with photo index.
     */
    PhotoAdapter adapter;

    /**
     * Request code used when asking for the storage permission from the rationale dialog.
     */
    int permissionRequestCode;

    /**
     * Index of the photo waiting to be set as wallpaper once the permission is granted.
     */
    private int pendingPhotoIndex;

    /**
     * The screen's size class, detected from the screen by default.
     */
    int screenMode = -1;

    private int lastSelectedIndex = -1;

    /**
     * Whether setting photo as wallpaper is enabled.
     */
    private boolean wallpaperEnabled = !DeviceRestrictions.isWallpaperDisabled();

    /**
     * Whether sharing photo via other apps is enabled.
     */
    private boolean shareEnabled = true;

    /**
     * Whether a wallpaper is being set. Set to true right before the wallpaper stream is set,
     * and back to false when setting it fails or once we receive a broadcast indicating that
     * the wallpaper has been changed.
     */
    private boolean wallpaperPending = false;

    /**
     * A broadcast receiver that fires a toast notification when the wallpaper has been set
     * successfully.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private int thumbnailSize = 0;
    private int columns = 0;

    /**
     * Layout of the index: 0 for a list, 1 for a grid.
     */
    private int layoutType = 1;

    // ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY
    // ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY
    // ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY   ACTIVITY

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery107735_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Sets up three things:
     * 1. Set up the broadcast receiver to handle wallpaper setting.
     * 2. Set up the {@link android.support.v7.widget.RecyclerView} with photo thumbnails.
     * 3. Load the ad.
     *
     * @param savedInstanceState Saved state passed on to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up wallpaper-related broadcast receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. Moving one without the other leaks the
        // receiver or makes unregisterReceiver throw IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        // -1 means no screen mode was read yet, so it is detected from the screen.
        if (screenMode == -1) {
            // Detect the screen's size class

            screenMode = ScreenUtils.getScreenMode(this);
        }

        setToolbarTitle(R.string.Gallery107735_activity_title);

        // Set up the grid view
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The thumbnail starts at a third of the shorter screen side. For example, 1000x1800
            // gives min(333, 600) = 333 px.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            columns = display.getWidth() / thumbnailSize;
            // Round the column count up whenever the width does not divide evenly. 1000 / 333 is
            // 3, but 3 < 3.003, so there are 4 columns.
            if (columns < (double) display.getWidth() / thumbnailSize) columns++;
            // Shrink the thumbnail to fill the full width exactly. With 1000 px and 4 columns,
            // each square is 250 px. At 1080x1920 the result stays at 3 columns of 360 px.
            thumbnailSize = display.getWidth() / columns;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columns);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);


            adapter = new PhotoAdapter(this);
            // Grid spacing only applies to the grid layout.
            if (layoutType == 1) {
                GridSpacingDecoration decoration = new GridSpacingDecoration(this);
                recyclerView.addItemDecoration(decoration);
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);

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

    // OPTIONS MENU   OPTIONS MENU   OPTIONS MENU   OPTIONS MENU   OPTIONS MENU   OPTIONS MENU

    /**
     * Reacts to context menu actions: set as wallpaper or share.
     *
     * @param item The item selected by the user.
     * @return Return true if the context menu item selection was consumed.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Figure out photo index position from the ID of the tapped contextual menu item
        final int position = item.getItemId();
        // An item id of -1 is RecyclerView.NO_POSITION, meaning the holder had no adapter position
        // when the menu was built. Such items fall through to the superclass.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    // Set as wallpaper context menu option

                    if (wallpaperEnabled) {
                        // Request code 2 must match case 2 in onRequestPermissionsResult and the
                        // literal 2 passed in the no-rationale branch below.
                        permissionRequestCode = 2;
                        // The permission callback only receives the request code, so the photo
                        // index is kept in a field until onRequestPermissionsResult runs.
                        pendingPhotoIndex = position;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // We do not have the required permission
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // We have to provide a reason to the user why we need this permission
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        switch (whichButton) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery107735.this,
                                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                        permissionRequestCode);
                                                break;

                                            default:
                                                // Do nothing
                                                break;
                                        }

                                    }
                                };

                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

                            } else {
                                // We do not have permission and we do not need to show a rationale. Just go ahead and request.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                            }
                        } else {
                            // We have the required permission: Set as wallpaper
                            setImageAs(pendingPhotoIndex);
                        }
                    }

                    return true;

                case 2:

                    return true;


                case 3:
                    // Share via context menu option

                    if (shareEnabled) {

                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getPhotoAssetPath(position);
                            if (assetPath != "") {

                                // The asset path is appended after the provider authority, so the
                                // receiving app reads the asset through this URI.
                                Uri imageUri = Uri.parse("content://com.quadavia.in.provider.FileAssetProvider/" + assetPath);

                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                // The chooser lets the user pick a target app on every share.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    return true;


            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Handles result of wallpaper permission request callbacks.
     *
     * @param requestCode  identifying id.
     * @param permissions  the requested permission(s).
     * @param grantResults the grant result(s) for the requested permission(s).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case 2:

                // grantResults is empty when the permission interaction is cancelled. In that case
                // nothing is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setImageAs(pendingPhotoIndex);
                }

                // Return here so only other request codes reach the superclass.
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }




    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private String getPhotoAssetPath(int photoIndex) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery107735_photo_files);
        // photo_files entries are file names relative to this asset folder. The same position also
        // indexes photo_index_files in PhotoAdapter, so both arrays must list photos in the same
        // order.
        return !"".equals(photoFiles[photoIndex]) ? "Gallery107735/gallery_684296_643902_107735/" + photoFiles[photoIndex] : "";
    }

    private void setImageAs(int photoIndex) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isChooserPreferred()) {
                // API level below 9: set the wallpaper directly from the asset
                String assetPath = getPhotoAssetPath(photoIndex);
                if (assetPath != "")
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast produces the
                        // success toast. It is reset on failure so that a later, unrelated
                        // wallpaper change shows no toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

            } else {
                // Open a "set as" chooser for a copy of the image on external storage

                if (wallpaperEnabled) {
                    String assetPath = getPhotoAssetPath(photoIndex);
                    if (assetPath != "") {

                        Uri data = null;
                        Cursor cur;
                        ContentResolver cr = null;

                        // Copy the asset to a uniquely named file in the public Pictures folder,
                        // then hand the chooser a MediaStore content URI for it rather than the
                        // file path.
                        Uri fileUri = prepareImageUri(photoIndex, wallpaperEnabled);
                        File newFile = new File(fileUri.getPath());

                        String filePath = newFile.getAbsolutePath();

                        cr = getContentResolver();
                        cur = cr.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { filePath }, null);

                        // A row whose DATA column equals the copied file's path is reused if one
                        // exists. Otherwise a row is inserted, but only when the copy is actually
                        // on disk.
                        if (cur != null && cur.moveToFirst()) {
                            // found file in MediaStore
                            int imageId = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri imageUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(imageId));
                            data = imageUri;

                        } else if (newFile.exists()) {
                            // insert into MediaStore
                            ContentValues imageValues = new ContentValues();
                            imageValues.put(MediaStore.MediaColumns.DATA, filePath);

                            Uri imageUri = cr.insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);

                            if (imageUri != null) {
                                data = imageUri;
                            }
                        }
                        if (cur != null) cur.close();


                        if (data != null) {
                            String mimeType = "image/*";
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(data, mimeType);
                            intent.putExtra("mimeType", mimeType);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // The chooser target is started in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {

                                startActivity(chooser);

                            } catch (ActivityNotFoundException e) {

                                // No app handled ATTACH_DATA. Use the WallpaperFallback if one
                                // exists; otherwise set the wallpaper straight from the asset, as
                                // on API levels below 9.
                                if (WallpaperFallback.isAvailable()) {
                                    WallpaperFallback.launch(this);

                                } else {
                                    try {
                                        if (assetPath != "")
                                            try {
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException u) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                    } catch (NullPointerException n) {

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri prepareImageUri(int photoIndex, boolean isWallpaper) {
        String assetPath = getPhotoAssetPath(photoIndex);
        if (assetPath != "") {
            Uri data = Uri.parse(assetPath);
            if (data != null) {
                String name = data.getLastPathSegment();
                // The extension keeps its dot, so "beach.jpg" gives ".jpg".
                String extension = name.substring(name.lastIndexOf("."));
                if (isWallpaper) {
                    // Check if we have an asset file name
                    if (name != null && !"".equals(name)) {
                        extension = name.substring(name.lastIndexOf("."));
                        // Wallpaper copies drop the asset's name and keep only its extension.
                        // Repeated copies become wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg and
                        // so on.
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (name == null || "".equals(name)) {
                    // No asset file name
                    name = "image";
                    extension = ".jpg";
                }
                File exportDirectory;
                // getExternalStoragePublicDirectory exists from API 8 (FROYO). Older devices build
                // the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Api8 or greater
                    exportDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Example Studio foto");
                } else {
                    // Api7 or lower
                    exportDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Example Studio foto");
                }

                if (!exportDirectory.exists()) {
                    exportDirectory.mkdirs();
                }

                String filePath = exportDirectory.getAbsolutePath();
                if (filePath != null) {
                    filePath = buildUniqueFilePath(filePath, name, extension);
                }

                Uri fileUri = null;
                File newFile = null;
                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                    if (fileUri != null) {
                        newFile = new File(fileUri.getPath());
                    }
                }

                if (newFile != null) {
                    try {
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(descriptor, newFile);
                        // Let the media scanner know we have new media assets
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                        return fileUri;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        newFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return fileUri;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String buildUniqueFilePath(String sdCardFilePath, String fileName, String extension) {
        File file;
        String filePath;
        int n = 0;

        filePath = fileName + extension;
        file = new File(sdCardFilePath, filePath);
        while (file.exists()) {
            n++;
            filePath = fileName + n + extension;
            file = new File(sdCardFilePath, filePath);
        }


        filePath = "file://" + sdCardFilePath + File.separator + filePath;
        return filePath;
    }

    /**
     * Copies in 8 KB chunks. Closing the BufferedOutputStream flushes its buffer, so without the
     * close the last partial chunk would never reach the file. A close failure is also rethrown.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File destinationFile) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {

            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // GRID ADAPTER   GRID ADAPTER   GRID ADAPTER   GRID ADAPTER   GRID ADAPTER   GRID ADAPTER

    /**
     * A simple adapter for populating the index grid with photo thumbnails. 
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private BitmapCache imageLoader = null;
        int photoIndexArrayId = R.array.Gallery107735_photo_index_files;
        Resources resources = Gallery107735.this.getResources();
        String[] photoFiles = resources.getStringArray(photoIndexArrayId);
        private Context context;
        private final LayoutInflater inflater;

        public PhotoAdapter(final Context context) {
            this.context = context;

            inflater = LayoutInflater.from(context);
            imageLoader = BitmapCache.getInstance(context);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // - get element from your dataset at this position  
            PhotoViewHolder pvh = (PhotoViewHolder) holder;
            // - replace the contents of the view with that element
            if (pvh != null && pvh.thumbnail != null) {
                String assetName = "Gallery107735/gallery_684296_643902_107735/" + photoFiles[position];
                // Check if bitmap is cached
                ImageLoadTask imageLoaderTask = new ImageLoadTask(pvh.thumbnail, assetName);
                // The tag names the asset this view is waiting for. It is set before getBitmap
                // and cleared only on a cache hit, so a non-null tag means imageLoaderTask is
                // still pending for this view.
                pvh.thumbnail.setTag(assetName);
                BitmapDrawable bitmapDrawable = imageLoader.getBitmap(assetName, imageLoaderTask);

                if (bitmapDrawable != null) {
                    // Bitmap found in memory cache
                    pvh.thumbnail.setImageDrawable(bitmapDrawable);
                    pvh.thumbnail.setTag(null);
                }

            }
        }

        // Return the size of your dataset  
        @Override
        public int getItemCount() {
            // The item count comes from photo_index_files, while share and wallpaper look up
            // photo_files at the same position. Every position shown must therefore exist in both
            // arrays.
            return photoFiles.length;
        }


        // A custom ViewHolder (provides a reference to the views for each data item:
        // - provide access to all the views for a data item in a view holder)
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoViewHolder(View v) {
                super(v);
                // listener for the item
                v.setOnClickListener(this);
                // The flags are read when each holder is created. Changing them later does not add
                // the listener to existing holders.
                if (wallpaperEnabled || shareEnabled) {
                    // set the context menu listener if any of the additional options is enabled
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);

                // Set layout parameters for the image view
                if (thumbnail != null)
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                try {
                    // The detail activity is looked up by name. If that class is absent, the click
                    // does nothing.
                    Class<?> clazz = Class.forName("com.quadavia.in.Gallery107735_Content");
                    Intent detailIntent = new Intent(Gallery107735.this, clazz);
                    // CLEAR_TOP brings back an existing instance of the detail activity and
                    // finishes the activities above it, instead of stacking another.
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The tapped position is passed under the key "index_position".
                    detailIntent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery107735.this, detailIntent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // If set as wallpaper is enabled, add a menu item for setting photo as wallpaper
                if (wallpaperEnabled)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);

                // If sharing is enabled, add a menu item for sharing
                if (shareEnabled)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);


            }
        }
    }

    // ------------------------------------

    /**
     * A broadcast receiver that fires a toast notification when the wallpaper has been set successfully.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only wallpapers set directly through setStream here raise the toast. The chooser
            // path never sets wallpaperPending, and changes made elsewhere are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, getString(R.string.wallpaper_set_successfully), Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }
}
