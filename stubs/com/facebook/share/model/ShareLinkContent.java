package com.facebook.share.model;

import android.net.Uri;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public class ShareLinkContent extends ShareContent {
	public final Uri contentUrl;
	public final String title;

	ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
		title = builder.title;
	}

	public static class Builder {
		Uri contentUrl;
		String title;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Drops its argument, as setImageUrl does; the Facebook SDK's builder keeps both values.
		 */
		public Builder setContentDescription(String description) {
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
