/*
 * build copies the list, so later addPhoto calls leave built content unchanged.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's SharePhotoContent (Facebook SDK can't be used here). */
public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = new ArrayList<>(builder.photos);
    }

    @Override
    public String toString() {
        return "SharePhotoContent photos=" + photos;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
