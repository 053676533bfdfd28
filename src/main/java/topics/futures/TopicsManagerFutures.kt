package topics.futures

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import e5.d0_2
import e5.q0_2
import h3.d_2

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
    abstract fun getTopicsAsync(addRequest: GetTopicsRequest): d_2<GetTopicsResponse>

    private class Api33Ext4JavaImpl(private val mTopicsManager: TopicsManager) : TopicsManagerFutures() {

        override fun getTopicsAsync(request: GetTopicsRequest): d_2<GetTopicsResponse> {
            // Runs the suspending call on the default dispatcher and exposes it as a future
            return d0.b_2.c(
                e5.f_2.b(
                    d0_2.a(q0_2.c())
                ) {
                    mTopicsManager.getTopics(request)
                }
            )
        }
    }
}
