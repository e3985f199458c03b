/*
 * Stand-in for the app's server, which can't be had here (see README). One loopback port serves
 * the app's REST calls (GET products, products/ncdex, terms, version) from the JSON files in a data
 * folder, as they are, and Socket.IO (Engine.IO v3, long-polling) events: every tick line it is fed,
 * "<event> <JSON array>", goes to each connected socket as that event with the array's text.
 * Requests and sockets whose x-application header or application query is not the key it was
 * started with are refused.
 *
 * Run: QuoteServer [data folder] [key] [port]; once a socket connects it feeds the folder's
 * ticks.txt, then the lines of its standard input.
 */
package server;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class QuoteServer {

    public static final int PORT = 18731;
    public static final String KEY = "marketview-app-key";

    private static final Map<String, String> FILES = Map.of(
            "/products", "products.json",
            "/products/ncdex", "ncdex.json",
            "/terms", "terms.json",
            "/version", "version.json");

    private final Path data;
    private final String key;
    private final EngineIoServer engine;
    private final Set<SocketIoSocket> connected = ConcurrentHashMap.newKeySet();
    private final AtomicInteger opened = new AtomicInteger();
    private Server jetty;

    public QuoteServer(Path data, String key) {
        this.data = data;
        this.key = key;
        EngineIoServerOptions options = EngineIoServerOptions.newFromDefault();
        options.setHandshakeInterceptor((query, headers) -> allowed(query.get("application"), headers));
        engine = new EngineIoServer(options);
        SocketIoNamespace sockets = new SocketIoServer(engine).namespace("/");
        sockets.on("connection", args -> {
            SocketIoSocket socket = (SocketIoSocket) args[0];
            connected.add(socket);
            opened.incrementAndGet();
            socket.on("disconnect", gone -> connected.remove(socket));
        });
    }

    private boolean allowed(String query, Map<String, List<String>> headers) {
        if (key.equals(query)) {
            return true;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey().equalsIgnoreCase("x-application") && header.getValue().contains(key)) {
                return true;
            }
        }
        return false;
    }

    public QuoteServer start(int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                String path = request.getRequestURI();
                if (path.startsWith("/socket.io/")) {
                    engine.handleRequest("application/octet-stream".equals(request.getContentType())
                            ? textPayload(request) : request, response);
                } else if (!key.equals(request.getHeader("x-application"))
                        && !key.equals(request.getParameter("application"))) {
                    response.sendError(401);
                } else if (!FILES.containsKey(path) || !Files.exists(data.resolve(FILES.get(path)))) {
                    response.sendError(404);
                } else {
                    response.setContentType("application/json; charset=utf-8");
                    response.getOutputStream().write(Files.readAllBytes(data.resolve(FILES.get(path))));
                }
            }
        });
        holder.setAsyncSupported(true);
        context.addServlet(holder, "/*");
        jetty = new Server(new InetSocketAddress("127.0.0.1", port));
        jetty.setHandler(context);
        jetty.start();
        return this;
    }

    /**
     * The app's Engine.IO v3 client posts its packets (pings, disconnects) in the binary payload
     * form: per packet a 0 byte, the length's digits as bytes, 255, then the text. The engine reads
     * the text form, "length:text", so the body is handed on in that form.
     */
    private static HttpServletRequest textPayload(HttpServletRequest request) throws IOException {
        byte[] body = request.getInputStream().readAllBytes();
        StringBuilder text = new StringBuilder();
        for (int at = 0; at < body.length; ) {
            int length = 0;
            for (at++; body[at] != (byte) 255; at++) {
                length = length * 10 + body[at];
            }
            String packet = new String(body, at + 1, length, StandardCharsets.UTF_8);
            text.append(packet.length()).append(':').append(packet);
            at += 1 + length;
        }
        ByteArrayInputStream bytes = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
        int size = bytes.available();
        return new HttpServletRequestWrapper(request) {
            @Override
            public int getContentLength() {
                return size;
            }

            @Override
            public ServletInputStream getInputStream() {
                return new ServletInputStream() {
                    @Override
                    public int read() {
                        return bytes.read();
                    }

                    @Override
                    public boolean isFinished() {
                        return bytes.available() == 0;
                    }

                    @Override
                    public boolean isReady() {
                        return true;
                    }

                    @Override
                    public void setReadListener(ReadListener listener) {
                    }
                };
            }
        };
    }

    public void stop() throws Exception {
        engine.shutdown();
        jetty.stop();
    }

    /** Number of sockets connected now. */
    public int connections() {
        return connected.size();
    }

    /** Number of sockets that have connected since the start, closed ones included. */
    public int opened() {
        return opened.get();
    }

    /**
     * Sends one event with the JSON text to every connected socket, one by one: the namespace's
     * broadcast holds its room lock while it waits for a socket's, which a disconnect arriving at
     * that moment holds while it waits for the room lock.
     */
    public void send(String event, String json) {
        for (SocketIoSocket socket : connected) {
            socket.send(event, json);
        }
    }

    /** Feeds one tick line, "<event> <JSON array>"; blank lines and lines starting with # are skipped. */
    public void feed(String line) {
        line = line.trim();
        if (!line.isEmpty() && !line.startsWith("#")) {
            int space = line.indexOf(' ');
            send(line.substring(0, space), line.substring(space + 1).trim());
        }
    }

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        QuoteServer server = new QuoteServer(data, args.length > 1 ? args[1] : KEY)
                .start(args.length > 2 ? Integer.parseInt(args[2]) : PORT);
        System.out.println("serving " + data + " on 127.0.0.1:" + (args.length > 2 ? args[2] : PORT));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (server.connections() == 0) {
            Thread.sleep(100);
        }
        for (String line : Files.readAllLines(data.resolve("ticks.txt"))) {
            server.feed(line);
        }
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            server.feed(line);
        }
        server.stop();
    }
}
