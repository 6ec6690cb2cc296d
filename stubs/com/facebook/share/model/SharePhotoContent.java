package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public class SharePhotoContent extends ShareContent {
	public final List<SharePhoto> photos;

	SharePhotoContent(List<SharePhoto> photos) {
		this.photos = photos;
	}

	public static class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(photos);
		}
	}
}
