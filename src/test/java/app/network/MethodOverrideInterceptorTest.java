/*
 * Checks that the interceptor turns a request into a POST with an X-HTTP-Method-Override header
 * when its method is one the transport lacks or when a GET's URL is too long, and otherwise leaves
 * it alone. Each test builds one request on a mock transport that supports only GET and POST, runs
 * it, and inspects the method, headers, body and URL the interceptor left on it.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.testing.http.MockHttpTransport;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class MethodOverrideInterceptorTest {
    /**
     * The interceptor is passed as the factory's initializer. The assertSame checks that this also
     * installs it as the request's interceptor before the request runs.
     */
    static HttpRequest execute(MethodOverrideInterceptor interceptor, String method, GenericUrl url, HttpContent content) throws Exception {
        MockHttpTransport transport = new MockHttpTransport.Builder().setSupportedMethods(new HashSet<>(Arrays.asList("GET", "POST"))).build();
        HttpRequest request = transport.createRequestFactory(interceptor).buildRequest(method, url, content);
        assertSame(interceptor, request.getInterceptor());
        request.execute();
        return request;
    }

    @Test
    public void longGetBecomesPostWithTheQueryInTheBody() throws Exception {
        GenericUrl url = new GenericUrl("http://localhost/search");
        // 2100 copies of q make the URL long enough to be rewritten, while q=short in the next
        // test is not. The rewritten request carries the query in a form-encoded body, and its URL
        // loses it.
        char[] query = new char[2100];
        Arrays.fill(query, 'q');
        url.set("q", new String(query));
        HttpRequest request = execute(new MethodOverrideInterceptor(), "GET", url, null);
        assertEquals("POST", request.getRequestMethod());
        assertEquals("GET", request.getHeaders().getFirstHeaderStringValue("X-HTTP-Method-Override"));
        assertEquals(new String(query), ((Map<?, ?>) ((UrlEncodedContent) request.getContent()).getData()).get("q"));
        assertEquals("http://localhost/search", request.getUrl().build());
    }

    @Test
    public void shortGetIsLeftAlone() throws Exception {
        HttpRequest request = execute(new MethodOverrideInterceptor(), "GET", new GenericUrl("http://localhost/search?q=short"), null);
        assertEquals("GET", request.getRequestMethod());
        assertNull(request.getHeaders().get("X-HTTP-Method-Override"));
        assertEquals("http://localhost/search?q=short", request.getUrl().build());
    }

    @Test
    public void unsupportedMethodBecomesPostKeepingItsBody() throws Exception {
        // DELETE is not among the transport's methods. With no body given, the rewritten POST gets
        // an empty one, while a PUT keeps its own body as the same object.
        HttpRequest request = execute(new MethodOverrideInterceptor(), "DELETE", new GenericUrl("http://localhost/item"), null);
        assertEquals("POST", request.getRequestMethod());
        assertEquals("DELETE", request.getHeaders().getFirstHeaderStringValue("X-HTTP-Method-Override"));
        assertTrue(request.getContent() instanceof EmptyContent);
        ByteArrayContent body = ByteArrayContent.fromString("text/plain", "new value");
        request = execute(new MethodOverrideInterceptor(), "PUT", new GenericUrl("http://localhost/item"), body);
        assertEquals("POST", request.getRequestMethod());
        assertSame(body, request.getContent());
    }

    @Test
    public void postIsNeverRewritten() throws Exception {
        // Even with the constructor flag set to true, a POST keeps its method and gets no override
        // header.
        HttpRequest request = execute(new MethodOverrideInterceptor(true), "POST", new GenericUrl("http://localhost/item"), new EmptyContent());
        assertEquals("POST", request.getRequestMethod());
        assertFalse(request.getHeaders().containsKey("x-http-method-override"));
    }
}
