// Stand-in for sardine-android's SardineException (the library is not served here): a WebDAV
// request that the server answered with a failing status.
package com.thegrizzlylabs.sardineandroid.impl;

import java.io.IOException;

public class SardineException extends IOException {
    public SardineException(String msg, int statusCode, String responsePhrase) {
        super(msg + " (" + statusCode + " " + responsePhrase + ")");
    }
}
