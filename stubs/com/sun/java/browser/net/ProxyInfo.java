package com.sun.java.browser.net;

/**
 * Stand-in for the browser Java plug-in's answer of one proxy: its host and port.
 */
public class ProxyInfo
{
	public String host;
	public int port;

	public ProxyInfo(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}
}
