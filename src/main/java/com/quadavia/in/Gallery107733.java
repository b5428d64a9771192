/*
 * Shows photos bundled as app assets in a thumbnail grid, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. PhotoAdapter
 * builds the grid, and its holders encode each menu item's adapter position as the item id and its
 * action as the group id, which onContextItemSelected decodes. Setting a wallpaper may first wait
 * for the storage write permission; the chosen position is kept in selectedItemId until
 * onRequestPermissionsResult resumes. setAsWallpaper either streams the asset straight into
 * WallpaperManager or copies it to Pictures, registers it in MediaStore and opens a Set As
 * chooser. WallpaperReceiver shows a success toast when the change follows a direct set.
 */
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
import java.io.OutputStream;

/**
 * Photo gallery class.
 */
public class Gallery107733 extends AndromoActivity {

    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable gets
     * its whole answer from it.
     */
    private static AndromoActivity.NavigationHelper parentHelper = new AndromoActivity.NavigationHelper();

    protected boolean isParentReachable() {
        // The result comes entirely from the shared helper, given this activity and the fixed
        // "material" string.
        return parentHelper.isParentReachable(this, "material");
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
        // Reads the string array resource again on every call; nothing is cached.
        return this
                .getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. onCreate registers it and onDestroy unregisters it, so
     * it lives exactly as long as the activity.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast does not say who changed the wallpaper, so any change that arrives
            // while the flag is raised counts as this activity's success. Changes made while the
            // flag is down are ignored.
            if ( wallpaperPending ) {
                Toast toast = Toast.makeText (context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                // Lowering the flag here means one direct set produces at most one toast.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Grid view adapter for displaying thumbnails.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Created once in the constructor. onCreateViewHolder inflates from the parent's context
         * instead of using it.
         */
        private final LayoutInflater inflater;
        private Context context = null;
        private BitmapCache imageLoader = null;
        int fileArrayId = R.array.Gallery107733_photo_index_files;
        Resources resources = getResources();
        /**
         * Field initializers run when the adapter is built, so the thumbnail file list is loaded
         * once per adapter. getItemCount returns its length.
         */
        String[] photoFiles = resources.getStringArray(fileArrayId);


        /**
         * Recycle view holder class.
         */
        public final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            /**
             * Stays null when the inflated layout has no thumbnail view. onBindViewHolder then
             * leaves the item blank.
             */
            ImageView thumbnail = null;

            public PhotoHolder(View itemView) {
                super(itemView);

                // Every item is clickable. The context menu is attached only when at least one of
                // its actions is allowed, so with both disabled a long press shows nothing.
                itemView.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                // Set thumbnail dimensions
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // thumbnailSize is final by the time holders exist, because onCreate computes
                    // it before creating the adapter. This makes every cell a square of that many
                    // pixels.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                // The adapter position is sent as "index_position" for the detail screen to pick
                // the same photo.
                int position = getAdapterPosition();

                // Launch content activity
                try {
                    // The detail class is looked up by name at runtime. If it cannot be found, the
                    // empty catch swallows the exception and the tap does nothing.
                    Class<?> detailClass = Class.forName("com.quadavia.in.Gallery107733_Content");
                    Intent nextIntent = new Intent(Gallery107733.this, detailClass);
                    // If the detail activity is already in the task, CLEAR_TOP closes the
                    // activities above it instead of stacking another copy.
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    nextIntent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery107733.this, nextIntent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // This position becomes each item's id, and the group id carries the action: 1 for
                // wallpaper, 3 for share. onContextItemSelected reads both back.
                int position = getAdapterPosition();
                menu.setHeaderTitle (R.string.photo_context_menu_title);

                if ( wallpaperEnabled ) {
                    menu.add( 1, position, 0, R.string.photo_context_menu_wallpaper );
                }

                if ( shareEnabled ) {
                    menu.add( 3, position, 0, R.string.photo_context_menu_share );
                }
            }
        }

        /**
         * Constructor.
         *
         * @param context Context.
         */
        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // The bitmap cache comes from BitmapCache.getInstance with the stored context, and
            // onBindViewHolder uses it for every thumbnail.
            this.imageLoader = BitmapCache.getInstance(this.context);
        }

        @Override
        public int getItemCount() {
            // Item count comes from the index array, while getPhotoPath reads a second array. A
            // position is only meaningful if both arrays list the photos in the same order.
            return photoFiles.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoHolder photoHolder = (PhotoHolder) holder;
            // A missing thumbnail view ends binding early rather than failing on a null ImageView.
            if (photoHolder == null || photoHolder.thumbnail == null) {
                return;
            }

            // The fixed asset folder is prefixed to the file name. For example, "a.jpg" becomes
            // "Gallery107733/gallery_684296_643902_107733/a.jpg".
            String fullPhotoPath = "Gallery107733/gallery_684296_643902_107733/" + photoFiles[position];
            ImageLoadTask thumbnailLoadTask = new ImageLoadTask(photoHolder.thumbnail, fullPhotoPath);
            // The tag is set before the cache is asked, so the view records the path it is waiting
            // for. It is cleared below only when a drawable came back at once, so a non-null tag
            // marks a thumbnail still pending.
            photoHolder.thumbnail.setTag(fullPhotoPath);
            // The path and load task are both handed to the cache. A non-null drawable is shown
            // immediately.
            BitmapDrawable img = this.imageLoader.getBitmap(fullPhotoPath, thumbnailLoadTask);

            if (img != null) {
                photoHolder.thumbnail.setImageDrawable(img);
                photoHolder.thumbnail.setTag(null);
            }
        }
    }

    // Photo adapter field
    PhotoAdapter adapter;

    /**
     * Both are assigned in onCreate, and only when the layout contains the recycler view.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * -1 is a sentinel for "not yet computed"; onCreate fills it from ScreenUtils once.
     */
    int gridMode = -1;
    /**
     * Remembers which photo to use across the permission request, so onRequestPermissionsResult
     * can set the same one after the grant.
     */
    private int selectedItemId;

    /**
     * Set to 2 before the rationale dialog requests permission, matching the case handled in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;

    // Photo layout mode
    private static final int LAYOUT_LIST = 0;
    /**
     * Values chosen by the switch in onCreate. Any other value falls back to a linear list.
     */
    private static final int LAYOUT_GRID = 1;

    // Dynamic view layout fields
    private int thumbnailSize = 0;
    /**
     * Both sizes stay 0 until onCreate measures the display.
     */
    private int columnCount = 0;
    /**
     * Fixed to grid, so onCreate builds a GridLayoutManager and adds grid spacing.
     */
    private int layoutType = LAYOUT_GRID;

    /**
     * Evaluated once when the activity object is created, not on each menu or wallpaper call.
     */
    private boolean wallpaperEnabled = !DeviceRestrictions.isWallpaperDisabled();
    private boolean shareEnabled = true;

    /**
     * Raised just before a direct setStream. It is lowered on an IOException or by the receiver
     * after it shows its toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Final, so the same instance is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery107733_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registration must stay paired with the unregister in onDestroy. unregisterReceiver
        // throws IllegalArgumentException for a receiver that was never registered.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        Gallery107733.this.registerReceiver(wallpaperReceiver, filter);

        if (gridMode == -1) {
            // Computed only while still at the -1 sentinel.
            gridMode = ScreenUtils.getScreenMode(this) ;
        }

        setToolbarTitle (R.string.Gallery107733_activity_title);
        recyclerView = findViewById(R.id.recycler);

        // Without a recycler view the sizes stay 0 and no adapter is made, but the ad banner below
        // still loads.
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // getWidth and getHeight give pixel sizes of the default display in its current
            // orientation.
            Display display = wm.getDefaultDisplay();

            // Calculate optimal thumbnail size and column count for current device.
            int thumbnailRows = 3;
            int thumbnailCols = 3;

            // Aims for at least three cells across and three down. For a 1080x1920 portrait
            // screen, min(360, 640) = 360.
            thumbnailSize = Math.min(display.getWidth() / thumbnailCols, display.getHeight() / thumbnailRows);
            // Portrait: 1080 / 360 = 3 columns exactly. Landscape 1920x1080: min(640, 360) = 360,
            // and 1920 / 360 = 5 by integer division.
            columnCount = display.getWidth() / thumbnailSize;
            // Compares against the exact quotient. For landscape, 5 < 5.33, so the count becomes 6
            // and the size below becomes 1920 / 6 = 320.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                // Round the column count up so no gap is left at the edge.
                columnCount++;
            }
            // Recalculate thumbnail size to take only the available view width.
            thumbnailSize = display.getWidth() / columnCount;

            // Initialize the Recycler View and its Layout Manager.
            // Improve performance since changes in content do not change layout size.
            recyclerView.setHasFixedSize(true);

            // Chosen by layoutType, which is grid here. A LAYOUT_LIST or unknown value gets a
            // single-column LinearLayoutManager.
            switch (layoutType) {
                case LAYOUT_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case LAYOUT_GRID:
                    // columnCount is at least 1 here, because thumbnailSize is at most the display
                    // width.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // Created after thumbnailSize is final, because each PhotoHolder reads it in its
            // constructor.
            adapter = new PhotoAdapter(this);

            if ( layoutType == LAYOUT_GRID ) {
                // Spacing is added only for the grid layout; the list layout gets none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            // Specify an adapter
            recyclerView.setAdapter(adapter);
        }

        // Show ad banner if applicable
        LinearLayout banner = findViewById(R.id.contentAdLayout);
        // The banner is looked up and passed even when the layout lacks it.
        AdLoader.loadAd(this, banner);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        // The item id holds the adapter position that onCreateContextMenu stored.
        int position = item.getItemId();

        // Return invalid positions
        if ( position == RecyclerView.NO_POSITION ) {
            // NO_POSITION (-1) means the item no longer had a position when the menu was built, so
            // the click is passed to the superclass.
            return super.onContextItemSelected(item);
        }

        // The group id names the action, as set in onCreateContextMenu.
        switch ( item.getGroupId() ) {
            case 1:
                // Launch wallpaper dialog
                if ( wallpaperEnabled ) {
                    // Stored before any permission request so the later callback knows the request
                    // code and photo.
                    this.permissionRequestCode = 2;
                    this.selectedItemId = position;

                    // Check permission to write files
                    if ( ContextCompat.checkSelfPermission( Gallery107733.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
                        // True when the user has denied before without choosing not to be asked
                        // again. The rationale dialog then explains the request first.
                        if (ActivityCompat.shouldShowRequestPermissionRationale( Gallery107733.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString( R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Only the OK button requests permission. Cancel uses
                                            // the same listener but matches no case, so nothing
                                            // happens and no wallpaper is set.
                                            ActivityCompat.requestPermissions( Gallery107733.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode );
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder( Gallery107733.this ).setMessage( message ).setPositiveButton( android.R.string.ok, dialogListener ).setNegativeButton( android.R.string.cancel, dialogListener ).create().show();
                        } else {
                            // The literal 2 equals permissionRequestCode, so both request paths
                            // end in the same case of onRequestPermissionsResult.
                            ActivityCompat.requestPermissions( Gallery107733.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2 );
                        }
                    } else {
                        // With the permission already granted, the wallpaper is set at once.
                        setAsWallpaper(selectedItemId);
                    }
                }
                handled = true;
                break;
            case 2:
                // Launch set as photo dialog
                handled = true;
                // onCreateContextMenu never adds group 2; here it is only consumed with no action.
                break;
            case 3:
                // Share photo
                if ( shareEnabled ) {
                    Intent intent = null;

                    if ( shareEnabled ) {
                        // Launch generic share intent
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        // The MIME type is always image/jpeg, whatever the file extension.
                        intent.setType("image/jpeg");

                        // Uses the photo_files array, not the thumbnail index array.
                        String fullPhotoPath = getPhotoPath(position);
                        if ( fullPhotoPath != "" ) {
                            // Set data for share to supported platforms
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.quadavia.in.provider.FileAssetProvider/" + fullPhotoPath));
                            // The send intent is wrapped in a chooser titled with share_using.
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    }

                    // The intent is null when the photo entry was empty, and then no activity
                    // starts.
                    if ( intent != null ) {
                        // Start activity for chosen (implied) intent
                        startActivity(intent);
                    }
                }
                handled = true;
                break;
        }

        // Only groups 1–3 set handled; any other group goes to the superclass.
        if ( !handled ) {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2:
                // Android delivers empty result arrays when the request is interrupted, so the
                // length check keeps that case from setting a wallpaper.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedItemId);
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Create options menu.
     *
     * @param menu Options menu.
     *
     * @return <code>true</code> if menu is created successfully <code>false</code> otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle menu option selection.
     *
     * @param item MenuItem.
     *
     * @return <code>true</code> if item is selected successfully <code>false</code> otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private String getPhotoPath( int position ) {
        String fullPhotoPath = "";
        // This is a different array from the adapter's photo_index_files; position indexes it
        // directly.
        int fileArrayId = R.array.Gallery107733_photo_files;
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray( fileArrayId );
        String photoPath = photoFiles[position];
        // An empty entry returns "", which callers treat as "no photo". A position past the array
        // end throws ArrayIndexOutOfBoundsException.
        if ( !"".equals(photoPath) ) {
            fullPhotoPath = "Gallery107733/gallery_684296_643902_107733/" + photoPath;
        }
        return fullPhotoPath;
    }

    private void setAsWallpaper(int selectedItemId) {
        if ( wallpaperEnabled ) {
            // If SDK version is below 9, use local asset instead of picture URI
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isChooserPreferred() ) {
                String fullPhotoPath = getPhotoPath(selectedItemId);
                if ( fullPhotoPath != "") {
                    try {
                        // Raised before setStream, so the ACTION_WALLPAPER_CHANGED broadcast it
                        // causes produces the success toast.
                        wallpaperPending = true;
                        InputStream ims = getResources().getAssets().open(fullPhotoPath);
                        try {
                            WallpaperManager.getInstance(Gallery107733.this).setStream(ims);
                        } finally {
                            // Closed in the finally block even when setStream throws.
                            ims.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Lowered on failure so a later unrelated wallpaper change does not show a
                        // success toast.
                        wallpaperPending = false;
                        Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                    }
                }
            } else {
                if ( !wallpaperEnabled ) {
                    return;
                }

                // Wallpaper URI
                String fullPhotoPath = getPhotoPath(selectedItemId);
                if ( fullPhotoPath != "" ) {
                    // Use temporary file as wallpaper
                    Uri wallpaperUri = exportPhotoToPictures( selectedItemId, wallpaperEnabled);

                    File wallpaperPhotoFile = new File(wallpaperUri.getPath());
                    String absoluteWallpaperPhotoPath = wallpaperPhotoFile.getAbsolutePath();

                    String[] projection = {MediaStore.Images.ImageColumns._ID};
                    // Match on the file path
                    String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
                    String[] selectionArgs = new String[] {absoluteWallpaperPhotoPath};
                    // Query for the ID of the media matching the file path
                    Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver contentResolver = getContentResolver();
                    Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // If the media already exists in the media content database, use it directly
                        int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                        int id = cursor.getInt(idIndex);
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (wallpaperPhotoFile.exists()) {
                        // Otherwise add a media entry to the media content database
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absoluteWallpaperPhotoPath);
                        // If no row exists but the file does, a new row is inserted. insert
                        // returns the new row's URI, or null if insertion fails.
                        wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on every path once the id has been read.
                    if (cursor != null) cursor.close();

                    // If the URI is valid, launch set as dialog
                    if ( wallpaperUri != null ) {
                        // Prompt user with Set As dialog
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start in a task of its own.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            // Start activity for chosen (implied) intent
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // Uri cannot be used for wallpaper
                            if ( WallpaperFallback.isAvailable() ) {
                                // Present fallback dialog
                                WallpaperFallback.launch(this);
                            } else {
                                // Attempt to set wallpaper from local asset
                                try {
                                    // Same direct path as the pre-API-9 branch. It is reached only
                                    // when no app handles the Set As intent and no fallback dialog
                                    // is available.
                                    if ( fullPhotoPath != "" ) {
                                        try {
                                            // Raised before setStream for the same reason as in
                                            // the first branch.
                                            wallpaperPending = true;
                                            InputStream ims = getResources().getAssets().open(fullPhotoPath);
                                            try {
                                                WallpaperManager.getInstance(Gallery107733.this).setStream(ims);
                                            } finally {
                                                ims.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                                        }
                                    }
                                } catch( NullPointerException npe ) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri exportPhotoToPictures(int selectedItemId, boolean isWallpaper) {

        Uri fileUri;
        File photoFile = null;

        String fullPhotoPath = getPhotoPath(selectedItemId);
        if ( fullPhotoPath != "" ) {
            // The asset path is parsed as a relative URI only so its last segment gives the file
            // name.
            fileUri = Uri.parse(fullPhotoPath);
            if (fileUri != null) {
                String name = fileUri.getLastPathSegment();
                // The extension includes the dot, so "a.jpg" gives ".jpg".
                String extension = name.substring(name.lastIndexOf("."));

                // Use temporary file name when copying photos to system wallpaper
                if (isWallpaper) {
                    if (name != null && !"".equals(name)) {
                        extension = name.substring(name.lastIndexOf("."));
                        // For a wallpaper only the base name changes, so "a.jpg" becomes
                        // "wallpaper" + ".jpg".
                        name = "wallpaper";
                    } else {
                        // Name is empty
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        // Name is empty
                        name = "image";
                        extension = ".jpg";
                    }
                }

                // Copy file to external storage
                File storage = null;
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
                    // From API 8 on, the public Pictures directory comes from the platform. Older
                    // versions build the same path from the storage root.
                    storage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Quadavia Com foto");
                } else {
                    storage = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Quadavia Com foto");
                }

                if (!storage.exists()) {
                    storage.mkdirs();
                }

                String picImagefile = storage.getAbsolutePath();
                if (picImagefile != null) {
                    picImagefile = uniqueFilePath(picImagefile, name, extension);
                }

                if (picImagefile != null) {
                    fileUri = Uri.parse(picImagefile);
                    if (fileUri != null) {
                        photoFile = new File(fileUri.getPath());
                    }
                }
                else {
                    fileUri = null;
                }
                if (photoFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package. A compressed asset throws an IOException, which is logged here;
                        // the partial copy is deleted and the failure is shown.
                        copyStream(getResources().getAssets().openFd(fullPhotoPath), photoFile);
                        // The broadcast asks the media scanner to index the new copy, giving it a
                        // MediaStore entry.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Deletes the partially written file so a broken copy is not left in
                        // Pictures.
                        photoFile.delete();
                        Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String path, String prefix, String postfix) {

        File f = new File(path, prefix + postfix);
        int i = 0;
        while (f.exists()) {
            i++;
            f = new File(path, prefix + i + postfix);

        }
        // The URI is built by simple concatenation, so the path is not percent-encoded.
        return "file://"+path + File.separator + f.getName();
    }

    /**
     * Streams the descriptor's bytes into dest through buffered streams. Any read, write or close
     * failure is printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor descriptor, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(descriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));

            // Copies in 8 KB chunks, writing only the bytes each read returned. The loop stops
            // when read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int length;

            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the output stream flushes its buffer. A failure there is rethrown, so an
            // unflushed copy is reported as an error.
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
