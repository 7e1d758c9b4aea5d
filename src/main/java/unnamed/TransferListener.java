package unnamed;

import java.io.File;

/**
 * Defines method called during a file transfer operations.
 */

public  interface TransferListener
{
	/**
	 * Called as each file's transfer begins.
	 */
	void fileStarted(File f, String status);
	/**
	 * ProgressDialog treats this value as the total size of the transfer.
	 */
	void setTotalBytes(long total);
}
