package com.facebook.share.model;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public class GameRequestContent {
	public final String message;

	GameRequestContent(String message) {
		this.message = message;
	}

	public static class Builder {
		private String message;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(message);
		}
	}
}
