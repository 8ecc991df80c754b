package com.ailiwean.core;

/**
 * Stand-in for the NBZxing scanner library's camera scan result (the library is served by no
 * registry here); a is the decoded text.
 */
public class e_2 {
    public final String a;

    public e_2(String text) {
        this.a = text;
    }
}
