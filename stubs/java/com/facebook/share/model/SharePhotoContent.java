// Stand-in for the Facebook SDK's SharePhotoContent: a link and a list of photos.
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent {
    private final Uri contentUrl;
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder b) {
        contentUrl = b.contentUrl;
        photos = Collections.unmodifiableList(new ArrayList<>(b.photos));
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static final class Builder {
        private Uri contentUrl;
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
