/*
 * Binds a loopback-only HTTP server whose single handler serves bytes read once at start; the
 * pattern admits gh1 to gh999 without leading zeros, so the check against 118 rejects the rest.
 */
package audio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's audio server (downloads.example and files.example, pointed at this machine
 * by stubs/hosts): serves the silent placeholder stubs/audio/silence.mp3, with its Content-Length, as
 * the recitation of each ghazal 1..118 at /app/shahriyar/audio/ghN.mp3, and 404 for anything else.
 * Start: java -cp target/classes audio.AudioServer (port 80, so as root).
 */
public class AudioServer {
	private static final Pattern RECITATION = Pattern.compile("/app/shahriyar/audio/gh([1-9][0-9]{0,2})\\.mp3");

	public static HttpServer start(int port) throws IOException {
		final byte[] recording = Files.readAllBytes(Paths.get("stubs/audio/silence.mp3"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Matcher m = RECITATION.matcher(exchange.getRequestURI().getPath());
				if (m.matches() && Integer.parseInt(m.group(1)) <= 118) {
					exchange.sendResponseHeaders(200, recording.length);
					OutputStream body = exchange.getResponseBody();
					body.write(recording);
					body.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(80);
		System.out.println("audio server on port 80");
	}
}
