package com.common.android.moregame.moregameanimation;

/**
 * Stand-in for the maker's more-games animations, which are not served.
 */
public enum MoreGameAnimation {
    MGAT_BOUNCE
}
