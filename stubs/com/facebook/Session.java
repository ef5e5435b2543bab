/*
 * Plain stand-in for Session of the Facebook SDK 3 for Android: not the real SDK.
 * Only its StatusCallback is used; the stand-in never opens a session, so no callback is called.
 */
package com.facebook;

public class Session {

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}
}
