/*
 * Plain stand-in for SessionState of the Facebook SDK 3 for Android: not the real SDK.
 * The app names the type only, in Session.StatusCallback, so it has no states.
 */
package com.facebook;

public enum SessionState {
}
