// Stand-in for the document server and the crash-report address (see the class comment below).
package com.minobex.docinfo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside servers the app talks to, which can't be had: the document server of
 * com.minobex.docinfo.DocumentClient and the crash-report address of CrashReporter. Plain Java on
 * the loopback interface. It serves, from the folder it is given:
 * <pre>
 * GET /token                                  token.txt
 * GET /document?access_token&amp;address       document/&lt;address&gt;.xml, else error 9160
 * GET /image?access_token&amp;document&amp;address &lt;document&gt;/&lt;address&gt;.xml, else error 404
 * GET /imagefile?...same                      &lt;document&gt;/&lt;address&gt;.png, else HTTP 404
 * POST /mobile/exception.aspx                 a crash-report form, kept in memory and in crash/
 * </pre>
 * A document XML is &lt;document&gt; with the attributes DocInfoHandler reads: version, pageCount,
 * createdTime, modifiedTime, fileName, creator, title, subject, category, description, keywords,
 * dpi, pageWidth, pageHeight, orientation, paperSize, revision and language (the license address,
 * a position such as "1.2.3.4", which sharing a note as a .pba needs), and &lt;page offset width
 * height pageNumber label/&gt; children. An image XML is &lt;image offset/&gt;; any answer may be
 * &lt;error code message/&gt;.
 * A wrong access token gets error 401. Run: java DocumentServer FOLDER [PORT]; it prints its
 * address, which goes into the system properties "docinfo.server" and "crashreport.url"
 * (address + "/mobile/exception.aspx").
 */
public final class DocumentServer {
	private final File folder;
	private final HttpServer server;
	private final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public DocumentServer(File folder, int port) throws IOException {
		this.folder = folder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The posted forms, oldest first, each as its fields.
	 */
	public List<Map<String, String>> getCrashReports() {
		return new ArrayList<Map<String, String>>(crashReports);
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return fields;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return fields;
	}

	/**
	 * A file of the folder, or null when the name would lead outside it.
	 */
	private File file(String name) throws IOException {
		File f = new File(folder, name).getCanonicalFile();
		return f.getPath().startsWith(folder.getPath() + File.separator) ? f : null;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<error code=\"" + code + "\" message=\""
				+ message.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"/>\n";
		send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (exchange.getRequestMethod().equals("POST") && path.equals("/mobile/exception.aspx")) {
				InputStream in = exchange.getRequestBody();
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				Map<String, String> report = form(body);
				synchronized (crashReports) {
					crashReports.add(report);
					File dir = new File(folder, "crash");
					dir.mkdirs();
					Files.write(new File(dir, crashReports.size() + ".txt").toPath(), body.getBytes(StandardCharsets.UTF_8));
				}
				send(exchange, 200, "text/plain", new byte[0]);
				return;
			}
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			File tokenFile = new File(folder, "token.txt");
			if (path.equals("/token") && tokenFile.isFile()) {
				send(exchange, 200, "text/plain", Files.readAllBytes(tokenFile.toPath()));
				return;
			}
			String address = query.get("address");
			if (!tokenFile.isFile() || address == null || !address.matches("\\d+")) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			String token = new String(Files.readAllBytes(tokenFile.toPath()), StandardCharsets.UTF_8).trim();
			if (!token.equals(query.get("access_token"))) {
				sendError(exchange, 401, "invalid access token");
				return;
			}
			if (path.equals("/document")) {
				File f = file("document/" + address + ".xml");
				if (f == null || !f.isFile()) {
					sendError(exchange, 9160, "no document for page " + address);
				} else {
					send(exchange, 200, "text/xml; charset=utf-8", Files.readAllBytes(f.toPath()));
				}
				return;
			}
			String document = query.get("document");
			boolean image = path.equals("/image");
			if (document != null && (image || path.equals("/imagefile"))) {
				File f = file(document + "/" + address + (image ? ".xml" : ".png"));
				if (f != null && f.isFile()) {
					send(exchange, 200, image ? "text/xml; charset=utf-8" : "image/png", Files.readAllBytes(f.toPath()));
				} else if (image) {
					sendError(exchange, 404, "no image for page " + address);
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
				return;
			}
			send(exchange, 404, "text/plain", new byte[0]);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		DocumentServer server = new DocumentServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(server.getUrl());
	}
}
