/*
 * Binds a detail screen to one gallery's title, photo list and asset folder, which ends in a
 * slash.
 */
package com.quadavia.in;

public class Gallery107738_Content extends GalleryContent {

    public Gallery107738_Content() {
        super(R.string.Gallery107738_activity_title, R.array.Gallery107738_photo_files,
                "Gallery107738/gallery_684296_643902_107738/", Gallery107738.class);
    }
}
