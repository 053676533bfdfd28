package app.manager;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import app.util.AppLogger;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * GDPR の同意状態の確認と同意フォームの表示を担う Manager。
 */
public final class GdprManager {

	public interface GdprListener {
		/// GDPR の同意状態を確認した結果（エラー時は -1）
		void onCheckResult(int status);
		/// 同意フォーム表示の結果（表示後は 2、エラー時は -1）
		void onConfirmResult(int status);
	}

	/**
	 * Created eagerly when the class loads; the private constructor leaves this as the only
	 * instance.
	 */
	public static final GdprManager INSTANCE = new GdprManager();

	private GdprManager() {
		// 何もしない
	}

	/**
	 * GDPR の同意状態を確認し、結果を listener に通知する。
	 */
	public void checkConsentStatus(@NonNull final Activity activity, @NonNull final Context context,
										  @NonNull final GdprListener listener) {
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
		consentInformation.requestConsentInfoUpdate(
				activity,
				params,
				// 同意状態の取得成功時に呼ばれる
				() -> {
					// The status is only inspected when a form is available; otherwise the listener gets
					// 0. NOT_REQUIRED or OBTAINED also gives 0, REQUIRED gives 1, and any other status
					// returns without calling the listener at all.
					if (consentInformation.isConsentFormAvailable()) {
						AppLogger.INSTANCE.debug("GDPRManager#check status:" + consentInformation.getConsentStatus()); //$NON-NLS-1$
						switch (consentInformation.getConsentStatus()) {
							case ConsentInformation.ConsentStatus.NOT_REQUIRED:
							case ConsentInformation.ConsentStatus.OBTAINED:
								break;
							case ConsentInformation.ConsentStatus.REQUIRED:
								listener.onCheckResult(1);
								return;
							default:
								// 上記以外の状態では通知しない
								return;
						}
					}
					listener.onCheckResult(0);
				},
				// 同意状態の取得失敗時に呼ばれる
				formError -> {
					AppLogger.INSTANCE.error("GDPRManager#check error:" + formError.getErrorCode() + " message:" + formError.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
					// A failed lookup is reported as -1 so callers can tell it apart from 0 and 1.
					listener.onCheckResult(-1);
				}
		);
	}

	/**
	 * 同意フォームを読み込んで表示し、結果を listener に通知する。
	 */
	public void requestConsentForm(@NonNull final Activity activity, @NonNull final Context context,
										  @NonNull final GdprListener listener) {
		// 同意フォームを読み込む
		UserMessagingPlatform.loadConsentForm(
				context,
				// 同意フォーム読み込み成功時に呼ばれる
				consentForm -> {
					consentForm.show(
							activity,
							// フォーム表示後のコールバック
							formError -> {
								// 2 once the form was shown and dismissed, -1 when it failed to show.
								listener.onConfirmResult(formError == null ? 2 : -1);
							});
				},
				// フォーム読み込み失敗時に呼ばれる
				formError -> {
					AppLogger.INSTANCE.error("GDPRManager#confirm error:" + formError.getErrorCode() + " message:" + formError.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
					listener.onConfirmResult(-1);
				}
		);
	}

}
