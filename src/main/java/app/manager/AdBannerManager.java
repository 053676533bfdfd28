package app.manager;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The one banner shown in the main screen's ad container: placed by loadBanner, loaded once by
 * requestAdIfNeeded, released by destroy.
 */
public final class AdBannerManager {

	public static final AdBannerManager INSTANCE = new AdBannerManager();

	private AdView adView;
	private boolean requested;

	private AdBannerManager() {
		// 何もしない
	}

	/**
	 * Puts a banner into container; a banner already in that container is kept.
	 */
	public void loadBanner(@NonNull final Activity activity, @NonNull final FrameLayout container) {
		if (adView != null && adView.getParent() == container) {
			return;
		}
		destroy();
		adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		container.removeAllViews();
		container.addView(adView);
	}

	/**
	 * Requests an ad for the placed banner unless one was already requested.
	 */
	public void requestAdIfNeeded() {
		if (adView != null && !requested) {
			adView.loadAd(new AdRequest.Builder().build());
			requested = true;
		}
	}

	public void destroy() {
		if (adView != null) {
			if (adView.getParent() instanceof ViewGroup) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			adView.destroy();
			adView = null;
		}
		requested = false;
	}
}
