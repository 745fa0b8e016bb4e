/*
 * Keeps only the bitmap, logged as its width and height.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/** Stand-in for the Facebook SDK's SharePhoto (Facebook SDK can't be used here). */
public final class SharePhoto {

    private final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
    }

    @Override
    public String toString() {
        return bitmap == null ? "SharePhoto" : "SharePhoto " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
