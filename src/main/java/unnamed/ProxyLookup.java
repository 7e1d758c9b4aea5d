/*
 * Fetches proxy settings as one host:port line from a remote service.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up an HTTP proxy host and port from a remote service.
 */

public final class ProxyLookup extends HostPort
{
	public final void resolve()
	{
		try
		{
			URL url = new URL("http://www.upload-vendor.example/proxy.php");
			HttpURLConnection connection  = (HttpURLConnection) url.openConnection();
			BufferedReader dis = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String hostPort = dis.readLine();
			// Example: a line proxy:8080 sets host proxy and port 8080; a line without a colon, or
			// any exception, leaves host and port as they were.
			if (hostPort.indexOf(":") !=-1)
			{
				String split[]=hostPort.split(":");
				host = split[0];
				port = Integer.parseInt(split[1]);
			}
		}
		catch (Exception e)
		{
		}
	}
}
