/*
 * Binds a detail screen to one gallery's title, photo list and asset folder, which ends in a
 * slash.
 */
package com.quadavia.in;

public class Gallery107733_Content extends GalleryContent {

    public Gallery107733_Content() {
        super(R.string.Gallery107733_activity_title, R.array.Gallery107733_photo_files,
                "Gallery107733/gallery_684296_643902_107733/", Gallery107733.class);
    }
}
