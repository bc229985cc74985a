// A stand-in for the sign-in service, not the service itself. It listens on loopback only: a POST
// to /login with a non-empty user and password gets 200 and a session string that it makes;
// anything else gets 403.
// Run: java stubs/SignInService.java [port]    (port 8765 when none is given, as in the JAD)

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class SignInService {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String user = "";
                String password = "";
                if ("POST".equals(exchange.getRequestMethod())) {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[256];
                    for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                    String[] pairs = body.toString("UTF-8").split("&");
                    for (int i = 0; i < pairs.length; i++) {
                        int eq = pairs[i].indexOf('=');
                        if (eq < 0) continue;
                        String value = URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
                        if (pairs[i].startsWith("user=")) user = value;
                        if (pairs[i].startsWith("password=")) password = value;
                    }
                }
                boolean ok = user.length() > 0 && password.length() > 0;
                byte[] reply = (ok ? UUID.randomUUID().toString() : "refused").getBytes("UTF-8");
                exchange.sendResponseHeaders(ok ? 200 : 403, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        System.out.println("sign-in stand-in listening on http://localhost:" + port + "/login");
    }
}
