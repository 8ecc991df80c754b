package cn.wellalix.utils.m3u8;

import org.jetbrains.annotations.NotNull;

/**
 * Mutable holder: uri starts empty rather than null, and both indices start at zero. key and iv
 * are those of the key tag in force where the segment is listed; a null key means plain.
 */
public final class M3u8Segment {

    @NotNull
    public String uri = "";
    public int startIndex;
    public int endIndex;
    public String key;
    @NotNull
    public String iv = "";
}
