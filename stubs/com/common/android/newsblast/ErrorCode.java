package com.common.android.newsblast;

/**
 * Stand-in for the maker's news error codes, which are not served.
 */
public class ErrorCode {
}
