package com.sun.java.browser.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the browser Java plug-in's proxy service: asks java.net.ProxySelector which HTTP
 * proxies serve the url. A direct connection answers no proxy.
 */
public class ProxyService
{
	public static ProxyInfo[] getProxyInfo(URL url) throws IOException
	{
		List answer = new ArrayList();
		try
		{
			for (Iterator it = java.net.ProxySelector.getDefault().select(url.toURI()).iterator(); it.hasNext(); )
			{
				Proxy proxy = (Proxy)it.next();
				if (proxy.type() == Proxy.Type.HTTP)
				{
					InetSocketAddress address = (InetSocketAddress)proxy.address();
					answer.add(new ProxyInfo(address.getHostString(), address.getPort()));
				}
			}
		}
		catch (java.net.URISyntaxException e)
		{
			throw new IOException(e.toString());
		}
		return (ProxyInfo[])answer.toArray(new ProxyInfo[answer.size()]);
	}
}
