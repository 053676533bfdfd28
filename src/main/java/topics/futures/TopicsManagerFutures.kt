// asListenableFuture is internal to ads-adservices-java; it is the adapter that library's own
// TopicsManagerFutures uses, so it is reached here past Kotlin's module visibility.
@file:Suppress("INVISIBLE_REFERENCE")

package topics.futures

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * TopicsManager Futures API for Java.
 */
abstract class TopicsManagerFutures {

    companion object {
        /**
         * Create [TopicsManagerFutures] instance.
         */
        @JvmStatic
        fun create(context: Context): TopicsManagerFutures? {
            // obtain returns null when the Topics API is unavailable on this device, so create
            // passes that null on and callers must check it.
            val topicsManager = TopicsManager.obtain(context)
            return if (topicsManager != null) {
                Api33Ext4JavaImpl(topicsManager)
            } else {
                null
            }
        }
    }

    /**
     * Exposes the suspending getTopics as a future that Java callers can consume.
     */
    abstract fun getTopicsAsync(addRequest: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    private class Api33Ext4JavaImpl(private val mTopicsManager: TopicsManager) : TopicsManagerFutures() {

        override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
            // Runs the suspending call on the default dispatcher and exposes it as a future
            return CoroutineScope(Dispatchers.Default).async {
                    mTopicsManager.getTopics(request)
                }.asListenableFuture()
        }
    }
}
