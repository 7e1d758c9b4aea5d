/*
 * Asks the browser plugin's proxy service which proxy applies to the URL in name, and stores the
 * host and port of the first answer. With no answer, or on any exception, host and port keep their
 * earlier values.
 */
package unnamed;

import com.sun.java.browser.net.ProxyInfo;
import com.sun.java.browser.net.ProxyService;

import java.net.URL;

public final class PluginProxyLookup extends HostPort
{
    public final void resolve() {
        try {
            final ProxyInfo[] proxyInfo;
            if ((proxyInfo = ProxyService.getProxyInfo(new URL(this.name))) != null && proxyInfo.length > 0) {
                this.host = proxyInfo[0].getHost();
                this.port = proxyInfo[0].getPort();
            }
        }
        catch (Exception ex) {}
    }
}
