package com.lzf.easyfloat.enums;

/**
 * Stand-in for EasyFloat's show patterns (EasyFloat is served by no registry here): when a float
 * window is shown.
 */
public enum ShowPattern {
    CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME
}
