package com.mitador.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * Volley's default timeout without retries: FeedRequest hands out a new policy on every call, so
 * a count of retries would never grow.
 */
public class FeedRetryPolicy extends DefaultRetryPolicy {

    public FeedRetryPolicy() {
        super(DEFAULT_TIMEOUT_MS, 0, DEFAULT_BACKOFF_MULT);
    }
}
