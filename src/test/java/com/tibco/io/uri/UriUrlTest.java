/*
 * Runs http URIs against an in-process HttpServer on a loopback port chosen by the system, started
 * before each test and stopped after it. The handler keeps resources in a map keyed by path and
 * logs each request as method and path. The test can therefore check both the stored bytes and the
 * order of the requests URI sends. PUT always stores and answers 201; other methods answer 404 for
 * an unknown path, and HEAD reports Content-Length without a body. A jar: URL over a temporary jar
 * file covers reading through URLConnection.
 */
package com.tibco.io.uri;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.tibco.io.IOHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** http URIs against a server on this machine, and URLs read through URLConnection. */
public class UriUrlTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Map<String, byte[]> resources = new HashMap<String, byte[]>();
    private final List<String> requests = new ArrayList<String>();
    private HttpServer server;
    /**
     * volatile because the handler writes it on a server thread and the test thread reads it
     * afterwards.
     */
    private volatile String userAgent;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; http() reads the chosen port back from the
        // server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String method = exchange.getRequestMethod();
                String path = exchange.getRequestURI().getPath();
                // The handler appends from a server thread, so the list is locked while it is
                // changed.
                synchronized (requests) {
                    requests.add(method + " " + path);
                }
                userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The request body is drained before the reply, even for methods that send none.
                IOHelper.copy(exchange.getRequestBody(), body);
                byte[] found = resources.get(path);
                if (method.equals("PUT")) {
                    resources.put(path, body.toByteArray());
                    // A length of -1 tells the server the response has no body.
                    exchange.sendResponseHeaders(201, -1);
                } else if (found == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else if (method.equals("DELETE")) {
                    resources.remove(path);
                    exchange.sendResponseHeaders(200, -1);
                } else if (method.equals("HEAD")) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(found.length));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    // Any other method, GET here, gets the stored bytes with a fixed length.
                    exchange.sendResponseHeaders(200, found.length);
                    exchange.getResponseBody().write(found);
                }
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private URI http(String path) {
        return new URI("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Test
    public void testJ13HttpAndOtherUrls() throws Exception {
        resources.put("/a.xml", "<a>served</a>".getBytes("UTF-8"));
        URI served = http("/a.xml");
        assertEquals("<a>served</a>", UriResourcesTest.read(served.createInputStream(), "UTF-8"));
        // The User-Agent shows the request went through Commons HttpClient and not through
        // URLConnection.
        assertTrue(userAgent, userAgent.contains("Commons-HttpClient"));
        assertTrue(served.exists());
        // exists is expected to be false on a 404, while createInputStream must throw instead of
        // returning the error reply as content.
        assertFalse(http("/none.xml").exists());
        try {
            http("/none.xml").createInputStream();
            fail("a 404 was read as content");
        } catch (IOException expected) {
        }
        // getLength comes from the server; "<a>served</a>" is 13 bytes.
        assertEquals(13, served.getLength());

        UriResourcesTest.write(http("/new.xml"), "UTF-8", "<new/>");
        assertEquals("<new/>", new String(resources.get("/new.xml"), "UTF-8"));
        // Writing a new resource sends HEAD and then PUT; only the last two logged requests are
        // checked.
        assertEquals(Arrays.asList("HEAD /new.xml", "PUT /new.xml"), requests.subList(requests.size() - 2, requests.size()));

        requests.clear();
        UriResourcesTest.write(served, "UTF-8", "<b/>");
        // For a resource that already exists, the write sends HEAD, then DELETE, then PUT.
        assertEquals(Arrays.asList("HEAD /a.xml", "DELETE /a.xml", "PUT /a.xml"), requests);
        assertEquals("<b/>", new String(resources.get("/a.xml"), "UTF-8"));

        File jar = new File(folder.getRoot(), "r.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new JarEntry("dir/entry.txt"));
        out.write("in a jar".getBytes("UTF-8"));
        out.close();
        // The URL ends in !/dir/, so each entry URL built from it names a file inside the archive.
        String jarUrl = "jar:" + jar.toURI().toURL() + "!/dir/";
        URI entry = new URI(new URL(jarUrl + "entry.txt"));
        assertEquals("in a jar", UriResourcesTest.read(entry.createInputStream(), "UTF-8"));
        assertTrue(entry.exists());
        // A missing jar entry is expected to report exists as false.
        assertFalse(new URI(new URL(jarUrl + "none.txt")).exists());
    }
}
