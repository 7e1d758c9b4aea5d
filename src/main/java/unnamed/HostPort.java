package unnamed;

/**
 * Represents a host:port combination, and provides a mechanism to resolve deferred names.
 */

public  class HostPort
{
	public int port = 80;
	public String host;
	public String name;

	/**
	 * Does nothing here; subclasses override it to fill host and port on demand.
	 */
	public void resolve()
	{
	}
}
