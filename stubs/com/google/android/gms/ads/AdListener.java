// Stand-in for the ad service's listener (not served by any registry here): PhotoEditorActivity
// overrides these; with no ad server nothing calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
