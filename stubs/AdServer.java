/*
 * Stand-in for the ad server, http://ads.adserver.example: an ad service, which is not rebuilt here.
 * It only lets the SDK's code run: it hands out the ads it holds in turn, serves their images, the
 * landing page and its files from stubs/files, answers every report with a plain 200 and keeps every
 * request line it got. stubs/hosts points the host name at 127.0.0.1 (-Djdk.net.hosts.file).
 * Run alone from the project root: java stubs/AdServer.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

	static final String HOST = "http://ads.adserver.example";
	static final Path FILES = Paths.get("stubs", "files");

	/** An ad as the SDK reads it: where a click goes, its image, the image's type and its id. */
	public static class Ad {
		final String clickUrl, image, imageType, adId;

		public Ad(String clickUrl, String image, String imageType, String adId) {
			this.clickUrl = clickUrl;
			this.image = image;
			this.imageType = imageType;
			this.adId = adId;
		}
	}

	/** The ads handed out in turn. */
	public final List<Ad> ads = new CopyOnWriteArrayList<>(List.of(
			new Ad(HOST + "/files/landing.html", HOST + "/files/banner-red.png", "png", "1001"),
			new Ad(HOST + "/files/landing.html", HOST + "/files/banner-blue.png", "png", "1002")));
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private int served = 0;
	private final HttpServer server;

	private AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
	}

	public static AdServer start() throws IOException {
		AdServer adServer = new AdServer();
		adServer.server.start();
		return adServer;
	}

	public void stop() {
		server.stop(0);
	}

	/** Every request line got so far, in order. */
	public List<String> requests() {
		return new ArrayList<>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		String path = exchange.getRequestURI().getPath();
		byte[] body = new byte[0];
		int status = 200;
		if (path.equals("/action/display/ad")) {
			body = nextAd().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		} else if (path.startsWith("/files/")) {
			Path file = FILES.resolve(path.substring("/files/".length()));
			if (Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			} else {
				status = 404;
			}
		} else if (!List.of("/action/connect/active", "/action/display/adUv", "/action/display/times",
				"/action/report/download").contains(path)) {
			status = 404;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String nextAd() {
		Ad ad = ads.get(served++ % ads.size());
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Ad><ClickUrl>" + ad.clickUrl + "</ClickUrl><Image>"
				+ ad.image + "</Image><ImageType>" + ad.imageType + "</ImageType><AdId>" + ad.adId
				+ "</AdId></Ad>";
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Ad server stand-in on http://127.0.0.1:80 (" + HOST + " through stubs/hosts)");
	}
}
