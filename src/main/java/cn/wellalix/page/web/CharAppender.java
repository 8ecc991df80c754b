/*
 * Starts a new mutable StringBuilder that holds just the given char.
 */
package cn.wellalix.page.web;

public final class CharAppender {

    public static StringBuilder appendChar(char ch) {
        return new StringBuilder().append(ch);
    }
}
