/*
 * Binds a detail screen to one gallery's title, photo list and asset folder, which ends in a
 * slash.
 */
package com.quadavia.in;

public class Gallery107735_Content extends GalleryContent {

    public Gallery107735_Content() {
        super(R.string.Gallery107735_activity_title, R.array.Gallery107735_photo_files,
                "Gallery107735/gallery_684296_643902_107735/", Gallery107735.class);
    }
}
