/*
 * Shows one photo of a gallery full size. The subclass names the title, the string array of file
 * names, the asset folder and the gallery class. onCreate joins the folder and a file name into an
 * asset path, then shows the photo from BitmapCache or lets ImageLoadTask fill it in later. The
 * gallery class is the only parent, which turns Up on, and Up finishes the screen because
 * isDetailActivity is true.
 */
package com.quadavia.in;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Detail screen of a gallery: shows, full size, the photo at the index_position that the gallery
 * hands on, under the gallery's title.
 */
public abstract class GalleryContent extends AndromoActivity {
    private final int titleId;
    private final int photoFilesId;
    private final String folder;
    private final Class<?> gallery;

    protected GalleryContent(int titleId, int photoFilesId, String folder, Class<?> gallery) {
        this.titleId = titleId;
        this.photoFilesId = photoFilesId;
        this.folder = folder;
        this.gallery = gallery;
    }

    protected boolean isParentReachable() {
        return NavigationHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return new String[] {gallery.getName()};
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected String getActivityTitleForAnalytics() {
        return getString(titleId);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By this point super.onCreate has set the layout and the action bar, so the title can be
        // set.
        setToolbarTitle(titleId);

        String[] photoFiles = getResources().getStringArray(photoFilesId);
        // A missing extra means the first photo, and an index outside the array throws. For
        // example, index 2 with folder Gallery107729/gallery_684296_643902_107729/ gives that
        // folder followed by the third file name.
        String path = folder + photoFiles[getIntent().getIntExtra("index_position", 0)];
        ImageView photo = findViewById(R.id.photo);
        // The tag is set before the lookup so that a task started on a miss still finds its path
        // on the view when it finishes.
        photo.setTag(path);
        BitmapDrawable drawable = BitmapCache.getInstance(this).getBitmap(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // On a hit the tag is cleared at once, just as a finished load would clear it.
            photo.setTag(null);
        }
    }
}
