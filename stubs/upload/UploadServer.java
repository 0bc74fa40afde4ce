/*
 * Stands for the upload server (outside code): the server at StringTable slot 10 that UploadClient and
 * OvUploadService post their UploadRequests to, under droid, droid/echo, droid/install, droid/session
 * and droid/upgrade. A local replacement for tests, listening on the loopback address at a free port.
 */
package upload;

import app.message.UploadRequest;
import app.message.UploadResponse;
import app.proto.wire.BufferValueWriter;
import app.proto.wire.StreamValueReader;
import app.util.EncodedPayload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads each POSTed body with the app's own codec, as the service writes it (BufferValueWriter), keeps
 * the path and request of every readable one, and answers 200 with an UploadResponse, which the service reads back. While
 * refusing it answers 503, which the service takes as a server error (the upload stays queued).
 */
public class UploadServer {

	/** One request as the server got it. */
	public static class Received {
		public final String path;
		public final UploadRequest request;

		Received(String path, UploadRequest request) {
			this.path = path;
			this.request = request;
		}
	}

	private final HttpServer server;
	private final List<Received> received = new CopyOnWriteArrayList<>();
	private volatile boolean refusing;

	public UploadServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/droid", this::handle);
		server.start();
	}

	/** The base URL the app appends its paths to: it ends with a separator. */
	public String getBaseUrl() {
		InetSocketAddress at = server.getAddress();
		return "http://" + at.getAddress().getHostAddress() + ":" + at.getPort() + "/";
	}

	public List<Received> getReceived() {
		return received;
	}

	public void setRefusing(boolean refusing) {
		this.refusing = refusing;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			UploadRequest request;
			try (InputStream in = exchange.getRequestBody()) {
				request = new StreamValueReader(in).readMessage(UploadRequest.class);
			}
			catch (RuntimeException ex) {
				exchange.sendResponseHeaders(400, -1);
				return;
			}
			received.add(new Received(exchange.getRequestURI().getPath(), request));
			if (refusing) {
				exchange.sendResponseHeaders(503, -1);
				return;
			}
			BufferValueWriter writer = new BufferValueWriter();
			writer.writeRoot(new UploadResponse());
			EncodedPayload body = writer.getBuffer();
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.size());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body.buffer(), 0, body.size());
			}
		}
		finally {
			exchange.close();
		}
	}
}
