/*
 * Tests uploads over HTTPS, and over HTTP and HTTPS through a proxy. Before each test, makeKey has
 * keytool generate a fresh PKCS12 key whose self-signed certificate also becomes the JVM trust
 * store, through system properties. After each test, restore clears those properties and puts back
 * the java.vendor value and default ProxySelector that the tests change. JUnit makes a new
 * instance for each test, so the saved fields hold the values from before that test.
 * uploadsThroughAProxy adds a local proxy from startProxy, which records each request's first line
 * in proxied and relays bytes with pipe threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpsUploadTest extends AppletTestCase
{
	public String vendor = System.getProperty("java.vendor");
	public ProxySelector selector = ProxySelector.getDefault();
	public SSLContext context;
	/**
	 * First line of each request the proxy accepts, in order of arrival; the proxy thread adds to
	 * it and the test reads it.
	 */
	public List proxied = new ArrayList();

	@Before
	public void makeKey() throws Exception
	{
		context = key("127.0.0.1", "ip:127.0.0.1");
	}

	/** A server key with a self-signed certificate for the given name, which the test trusts. */
	public final SSLContext key(String name, String san) throws Exception
	{
		File store = new File(folder.getRoot(), name + ".p12");
		// Runs the keytool of the running JDK, with a two-day validity and the same password for
		// the store and the key.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
			"-storepass", "secret", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=" + name, "-ext", "SAN=" + san, "-validity", "2").inheritIO().start();
		// A zero exit code is required, and waiting also means the store file is complete before
		// it is loaded.
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
		keys.init(keyStore, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers and random source select the defaults; this context is the server's
		// side, holding the key.
		context.init(keys.getKeyManagers(), null, null);
		// Each call points the trust store at its own store, so the later call in
		// untrustedOrOtherHostsCertificateFails makes that second certificate the trusted one.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		return context;
	}

	@After
	public void restore()
	{
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.setProperty("java.vendor", vendor);
		ProxySelector.setDefault(selector);
	}

	@Test(timeout = 60000)
	public void httpsUploadToATrustedServer() throws Exception
	{
		Page page = page(new String[] { "url=" + serve(context) });
		page.drop(new File[] { file("a.txt", "first file"), file("b.txt", "second file") });
		page.waitFor("Received");
		// Each file's content must come right after a blank line that ends a header block and be
		// followed by CRLF, as a part body in a multipart request.
		assertTrue(received, received.indexOf("\r\n\r\nfirst file\r\n") != -1 && received.indexOf("\r\n\r\nsecond file\r\n") != -1);
	}

	@Test(timeout = 60000)
	public void untrustedOrOtherHostsCertificateFails() throws Exception
	{
		// With the property cleared, the self-signed certificate is not among those the client
		// trusts.
		System.clearProperty("javax.net.ssl.trustStore");
		Page page = page(new String[] { "url=" + serve(context) });
		page.drop(new File[] { file("a.txt", "first file") });
		assertTrue(closeDialog().indexOf("SSLHandshakeException") != -1);
		assertTrue(page.waitFor("An error occurred").indexOf("An error occurred while uploading") != -1);
		// The handshake fails first, so no request may reach the server.
		assertEquals(0, requests);

		// a trusted certificate, but for another host
		server.stop(0);
		page = page(new String[] { "url=" + serve(key("elsewhere.example", "dns:elsewhere.example")) });
		page.drop(new File[] { file("a.txt", "first file") });
		assertTrue(closeDialog().indexOf("SSLHandshakeException") != -1);
		assertTrue(page.waitFor("An error occurred").indexOf("An error occurred while uploading") != -1);
		assertEquals(0, requests);
	}

	/** The plug-in's proxy service names a proxy: https goes by CONNECT, http by an absolute url. */
	@Test(timeout = 60000)
	public void uploadsThroughAProxy() throws Exception
	{
		final int proxyPort = startProxy();
		// The ProxyService stub answers from the default ProxySelector, so this selector makes it
		// name the local proxy for every url.
		System.setProperty("java.vendor", "Sun Microsystems Inc.");
		ProxySelector.setDefault(new ProxySelector() {
			public List select(URI uri) { return Arrays.asList(new Proxy[] { new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)) }); }
			public void connectFailed(URI uri, SocketAddress address, IOException e) { }
		});
		String url = serve(context);
		page(new String[] { "url=" + url }).drop(new File[] { file("a.txt", "first file") });
		assertTrue(((Page)pages.get(0)).waitFor("Received").indexOf("Received") != -1);
		// For HTTPS the proxy sees only CONNECT with the server's host and port; the tunnel then
		// carries encrypted bytes.
		assertEquals("CONNECT 127.0.0.1:" + server.getAddress().getPort() + " HTTP/1.1", proxied.get(0));

		server.stop(0);
		// Without a context the url is plain http, so the proxy gets a POST whose request line
		// carries the absolute url.
		url = serve(null);
		page(new String[] { "url=" + url }).drop(new File[] { file("b.txt", "second file") });
		assertTrue(((Page)pages.get(1)).waitFor("Received").indexOf("Received") != -1);
		assertEquals("POST " + url + " HTTP/1.1", proxied.get(1));
		assertTrue(received, received.indexOf("\r\n\r\nsecond file\r\n") != -1);
	}

	/** A stand-in proxy: CONNECT opens a tunnel, another request goes on to the host its url names. */
	public final int startProxy() throws IOException
	{
		// Port 0 lets the system pick a free port, bound to the loopback address only.
		final ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run()
			{
				try
				{
					while (true)
					{
						Socket client = proxy.accept();
						InputStream in = client.getInputStream();
						StringBuffer head = new StringBuffer();
						String first = null;
						// Reads the header one byte at a time so that no byte past the blank line
						// is taken from in before in is piped on. The loop starts with line null
						// so it runs at least once, and trim drops the CR.
						for (String line = null; line == null || line.length() > 0; )
						{
							StringBuffer sb = new StringBuffer();
							for (int c; (c = in.read()) != '\n' && c != -1; )
								sb.append((char)c);
							line = sb.toString().trim();
							first = first == null ? line : first;
							// Rebuilds the header with CRLF endings, including the final empty
							// line, so it can be forwarded whole.
							head.append(line).append("\r\n");
						}
						proxied.add(first);
						String[] request = first.split(" ");
						Socket target;
						if (request[0].equals("CONNECT"))
						{
							// From "host:port" only the port is used; the tunnel always goes to
							// 127.0.0.1.
							target = new Socket("127.0.0.1", Integer.parseInt(request[1].split(":")[1]));
							client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
						}
						else
						{
							target = new Socket("127.0.0.1", new URL(request[1]).getPort());
							// The header goes on unchanged, absolute url included.
							target.getOutputStream().write(head.toString().getBytes());
						}
						// One pipe for each direction; the loop returns at once to accept the next
						// client.
						pipe(in, target);
						pipe(target.getInputStream(), client);
					}
				}
				catch (IOException e)
				{
				}
			}
		}.start();
		return proxy.getLocalPort();
	}

	public static void pipe(final InputStream in, final Socket to)
	{
		new Thread() {
			public void run()
			{
				try
				{
					byte[] buffer = new byte[8192];
					for (int count; (count = in.read(buffer)) != -1; )
						to.getOutputStream().write(buffer, 0, count);
					// Half-closes the target, so its peer sees end of stream but can still send
					// its reply.
					to.shutdownOutput();
				}
				catch (IOException e)
				{
				}
			}
		}.start();
	}
}
