// Stand-in for the update server: answers GET /api/v1/rcp/version with the version code it was
// started with. It listens on loopback only and also serves requests sent to it as an HTTP proxy
// (absolute URL in the request line), so the app reaches it through http.proxyHost/http.proxyPort.
package com.torsalor.rootchecker.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class UpdateServer {
	private static final String VERSION_PATH = "/api/v1/rcp/version";

	private HttpServer server;

	/** Arguments: version code, then port (0 or none: any free port). Prints the bound port. */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: UpdateServer VERSION [PORT]");
			System.exit(2);
		}
		int version = Integer.parseInt(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		System.out.println(new UpdateServer().start(version, port));
	}

	/** Starts serving on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
	public synchronized int start(int version, int port) throws IOException {
		if (server != null) {
			throw new IllegalStateException("already started");
		}
		final byte[] body = (version + "\n").getBytes(StandardCharsets.UTF_8);
		HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		created.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					// The path alone decides, so a proxied absolute URL is routed like a direct one.
					if ("GET".equals(exchange.getRequestMethod())
							&& VERSION_PATH.equals(exchange.getRequestURI().getPath())) {
						exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
						exchange.sendResponseHeaders(200, body.length);
						OutputStream out = exchange.getResponseBody();
						out.write(body);
						out.close();
					} else {
						exchange.sendResponseHeaders(404, -1);
					}
				} finally {
					exchange.close();
				}
			}
		});
		created.start();
		server = created;
		return created.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}
