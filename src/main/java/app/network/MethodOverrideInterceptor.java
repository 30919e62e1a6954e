package app.network;

import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.UrlEncodedContent;

import java.io.IOException;

/**
 * Rewrites requests whose method cannot or should not be sent as is into POST, keeping the real
 * method in a header.
 */
public final class MethodOverrideInterceptor implements HttpExecuteInterceptor, HttpRequestInitializer {
    private final boolean alwaysOverride;

    /**
     * By default only long GETs and methods the transport does not support are rewritten.
     */
    public MethodOverrideInterceptor() {
        this(false);
    }

    MethodOverrideInterceptor(boolean alwaysOverride) {
        this.alwaysOverride = alwaysOverride;
    }

    // GET is overridden only for URLs longer than 2048 characters; other methods when forced,
    // otherwise whenever the transport does not support the method
    private boolean needsMethodOverride(HttpRequest request) throws IOException {
        // POST is never rewritten, since the override already ends in POST.
        String method = request.getRequestMethod();
        if (method.equals("POST")) {
            return false;
        } else if (method.equals("GET") ? request.getUrl().build().length() > 2048 : this.alwaysOverride) {
            return true;
        } else {
            return !request.getTransport().supportsMethod(method);
        }
    }

    @Override
    public void initialize(HttpRequest request) {
        // Registers this object on the request so that intercept() runs when the request is executed.
        request.setInterceptor(this);
    }

    @Override
    public void intercept(HttpRequest request) throws IOException {
        if (needsMethodOverride(request)) {
            // Read before setRequestMethod("POST") replaces it, because the header needs the original method.
            String method = request.getRequestMethod();
            request.setRequestMethod("POST");
            request.getHeaders().set("X-HTTP-Method-Override", method);

            if (method.equals("GET")) {
                // The query is copied into the body before it is cleared; without the clone the
                // body would share the parameters that clear() removes.
                request.setContent(new UrlEncodedContent(request.getUrl().clone()));
                request.getUrl().clear();
            } else if (request.getContent() == null) {
                // Gives POST an empty body when the request has none; an existing body is kept.
                request.setContent(new EmptyContent());
            }
        }
    }
}
