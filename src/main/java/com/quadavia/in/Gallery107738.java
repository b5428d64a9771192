/*
 * Shows the photos listed in string-array resources as square thumbnails in a RecyclerView grid,
 * opens a detail activity on tap, and offers wallpaper and share actions from a long-press context
 * menu. The context menu stores the adapter position in each item id and the action in its group
 * id, and onContextItemSelected decodes both. Setting a wallpaper may need a storage permission
 * round trip, so the chosen position waits in pendingItemId until onRequestPermissionsResult calls
 * setAsWallpaper. That method either streams the asset straight to WallpaperManager or exports it
 * to public Pictures and hands a MediaStore URI to a chooser. The wallpaperPending flag links a
 * direct set to the receiver that shows the success toast.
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
import java.io.OutputStream;

public class Gallery107738 extends AndromoActivity
{
  private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();

  /**
   * -1 means the mode is not yet known; onCreate asks ScreenUtils only in that case.
   */
  int screenMode = -1;
  PhotoAdapter adapter;
  protected RecyclerView.LayoutManager layoutManager;

  protected RecyclerView recyclerView;

  private int selectedIndex = -1;

  /**
   * Read once when the activity is constructed; when false, neither the wallpaper menu item nor
   * the wallpaper code runs.
   */
  private boolean wallpaperAllowed = !DeviceRestrictions.isWallpaperDisabled();
  private boolean shareAllowed = true;
  /**
   * Adapter position of the photo chosen for wallpaper, kept across the asynchronous permission
   * request so onRequestPermissionsResult can use the same photo.
   */
  private int pendingItemId;
  /**
   * True while a direct WallpaperManager set is under way; the receiver shows its success toast
   * only when this is set and then clears it, and an IOException clears it too.
   */
  private boolean wallpaperPending = false;

  // Listens for the wallpaper changed event to tell when the wallpaper has been set.
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

  /**
   * Both are computed in onCreate from the display size and must be final before the adapter
   * creates view holders, because each holder sizes its thumbnail from thumbnailSize.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;
  /**
   * Starts as TABLET_GRID (1), so onCreate builds a GridLayoutManager with columnCount columns and
   * adds the spacing decoration.
   */
  private int displayMode = 1;
  /**
   * Set to 2 before requesting storage permission, matching the case handled in
   * onRequestPermissionsResult.
   */
  int permissionRequestCode;

  private static final int TABLET_LINEAR = 0;
  private static final int TABLET_GRID = 1;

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
    return getString(R.string.Gallery107738_activity_title);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered here and unregistered in onDestroy, so the receiver exists for the activity's
    // lifetime.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangedReceiver, filter);

    // Determine the screen mode if it hasn't been set yet.
    if (screenMode == -1) {
      screenMode = ScreenUtils.getScreenMode(this);
    }

    setToolbarTitle(R.string.Gallery107738_activity_title);

    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null) {
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

      // A third of the smaller display dimension guarantees at least three columns across the
      // width.
      thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
      columnCount = display.getWidth() / thumbnailSize;
      // Rounds the column count up when the width does not divide evenly, then shrinks
      // thumbnailSize so the columns fill the width. For 1080x1920: min(360, 640)=360, 1080/360=3
      // columns of 360. For 1000x1600: min(333, 533)=333, 1000/333=3 but 1000/333.0 is about
      // 3.003, so 4 columns of 1000/4=250 pixels.
      if (columnCount < (double) display.getWidth() / thumbnailSize) {
        ++columnCount;
      }
      thumbnailSize = display.getWidth() / columnCount;

      recyclerView.setHasFixedSize(true);

      switch (displayMode) {
        case TABLET_LINEAR:
          layoutManager = new LinearLayoutManager(this);
          break;
        case TABLET_GRID:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }
      recyclerView.setLayoutManager(layoutManager);

      // Created only after thumbnailSize is final, because each PhotoViewHolder reads it when
      // constructed.
      adapter = new PhotoAdapter(this);
      if (displayMode == TABLET_GRID) {
        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
      }
      recyclerView.setAdapter(adapter);
    }

    LinearLayout linearLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, linearLayout);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangedReceiver);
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
    boolean handled = true;

    // The item id is the adapter position stored by onCreateContextMenu, and the group id picks
    // the action: 1 wallpaper, 3 share, 2 nothing. NO_POSITION (-1), which getAdapterPosition
    // returns for an unbound holder, goes to the superclass instead.
    int index = item.getItemId();
    if (index != RecyclerView.NO_POSITION)
    {
      switch (item.getGroupId()) {
        case 1: {
          if (wallpaperAllowed) {
            // Both fields are stored first because the permission result may arrive after this
            // method returns and reads them.
            permissionRequestCode = 2;
            pendingItemId = index;
            // Check for the "write to external storage" permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              // When a rationale is due, the request is made only after the user taps OK; Cancel
              // just dismisses the dialog and no wallpaper is set.
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener requestPermissionListener = new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialogInterface, int button) {
                    switch (button) {
                      case DialogInterface.BUTTON_POSITIVE: {
                        ActivityCompat.requestPermissions(Gallery107738.this,
                                                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                          permissionRequestCode);
                        break;
                      }
                      default: {
                        break;
                      }
                    }
                  }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, requestPermissionListener)
                    .setNegativeButton(android.R.string.cancel, requestPermissionListener)
                    .create()
                    .show();
              }
              else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
              }
            }
            else {
              // Permission is already granted, so the wallpaper is set at once without the
              // callback.
              setAsWallpaper(pendingItemId);
            }
          }
          break;
        }
        case 2: {
          break;
        }
        case 3: {
          if (shareAllowed) {
            Intent intent = null;

            if (shareAllowed) {
              // The full-size asset is shared through a content URI whose path is the asset path,
              // and the MIME type is declared as image/jpeg.
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("image/jpeg");

              String photoPath = getPhotoPath(index);
              if (photoPath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.quadavia.in.provider.FileAssetProvider/" + photoPath));
                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
              }
            }

            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        }
        default: {
          handled = super.onContextItemSelected(item);
          break;
        }
      }
    }
    else {
      handled = super.onContextItemSelected(item);
    }

    return handled;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // pendingItemId still holds the position chosen before the request was made.
          setAsWallpaper(pendingItemId);
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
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

  // Returns the asset path of the photo at the given index, or an empty string.
  private String getPhotoPath(int photoIndex) {
    String resourcePath = "";

    // Reads the full-size file list, a separate array from the thumbnail list the adapter shows,
    // indexed by the same position. An empty entry yields an empty path, and an index outside the
    // array throws ArrayIndexOutOfBoundsException.
    String photoFiles[] = getResources().getStringArray(R.array.Gallery107738_photo_files);
    if (!"".equals(photoFiles[photoIndex])) {
      resourcePath = "Gallery107738/gallery_684296_643902_107738/" + photoFiles[photoIndex];
    }

    return resourcePath;
  }

  // Given the photo index, get the path to the photo and attempt
  // to set it as the wallpaper.
  private void setAsWallpaper(int photoIndex) {
    if (wallpaperAllowed) {
      // The direct stream path runs only when the SDK is older than Gingerbread and
      // WallpaperFallback.isChooserPreferred() returns false; every other case exports the file
      // and goes through a chooser.
      if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.isChooserPreferred())) {
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {
          try {
            // Raised before setStream so the wallpaper-changed broadcast that follows finds it
            // set.
            wallpaperPending = true;
            // Set the wallpaper directly from the asset stream; failures show an error message.
            InputStream is = getResources().getAssets().open(photoPath);
            try {
              WallpaperManager.getInstance(this).setStream(is);
            }
            finally {
              is.close();
            }

            getActivityTitleForAnalytics();
          }
          catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (wallpaperAllowed) {
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {
          Uri uri = null;
          Uri exportedUri = exportPhotoToPictures(photoIndex, wallpaperAllowed);
          File f = new File(exportedUri.getPath());
          String filePath = f.getAbsolutePath();
          // Look up (or create) the MediaStore entry for the saved file.
          Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
          if (c != null && c.moveToFirst()) {
            int mediaIntId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaIntId));
          }
          else if (f.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          if (c != null) c.close();

          // If the file has no row and does not exist, uri stays null and nothing is launched.
          if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
              startActivity(chooser);
            }
            catch (ActivityNotFoundException e) {
              // No activity can handle the chooser; fall back to another way of setting the wallpaper.
              if (WallpaperFallback.isAvailable()) {
                WallpaperFallback.launch(this);
              }
              else {
                // With no fallback available, the asset is streamed to WallpaperManager directly,
                // as in the older-SDK branch.
                try {
                  if (photoPath != "") {
                    try {
                      wallpaperPending = true;
                      InputStream is = getResources().getAssets().open(photoPath);
                      try {
                        WallpaperManager.getInstance(this).setStream(is);
                      }
                      finally {
                        is.close();
                      }

                      getActivityTitleForAnalytics();
                    }
                    catch (IOException ex) {
                      wallpaperPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                }
                catch (NullPointerException e2) {
                }
              }
            }
          }
        }
      }
    }
  }

  private Uri exportPhotoToPictures(int photoIndex, boolean isWallpaper)
  {
    Uri uri = null;

    String photoPath = getPhotoPath(photoIndex);
    if (photoPath != "") {
      File exportDirectory = null;
      File f = null;

      // Parsing the relative asset path serves to take its last segment as the file name:
      // "Gallery107738/gallery_684296_643902_107738/beach.jpg" gives "beach.jpg" and extension
      // ".jpg". The name must contain a dot, since the extension is cut from the last one.
      uri = Uri.parse(photoPath);
      if (uri != null) {
        String filename = uri.getLastPathSegment();
        String extension = filename.substring(filename.lastIndexOf("."));
        // For a wallpaper, the exported file is named "wallpaper" but keeps the asset's extension.
        // For example, ".../beach.jpg" becomes "wallpaper.jpg", or "wallpaper1.jpg" if that name
        // is taken.
        if (isWallpaper) {
          if (filename != null && !"".equals(filename)) {
            extension = filename.substring(filename.lastIndexOf("."));
            filename = "wallpaper";
          }
          else {
            filename = "wallpaper";
            extension = ".jpg";
          }
        }
        else if (filename == null || "".equals(filename)) {
          extension = ".jpg";
          filename = "image";
        }

        // API 8 and later ask for the public Pictures directory; older versions build the same
        // location from the external storage root by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          exportDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Example App foto");
        }
        else {
          exportDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Example App foto");
        }

        // If the directory cannot be created, opening the output file fails with an IOException
        // that is caught below.
        if (!exportDirectory.exists()) {
          exportDirectory.mkdirs();
        }

        String path = exportDirectory.getAbsolutePath();

        if (path != null) {
          path = buildUniqueFileUri(path, filename, extension);
        }

        if (path != null) {
          uri = Uri.parse(path);
          if (uri != null) {
            f = new File(uri.getPath());
          }
        }
        else {
          uri = null;
        }

        // On a copy failure the partial file is deleted and a toast shown, yet the URI is still
        // returned, so the caller's f.exists() check is what stops the chooser in that case.
        if (f != null) {
          try {
            copyAssetToFile(getResources().getAssets().openFd(photoPath), f);
            // Asks the media scanner to index the new file so galleries and the MediaStore query
            // in setAsWallpaper can find it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
          }
          catch (IOException e) {
            e.printStackTrace();
            f.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return uri;
  }

  private static String buildUniqueFileUri(String path, String filename, String extension) {
    int index = 0;
    String nextName = filename + extension;
    File f = new File(path, nextName);
    while (f.exists()) {
      ++index;
      nextName = filename + String.valueOf(index) + extension;
      f = new File(path, nextName);
    }

    return "file://" + path + File.separator + nextName;
  }

  /**
   * Copies through an 8 KB buffer until read returns -1. The finally block closes input first,
   * then output; closing the BufferedOutputStream flushes its last partial buffer, so the file is
   * complete only after close. Any IOException is printed and rethrown to the caller.
   */
  private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
    int BUFF_LEN = 8192;
    int len;
    InputStream in = null;
    OutputStream out = null;
    try {
      byte[] buf = new byte[BUFF_LEN];
      in = new BufferedInputStream(src.createInputStream());
      if (in != null) {
        out = new BufferedOutputStream(new FileOutputStream(dst));
        while ((len = in.read(buf)) != -1) {
          out.write(buf, 0, len);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally{
      try {
        if (in != null ){
          in.close();
        }
        if (out != null) {
          out.close();
        }
      }
      catch (IOException ei) {
        ei.printStackTrace();
        throw ei;
      }
    }
  }

  /**
   * Runs for every wallpaper change, including ones made by other apps; the flag limits the toast
   * to direct sets started here.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  public final class PhotoAdapter extends RecyclerView.Adapter {
    private BitmapCache imageLoader = null;
    private final LayoutInflater inflater;
    /**
     * Thumbnail list whose length is the item count; each position also indexes the full-size list
     * in getPhotoPath and is sent to the detail activity.
     */
    int photoArrayId = R.array.Gallery107738_photo_index_files;
    private Context context;
    Resources resources = getResources();
    String[] photoFiles = resources.getStringArray(photoArrayId);

    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;

      public PhotoViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
        // With both actions off, no context menu listener is installed.
        if (wallpaperAllowed || shareAllowed) {
          itemView.setOnCreateContextMenuListener(this);
        }

        thumbnail = itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Square layout params from the activity's thumbnailSize make each cell match the
          // computed column width.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }

      @Override
      public final void onClick(View view) {
        int photoIndex = getAdapterPosition();

        try {
          // The detail activity is looked up by name at run time, and a missing class makes the
          // tap do nothing. It gets the adapter position as index_position, and CLEAR_TOP removes
          // activities above an existing instance of it in the task.
          Class<?> clz = Class.forName("com.quadavia.in.Gallery107738_Content");

          Intent photoIntent = new Intent(Gallery107738.this, clz);
          photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          photoIntent.putExtra("index_position", photoIndex);

          ActivityLauncher.launch(Gallery107738.this, photoIntent);
        }
        catch (ClassNotFoundException ex) {
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        int index = getAdapterPosition();

        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperAllowed) {
          // Group ids 1 and 3, with the position as item id, are the values onContextItemSelected
          // decodes.
          contextMenu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareAllowed) {
          contextMenu.add(3, index, 0, R.string.photo_context_menu_share);
        }
      }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
      PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
      if (photoViewHolder != null) {
        if (photoViewHolder.thumbnail != null) {
          String photoPath = "Gallery107738/gallery_684296_643902_107738/" + photoFiles[index];
          ImageLoadTask loadTask = new ImageLoadTask(photoViewHolder.thumbnail, photoPath);
          // The path is set as the view's tag before asking the cache; on an immediate hit the
          // drawable is applied and the tag cleared, otherwise the tag keeps the path that
          // loadTask was built with.
          photoViewHolder.thumbnail.setTag(photoPath);
          BitmapDrawable result = imageLoader.getBitmap(photoPath, loadTask);
          if (result != null) {
            photoViewHolder.thumbnail.setImageDrawable(result);
            photoViewHolder.thumbnail.setTag(null);
          }
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      return new PhotoViewHolder(v);
    }

    public PhotoAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      // Every bind goes through this one BitmapCache instance obtained with the given context.
      this.imageLoader = BitmapCache.getInstance(context);
    }

    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }
  }
}
