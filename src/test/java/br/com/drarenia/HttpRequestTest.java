/*
 * Checks HttpRequest against a loopback echo server that returns the request method, the raw query
 * and the body as one line. Each call passes a listener that appends a name-tagged result to the
 * shared heard list. Answers arrive on the main looper, so the tests use Site.waitFor on the
 * list's size. The tests cover how POST and GET encode the form, that repetirQuest resends the
 * last request, that only the newest listener hears a failure, and that stopQuest cancels by tag
 * across instances.
 */
package br.com.drarenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private HttpServer server;
    private String url;

    /** A server on this machine that answers with the method, query string and body it got. */
    @Before
    public void startEcho() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build url; a
        // backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A request without a query gives a null raw query, which is why every POST result
            // reads "POST null ...".
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, echo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(echo);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopEcho() {
        server.stop(0);
    }

    private RequestsListener listener(String name) {
        return new RequestsListener() {
            @Override
            public void onSuccess(String response) {
                heard.add(name + ": " + response);
            }

            @Override
            public void onError() {
                heard.add(name + ": error");
            }
        };
    }

    private static Map<String, String> form() {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("acao", "lista");
        data.put("id", "7");
        return data;
    }

    @Test
    public void postSendsTheFormBodyAndGetTheQueryString() throws Exception {
        new HttpRequest(context).quest(url, "POST", form(), "post", listener("A"));
        Site.waitFor(() -> heard.size() == 1);
        Map<String, String> query = form();
        query.put("busca", "Região & Centro");
        new HttpRequest(context).quest(url, "GET", query, "get", listener("B"));
        Site.waitFor(() -> heard.size() == 2);
        // POST sends the form in the body as key=value pairs, each followed by &, in the
        // LinkedHashMap order. GET puts the pairs in the query without the last &, percent-encodes
        // UTF-8 and spaces as %20, and sends an empty body, hence the trailing space.
        assertEquals(List.of("A: POST null acao=lista&id=7&", "B: GET acao=lista&id=7&busca=Regi%C3%A3o%20%26%20Centro "), heard);
    }

    @Test
    public void aFailureReachesOnlyTheLastListenerAndRepeatSendsTheLastRequestAgain() throws Exception {
        HttpRequest request = new HttpRequest(context);
        request.quest(url, "POST", form(), "t", listener("A"));
        Site.waitFor(() -> heard.size() == 1);
        // repetirQuest takes no arguments, so the request it resends, and listener A that hears it
        // again, come from the last quest call.
        request.repetirQuest();
        Site.waitFor(() -> heard.size() == 2);
        assertEquals(List.of("A: POST null acao=lista&id=7&", "A: POST null acao=lista&id=7&"), heard);

        // With the server stopped, the next request fails, so listener B, the newest one, should
        // hear "error".
        server.stop(0);
        request.quest(url, "POST", form(), "t", listener("B"));
        Site.waitFor(() -> heard.size() == 3);
        // settle waits one more second, so a late error also delivered to A would still show up in
        // heard.
        Site.settle();
        assertEquals(List.of("B: error"), heard.subList(2, heard.size()));
    }

    @Test
    public void oneQueueServesEveryCallAndStopCancelsTheRequestsOfItsTag() throws Exception {
        HttpRequest request = new HttpRequest(context);
        request.quest(url, "POST", form(), "t", listener("A"));
        // Counted after the first request, so the queue's worker threads already exist. A second
        // HttpRequest that built its own queue would start dispatcher threads of its own, which
        // this bound is meant to catch.
        int threads = Thread.activeCount();
        request.quest(url, "POST", form(), "t", listener("A"));
        new HttpRequest(context).quest(url, "POST", form(), "t", listener("B"));
        assertTrue(Thread.activeCount() < threads + 4);
        // Called before the main looper is idled, so none of the three answers has been delivered.
        // An empty heard shows that stopQuest on one instance also cancels the request the other
        // instance made under the same tag.
        request.stopQuest("t");
        Site.settle();
        assertTrue(heard.isEmpty());
    }
}
