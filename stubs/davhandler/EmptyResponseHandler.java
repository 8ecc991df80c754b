// Stand-in for sardine-android's response handler that reads no body (the library is not served
// here): it only checks that the WebDAV request succeeded.
package davhandler;

import com.thegrizzlylabs.sardineandroid.impl.SardineException;

import okhttp3.Response;

public class EmptyResponseHandler {
    public Void handleResponse(Response response) throws SardineException {
        if (!response.isSuccessful()) {
            throw new SardineException("Error contacting " + response.request().url(),
                    response.code(), response.message());
        }
        return null;
    }
}
