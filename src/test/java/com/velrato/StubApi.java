package com.velrato;

import com.velrato.stubapi.StubApiServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Starts the stand-in backend API once for the test JVM and points the app at it through the
 * velrato.api.url system property. Call ensureStarted() (for example from a test class's static
 * initialiser) before any app class reads ServerUrls.BASE_URL.
 */
public final class StubApi {

    private StubApi() {
    }

    public static synchronized String ensureStarted() {
        String url = System.getProperty("velrato.api.url");
        if (url == null) {
            try {
                url = StubApiServer.start(0).baseUrl();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("velrato.api.url", url);
        }
        return url;
    }

    /** A token shaped like the sign-in stand-ins' (unsigned JWT) for the given user. */
    public static String token(String email, String name) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"email\":\"" + email + "\",\"name\":\"" + name + "\",\"iss\":\"test\"}";
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
