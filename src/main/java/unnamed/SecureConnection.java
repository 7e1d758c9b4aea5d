/*
 * Opens a TLS connection for an inherited HTTP connection, either straight to the server or
 * through an HTTP proxy tunnel. The inherited socket, input and out streams are left pointing at
 * the encrypted channel.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class SecureConnection extends HttpConnection
{
	public SSLContext sslContext = null;

	public SecureConnection(String address) throws MalformedURLException
	{
		super(address);
		try
		{
			// Created in the constructor so each connect call reuses one context; a failure
			// becomes a RuntimeException.
			sslContext = SSLContext.getInstance("SSL");
			// default trust managers: server certificates are verified
			sslContext.init(null, null, null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new RuntimeException(ex.toString());
		}
	}

	public final void connect() throws IOException, UnknownHostException
	{
		// URL.getPort returns -1 when the address names no port, so 443 is used.
		int port = url.getPort() < 0 ? 443 : url.getPort();

		String host = url.getHost();
		if (proxyHost==null)
		{
			socket = sslContext.getSocketFactory().createSocket(host, port);
			// The certificate must also name the host.
			SSLParameters params = ((SSLSocket)socket).getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			((SSLSocket)socket).setSSLParameters(params);
			((SSLSocket)socket).startHandshake();
			input = socket.getInputStream();
			out = socket.getOutputStream();
		}
		else
		{
			Socket ctpSocket = new Socket(proxyHost, proxyPort);
			SSLSocketFactory factory = sslContext.getSocketFactory();
			input = ctpSocket.getInputStream();
			out = ctpSocket.getOutputStream();

			// The CONNECT request asks the proxy to relay bytes to host:port; one response line is
			// read before TLS starts over the same socket.
			String tunnelStub = "CONNECT "+host+":"+port+" HTTP/1.1";
			out.write(tunnelStub.getBytes());
			out.write("\r\n\r\n".getBytes());

			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			String responseLine = in.readLine();
			// true lets closing the TLS socket also close the proxy socket; the streams are then
			// replaced so later writes are encrypted.
			socket = factory.createSocket(ctpSocket, host, port, true);
			SSLParameters params = ((SSLSocket)socket).getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			((SSLSocket)socket).setSSLParameters(params);
			((SSLSocket)socket).startHandshake();
			out = socket.getOutputStream();
			input = socket.getInputStream();
		}
	}
}
