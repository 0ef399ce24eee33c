package com.common.android.newsblast;

/**
 * Stand-in for the maker's news item, which is not served.
 */
public class NewsBean {
}
