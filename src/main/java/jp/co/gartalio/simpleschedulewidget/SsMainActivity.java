/*
 * Hosts the tabbed settings fragment and puts a privacy and consent gate in front of the ad
 * banner. Each onResume either shows the privacy-policy dialog or starts the GDPR consent check. A
 * null or false answer in onResult finishes the activity. A true answer records acceptance and
 * starts the consent check. Its result loads the banner on code 0 or requests the consent form on
 * code 1, and a confirm result of 2 checks again. finish destroys the banner.
 */
package jp.co.gartalio.simpleschedulewidget;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import app.manager.AdBannerManager;
import app.manager.GdprManager;
import app.manager.WidgetPrefs;
import app.util.DialogHelper;
import app.widget.SystemDialogCloseBaseActivity;
import app.widget.TabbedPagerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SsMainActivity extends SystemDialogCloseBaseActivity implements DialogHelper.DialogCallback, GdprManager.GdprListener {
    private final void setupAdView() {
        AdBannerManager adBannerManager = AdBannerManager.INSTANCE;
        View adContainer = findViewById(R.id.ad_view);
        Intrinsics.checkNotNullExpressionValue(adContainer, "findViewById(R.id.ad_view)");
        adBannerManager.loadBanner(this, (FrameLayout) adContainer);
        adBannerManager.requestAdIfNeeded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stamp_schedule_activity_main);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);
        // checkNotNull throws if the theme gives no action bar.
        actionBar.hide();
        // After a configuration change the fragment manager brings back the host it had.
        if (savedInstanceState != null) {
            // After recreation the fragment manager restores the fragment it had, so adding
            // another here would stack a duplicate.
            return;
        }
        TabbedPagerFragment fragment = new TabbedPagerFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "supportFragmentManager.beginTransaction()");
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so a dismissed dialog is shown again when the user
        // returns.
        if (WidgetPrefs.INSTANCE.isPrivacyPolicyAccepted(this)) {
            GdprManager.INSTANCE.checkConsentStatus(this, this, this);
        } else {
            DialogHelper.INSTANCE.showHtmlDialog(this, getString(R.string.privacy_file_name), 10, this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        AdBannerManager.INSTANCE.destroy();
    }

    @Override
    public void onCheckResult(int resultCode) {
        if (resultCode == 0) {
            setupAdView();
        } else if (resultCode == 1) {
            GdprManager.INSTANCE.requestConsentForm(this, this, this);
        }
    }

    @Override
    public void onConfirmResult(int resultCode) {
        if (resultCode == 2) {
            GdprManager.INSTANCE.checkConsentStatus(this, this, this);
        }
    }

    @Override
    public void onResult(Boolean value) {
        // A dialog closed without an answer gives null, which is treated like a refusal.
        if (value == null) {
            finish();
            return;
        }
        Intrinsics.checkNotNull(value);
        if (value.booleanValue()) {
            WidgetPrefs.INSTANCE.acceptPrivacyPolicy(this);
            GdprManager.INSTANCE.checkConsentStatus(this, this, this);
        } else {
            finish();
        }
    }
}
