package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The control connection of an FTP session, for an url such as
 * ftp://user:password@host:port/folder/ (anonymous without a user, port 21 without a port).
 */
public final class FtpClient
{
	public URL url;
	public Socket socket;
	public OutputStream controlOutput;
	public InputStream controlInput;
	public BufferedReader reader;
	// 1 opens data connections in active mode (PORT), 0 in passive mode (PASV)
	public int ftpMode = 0;
	public String lastReply;
	public boolean loggedIn = false;

	public FtpClient(String address) throws MalformedURLException
	{
		url = new URL(address);
	}

	/**
	 * Opens the control connection and reads the greeting.
	 */
	public final void connect() throws IOException
	{
		socket = new Socket(url.getHost(), url.getPort() < 0 ? 21 : url.getPort());
		controlOutput = socket.getOutputStream();
		controlInput = socket.getInputStream();
		reader = new BufferedReader(new InputStreamReader(controlInput));
		readReply();
	}

	/**
	 * Sends USER and PASS. Once logged in, SYST picks the listing style and CWD enters the url's
	 * folder when it names one.
	 */
	public final void sendLogin() throws IOException
	{
		String user = "anonymous", password = "anonymous@";
		if (url.getUserInfo() != null)
		{
			int colon = url.getUserInfo().indexOf(':');
			user = colon == -1 ? url.getUserInfo() : url.getUserInfo().substring(0, colon);
			password = colon == -1 ? "" : url.getUserInfo().substring(colon + 1);
		}
		sendCommand("USER " + user);
		if (lastReply.startsWith("331"))
			sendCommand("PASS " + password);
		loggedIn = lastReply.startsWith("230");
		if (!loggedIn)
			return;
		sendCommand("SYST");
		ListEntry.setSystemType(lastReply);
		if (url.getPath().length() > 1)
			sendCommand("CWD " + url.getPath().substring(1));
	}

	public final boolean isLoggedIn()
	{
		return loggedIn;
	}

	public final void setTransferType(String type) throws IOException
	{
		sendCommand("TYPE " + type);
	}

	public final boolean isReplyOk()
	{
		return lastReply.startsWith("2");
	}

	/**
	 * Returns null when the server refuses PASV or PORT.
	 */
	public final DataConnection openDataConnection() throws IOException
	{
		if (ftpMode == 1)
		{
			// The server connects back to this address and port.
			InetAddress address = socket.getLocalAddress();
			ServerSocket serverSocket = new ServerSocket(0, 1, address);
			int port = serverSocket.getLocalPort();
			sendCommand("PORT " + address.getHostAddress().replace('.', ',') + "," + (port >> 8) + "," + (port & 0xff));
			if (!isReplyOk())
			{
				serverSocket.close();
				return null;
			}
			return new DataConnection(null, serverSocket);
		}
		// A reply such as "227 Entering Passive Mode (127,0,0,1,195,80)" gives the address and port.
		sendCommand("PASV");
		if (!lastReply.startsWith("227"))
			return null;
		String[] parts = lastReply.substring(lastReply.indexOf('(') + 1, lastReply.indexOf(')')).split(",");
		String host = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
		int port = Integer.parseInt(parts[4]) * 256 + Integer.parseInt(parts[5]);
		return new DataConnection(new Socket(host, port), null);
	}

	/**
	 * Reads the reply to STOR or LIST: 125 and 150 mean the data may flow.
	 */
	public final boolean isTransferReady() throws IOException
	{
		readReply();
		return lastReply.startsWith("125") || lastReply.startsWith("150");
	}

	public final boolean expectReply(String code) throws IOException
	{
		readReply();
		return lastReply.startsWith(code);
	}

	/**
	 * LIST over a data connection, each line through ListEntry.parse. Returns null on failure.
	 */
	public final List listDirectory(String path) throws IOException
	{
		DataConnection dataConnection = openDataConnection();
		if (dataConnection == null)
			return null;
		controlOutput.write((("LIST " + path).trim() + "\r\n").getBytes());
		if (!isTransferReady())
			return null;
		BufferedReader in = new BufferedReader(new InputStreamReader(dataConnection.getInputStream()));
		List entries = new ArrayList();
		String line;
		while ((line = in.readLine()) != null)
		{
			ListEntry entry = ListEntry.parse(line);
			if (entry != null)
				entries.add(entry);
		}
		in.close();
		readReply();
		return isReplyOk() ? entries : null;
	}

	public final void sendCommand(String command) throws IOException
	{
		controlOutput.write((command + "\r\n").getBytes());
		readReply();
	}

	/**
	 * A multi-line reply ("211-" ...) is read to its last line ("211 ..."), kept in lastReply.
	 */
	public final void readReply() throws IOException
	{
		String line = reader.readLine();
		if (line != null && line.length() > 3 && line.charAt(3) == '-')
		{
			String last = line.substring(0, 3) + " ";
			while (line != null && !line.startsWith(last))
				line = reader.readLine();
		}
		if (line == null)
			throw new IOException("Connection closed by the FTP server");
		lastReply = line;
	}
}
