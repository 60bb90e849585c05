/*
 * Callback given to the logout call in Mystiq.destroyApp, which ends the MIDlet once the logout
 * request answers.
 */
package app.main;

import unnamed.ApiRequest;
import unnamed.ApiCallback;

final class DestroyListener implements ApiCallback {
	private final Mystiq app;

	DestroyListener(Mystiq app) {
		this.app = app;
	}

	public final void onResponse(ApiRequest request, Object o) {
		app.notifyDestroyed();
	}

	public final void onFinished(boolean finished) {
	}
}
