package com.common.android.newsblast;

/**
 * Stand-in for the maker's news callbacks, which are not served.
 */
public interface NewsBlastListener {
    void onRedirectAndClose();

    void onMessage(NewsBean message);

    void onError(ErrorCode code);

    void onClose();
}
