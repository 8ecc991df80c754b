// Stand-in for sardine-android's OkHttp WebDAV client (the library is not served here): basic
// credentials, a folder/file existence check (PROPFIND, depth 0), raw requests and file upload.
package davclient;

import com.thegrizzlylabs.sardineandroid.impl.SardineException;

import java.io.File;
import java.io.IOException;

import davhandler.EmptyResponseHandler;
import net.brimeza.BasicAuthenticator;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SardineClient {
    private OkHttpClient client = new OkHttpClient();

    public void setCredentials(String username, String password) {
        client = client.newBuilder().authenticator(new BasicAuthenticator(username, password)).build();
    }

    public boolean exists(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "0")
                .method("PROPFIND", null).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 404) return false;
            new EmptyResponseHandler().handleResponse(response);
            return true;
        }
    }

    public Void execute(Request request, EmptyResponseHandler handler) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            return handler.handleResponse(response);
        }
    }

    public void put(String url, File file, String contentType) throws IOException {
        MediaType type = contentType == null || contentType.isEmpty() ? null : MediaType.parse(contentType);
        Request request = new Request.Builder().url(url).put(RequestBody.create(file, type)).build();
        execute(request, new EmptyResponseHandler());
    }
}
