/*
 * Answers an OkHttp authentication challenge by retrying the request with a Basic Authorization
 * header built from username and password.
 */
package net.brimeza

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

open class BasicAuthenticator(
    @JvmField var username: String,
    @JvmField var password: String
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // Returning null makes OkHttp stop and hand back the challenge response.
        if (response.request.header("Authorization") != null) {
            return null // 避免重复发送认证请求
        }else {
            println("Authenticating for response: $response")
            println("Challenges: ${response.challenges()}")
            // Credentials.basic Base64-encodes username:password under the Basic scheme.
            val credential = Credentials.basic(username, password)
            return response.request.newBuilder()
                .header("Authorization", credential)
                .build()
        }
    }
}
