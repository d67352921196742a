package host;

import android.content.Context;
import android.net.Uri;

import com.midevex.electrictouchstormlivewallpaper.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the app list's server: serves the files of stubs/apps as they are over HTTP, on
 * 127.0.0.1 at the port of the apps_url resource. Any other path answers 404.
 */
public class AppsServer {

	public static HttpServer start(Context context) throws IOException {
		int port = Uri.parse(context.getString(R.string.apps_url)).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File("stubs/apps", exchange.getRequestURI().getPath());
				if (file.isFile()) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * Waits, ten seconds at most, until XmlDataParser logs that it has ended.
	 */
	public static void awaitParse() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Parsing:")) {
				if (item.msg.startsWith("end") || item.msg.startsWith("exception")) {
					return;
				}
			}
			Thread.sleep(100);
		}
	}
}
