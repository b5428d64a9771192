/*
 * Binds a detail screen to one gallery's title, photo list and asset folder, which ends in a
 * slash.
 */
package com.quadavia.in;

public class Gallery107729_Content extends GalleryContent {

    public Gallery107729_Content() {
        super(R.string.Gallery107729_activity_title, R.array.Gallery107729_photo_files,
                "Gallery107729/gallery_684296_643902_107729/", Gallery107729.class);
    }
}
