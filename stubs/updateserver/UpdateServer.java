// Stands in for the maker's update server (d.sketchapp.example and updates.example), which
// answers the app's version checks and notices. Serves the files of a folder on 127.0.0.1 by
// the request's path, over HTTP and over HTTPS, and answers 404 for what it lacks. The app's URLs
// stay as they are: the JVM's http.proxyHost and http.proxyPort send the plain requests here, and
// https.proxyHost and https.proxyPort send the encrypted ones to a tunnel that hands them on to
// its HTTPS server, so any host serves the same folder. Its certificate, for those two hosts, is
// made by the JDK's keytool at each start; useAsProxy has the JVM trust it.
package updateserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer {
	private static final char[] PASSWORD = "updates".toCharArray();
	private final HttpServer server;
	private final HttpsServer tls;
	private final ServerSocket tunnel;
	private final SSLContext trusting;
	private SSLSocketFactory before;

	public UpdateServer(Path folder) throws IOException {
		final Path root = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpHandler files = exchange -> {
			// Through a proxy the request URI is absolute; only its path names the file.
			Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
			if (file.startsWith(root) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		};
		server.createContext("/", files);
		server.start();

		KeyStore keys = certificate();
		try {
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			trusted.setCertificateEntry("update", keys.getCertificate("update"));
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD);
			SSLContext serving = SSLContext.getInstance("TLS");
			serving.init(kmf.getKeyManagers(), null, null);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			trusting = SSLContext.getInstance("TLS");
			trusting.init(null, tmf.getTrustManagers(), null);
			tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(serving));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		tls.createContext("/", files);
		tls.start();

		tunnel = new ServerSocket(0, 0, server.getAddress().getAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true)
					connect(tunnel.accept());
			} catch (IOException closed) {
				// stopped
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** A new key and certificate for the app's two update hosts, from keytool. */
	private static KeyStore certificate() throws IOException {
		Path dir = Files.createTempDirectory("updateserver");
		Path store = dir.resolve("update.p12");
		try {
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "update", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
					"-dname", "CN=updates.example", "-ext", "SAN=dns:d.sketchapp.example,dns:updates.example",
					"-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", new String(PASSWORD))
					.redirectErrorStream(true).start();
			String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0)
				throw new IOException("keytool: " + out);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store.toFile())) {
				keys.load(in, PASSWORD);
			}
			return keys;
		} catch (InterruptedException | GeneralSecurityException e) {
			throw new IOException(e);
		} finally {
			Files.deleteIfExists(store);
			Files.delete(dir);
		}
	}

	/** Answers a proxy's CONNECT, whatever host it names, and joins the client to the HTTPS server. */
	private void connect(Socket client) {
		Thread t = new Thread(() -> {
			try (Socket c = client; Socket s = new Socket(tls.getAddress().getAddress(), tls.getAddress().getPort())) {
				InputStream in = c.getInputStream();
				// the CONNECT line and its headers end at an empty line
				StringBuilder line = new StringBuilder();
				for (int b; !line.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1;)
					line.append((char) b);
				c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Thread up = new Thread(() -> pipe(in, s));
				up.setDaemon(true);
				up.start();
				s.getInputStream().transferTo(c.getOutputStream());
			} catch (IOException e) {
				// the client or the server closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void pipe(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(tunnel.getLocalPort()));
		before = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		for (String p : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"})
			System.clearProperty(p);
		if (before != null)
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
	}
}
