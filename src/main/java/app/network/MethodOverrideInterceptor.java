package app.network;

import v4.c_2;
import v4.j_2;
import v4.m_2;
import v4.o_2;
import v4.z_2;

/**
 * Rewrites requests whose method cannot or should not be sent as is into POST, keeping the real
 * method in a header.
 */
public final class MethodOverrideInterceptor implements j_2, o_2 {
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
    private boolean needsMethodOverride(m_2 request) {
        // POST is never rewritten, since the override already ends in POST.
        String method = request.h();
        if (method.equals("POST")) {
            return false;
        } else if (method.equals("GET") ? request.n().m().length() > 2048 : this.alwaysOverride) {
            return true;
        } else {
            return !request.m().f(method);
        }
    }

    @Override
    public void a(m_2 request) {
        // Registers this object on the request so that b() runs when the request is executed.
        request.t(this);
    }

    @Override
    public void b(m_2 request) {
        if (needsMethodOverride(request)) {
            // Read before v("POST") replaces it, because the header needs the original method.
            String method = request.h();
            request.v("POST");
            request.f().e("X-HTTP-Method-Override", method);

            if (method.equals("GET")) {
                // The query is copied into the body before it is cleared; without the clone the
                // body would share the parameters that clear() removes.
                request.r(new z_2(request.n().clone()));
                request.n().clear();
            } else if (request.c() == null) {
                // Gives POST an empty body when the request has none; an existing body is kept.
                request.r(new c_2());
            }
        }
    }
}
