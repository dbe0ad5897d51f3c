package com.velrato.server;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velrato.StubApi;
import com.velrato.app.AppController;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Base of the handler tests: the stub API runs before any app class reads the base URL. */
abstract class StubApiTest {

    static {
        StubApi.ensureStarted();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void signIn(String email, String name) {
        AppController.storeStringPreferences("login_user_access_token", StubApi.token(email, name));
    }

    /** Runs the call with a main-looper Handler and returns the data of the Message it gets. */
    static Bundle await(Consumer<Handler> call) throws InterruptedException {
        Bundle[] reply = new Bundle[1];
        call.accept(new Handler(Looper.getMainLooper(), msg -> {
            reply[0] = msg.getData();
            return true;
        }));
        long deadline = System.currentTimeMillis() + 10_000;
        while (reply[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply before the deadline", reply[0]);
        return reply[0];
    }
}
