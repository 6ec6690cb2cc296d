package com.facebook.share.model;

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt): called members only. */
public abstract class ShareContent {
}
