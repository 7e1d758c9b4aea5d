package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An FTP data connection: a socket to the server (passive mode), or a server socket that the
 * server connects to (active mode).
 */
public final class DataConnection
{
	public Socket socket;
	public ServerSocket serverSocket;

	public DataConnection(Socket socket, ServerSocket serverSocket)
	{
		this.socket = socket;
		this.serverSocket = serverSocket;
	}

	/**
	 * In active mode the server's connection is accepted on first use.
	 */
	public final Socket getSocket() throws IOException
	{
		if (socket == null)
		{
			socket = serverSocket.accept();
			serverSocket.close();
		}
		return socket;
	}

	public final OutputStream getOutputStream() throws IOException
	{
		return getSocket().getOutputStream();
	}

	public final InputStream getInputStream() throws IOException
	{
		return getSocket().getInputStream();
	}
}
