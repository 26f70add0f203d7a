package org.zaldenia.measureapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.zaldenia.measureapp.callbacks.ApiRequest;

import server.BackendServer;

/**
 * Runs the backend stand-in on loopback for one test and points ApiRequest at it through the
 * "measureapp.server" setting.
 */
public class TestBackend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = new BackendServer(0);
        server.start();
        System.setProperty(ApiRequest.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @Override
    protected void after() {
        System.clearProperty(ApiRequest.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
