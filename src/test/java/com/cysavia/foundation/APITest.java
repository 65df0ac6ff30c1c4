/*
 * Checks that API passes init, send, subscribe and unsubscribe to its native methods with their
 * arguments unchanged and returns their results as they are. The same checks cover how
 * API.Request.Builder assembles headers, params, method and body. The Engine shadow replaces the
 * instance native methods. It appends the method name followed by every argument to one flat list
 * and returns the fixed objects "response" and "subscription".
 */
package com.cysavia.foundation;

import static org.junit.Assert.*;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = APITest.Engine.class)
public class APITest {
    /**
     * One flat list of method names and their arguments in call order, emptied at the start of the
     * test that reads it.
     */
    static final List<Object> calls = new ArrayList<>();

    @Implements(API.class)
    public static class Engine {
        @Implementation protected void nativeInit(String key, String secret, Map<String, String> session, Context context) { calls.addAll(Arrays.asList("init", key, secret, session, context)); }

        @Implementation
        protected Object nativeSend(API.Request request) {
            calls.addAll(Arrays.asList("send", request));
            return "response";
        }

        @Implementation
        protected Object nativeSubscribe(String resource, API.SubscriptionHandler handler) {
            calls.addAll(Arrays.asList("subscribe", resource, handler));
            return "subscription";
        }

        @Implementation protected void nativeUnsubscribe(Object handler) { calls.addAll(Arrays.asList("unsubscribe", handler)); }
    }

    @Test
    public void callsReachTheEngine() {
        calls.clear();
        Context context = RuntimeEnvironment.getApplication();
        API api = new API();
        API.Request request = new API.Request.Builder().resource("/v1/x").method(API.Method.GET).build();
        // The handler is never called here; only its identity is compared.
        API.SubscriptionHandler handler = (json, type, ctx) -> { };
        api.init("k", "s", Map.of("a", "b"), context);
        assertEquals("response", api.send(request));
        Object subscription = api.subscribe("/v1/feed", handler);
        api.unsubscribe(subscription);
        assertEquals(Arrays.asList("init", "k", "s", Map.of("a", "b"), context, "send", request,
                "subscribe", "/v1/feed", handler, "unsubscribe", "subscription"), calls);
    }

    @Test
    public void requestBuilder() {
        // A mutable list passed to paramSet; the built params are expected to equal its contents.
        List<Object> set = new ArrayList<>(List.of("x", "y"));
        // Trace: header "A" set and then set to null is removed, and "C" with null is never added,
        // which leaves {B=2}. Repeated param "p" collects [1, "two"]. paramSet replaces q's [true]
        // with [false]. bodyJSON sets both the body and the content type "application/json".
        API.Request request = new API.Request.Builder()
                .resource("/v1/items").method(API.Method.PATCH)
                .header("A", "1").header("B", 2).header("A", null).header("C", null)
                .param("p", 1).param("p", "two").param("q", true)
                .paramSet("s", set).paramSet("q", List.of(false))
                .bodyJSON("{\"a\":1}")
                .build();
        assertEquals("/v1/items", request.getResource());
        assertEquals("PATCH", request.getMethod());
        assertEquals(Map.of("B", 2), request.getHeaders());
        assertEquals(Map.of("p", List.of(1, "two"), "q", List.of(false), "s", List.of("x", "y")), request.getParams());
        assertEquals("{\"a\":1}", request.getBody());
        assertEquals("application/json", request.getBodyContentType());
        // getMethod returns the enum's name for every Method value.
        for (API.Method m : API.Method.values()) {
            assertEquals(m.name(), new API.Request.Builder().method(m).build().getMethod());
        }
        // methodString keeps the string exactly as given, lower case included.
        assertEquals("get", new API.Request.Builder().methodString("get").build().getMethod());
        // params(null) discards the param added earlier, and getParams then returns null rather
        // than an empty map.
        assertNull(new API.Request.Builder().param("a", 1).params(null).build().getParams());

        // The message combines the code and the text as "code: text".
        assertEquals("404: missing", new API.ApiException(404, "missing").getMessage());
    }
}
