/*
 * Uploads files over FTP and reports the result. setFileList opens a session through FtpClient,
 * logs in, switches to binary, sends each file with uploadFiles, lists the server directory into
 * an HTML table and fires the finished event. uploadFiles shares the control connection with
 * setFileList and checks the session's running flag, so a cancel or failure stops the remaining
 * files.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.SocketException;

import javax.swing.JOptionPane;

/**
 * Handles FTP uploads.
 */

public final class UploadWorker extends FileUploader
{
    /**
     * Set anew by setFileList for each session and used by uploadFiles for data connections and
     * replies.
     */
    public FtpClient ftpClient;

	/**
	 * Runs a whole FTP session: connect, login, binary type, upload, list, quit. The finished event
	 * fires even when an IOException ends the session early, and then it carries no listing.
	 */
	public final void setFileList(java.util.List fileList)
	{
		timer.start();
		UploadEvent event = new UploadEvent(this);
		try
		{
			ftpClient = new FtpClient(uploadUrl);
			ftpClient.ftpMode = ftpMode;
            ftpClient.connect();
            ftpClient.sendLogin();
            if (!ftpClient.isLoggedIn())
            {
                throw new IOException("Login Failed");
            }
            ftpClient.setTransferType("I");
            if (!ftpClient.isReplyOk())
            {
                JOptionPane.showMessageDialog(parentComponent, ftpClient.lastReply);
            }
			OutputStream out = ftpClient.controlOutput;
			uploadFiles(fileList.toArray(), out);

			java.util.List entries = ftpClient.listDirectory("");
			if (entries !=null)
			{

				// The HTML listing is passed back in event.response. Names come from the server,
				// so they are escaped before insertion.
				StringBuffer sb = new StringBuffer();
				sb.append("<html><head><title>File Upload Handler</title>");
				if (styleSheet!=null)
				{
					sb.append("<link rel='stylesheet' type='text/css' href='"+styleSheet+"'>");
				}
				sb.append("</head><body>");
				sb.append("<table border=1 width='99%'>");
				sb.append("<tr><td colspan='2' class='th'>Directory listing</td></tr>");
				sb.append("<tr><td class='th2'><nobr>File Name</nobr></td>");
				sb.append("<td class='th2'><nobr>File size</nobr></td></tr>");

				int index = 0;
				Object date=null;
				for ( java.util.Iterator iterator=entries.iterator(); iterator.hasNext(); )
				{
					ListEntry listEntry = (ListEntry)iterator.next();
					// Rows alternate by index: the first entry gets class t1, the second t2, and
					// so on.
					String cssClass = (index++ % 2 == 0) ? "<tr class='t1'><td>" : "<tr class='t2'><td>";
					sb.append(cssClass+escapeHtml(listEntry.name)+"</td>");
					sb.append("<td>"+listEntry.info.size+"</td></tr>");
				}
				sb.append("</table></html>");
				event.response = sb.toString();
			}
			// quit is sent on the control stream before both control streams are closed.
			writeLine(out, "quit");
			out.close();
			ftpClient.controlInput.close();
		}
		catch (IOException ioe)
		{
			JOptionPane.showMessageDialog(parentComponent, ioe.getMessage());
		}
		// finished is set only after fireUploadFinished returns.
		this.fireUploadFinished(event);
		this.finished = true;
    }

    /**
     * Returns null for null. Example: a<b&c becomes a&lt;b&amp;c.
     */
    private static String escapeHtml(String text)
    {
    	if (text == null)
    		return null;
    	StringBuffer sb = new StringBuffer(text.length());
    	for (int i = 0; i < text.length(); ++i)
    	{
    		char c = text.charAt(i);
    		switch (c)
    		{
    			case '&': sb.append("&amp;"); break;
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&#39;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

    public final void uploadFiles(Object files[], OutputStream ctrlOutput)
    {
    	PrintWriter ctrlWriter = new PrintWriter(ctrlOutput);
		// Each file is checked against session.running first, so clearing it stops the loop before
		// the next file.
		for (int i=0; i!=files.length; ++i)
		{
			if (!session.running)
				return;

			try
			{
				File theFile = (File)files[i];
				// Directories get no STOR; they go to writeFileContents with the control stream.
				if (theFile.isDirectory())
				{
					writeFileContents(theFile, ctrlOutput);
					continue;
				}
				DataConnection dataConnection = ftpClient.openDataConnection();
				if (dataConnection!=null)
				{
					session.fileStarted(theFile, "");
					String serverFileName = theFile.getName();
					// STOR goes out on the control connection only after the data connection is
					// open, with the bare file name, so the file lands in the server's current
					// directory.
					ctrlWriter.write("STOR "+serverFileName);
					ctrlWriter.write("\r\n");
					ctrlWriter.flush();
					if (ftpClient.isTransferReady())
					{
						OutputStream out = dataConnection.getOutputStream();
						writeFileContents(theFile, out);
						// Closing the data stream marks the end of the file, after which the
						// server should answer 226 for a completed transfer.
						out.close();
						if (ftpClient.expectReply("226"))
							continue;
					}
				}
				// Reached when no data connection opens, the server is not ready or the reply is
				// not 226: the session stops and the last reply is shown.
				session.running=false;
				JOptionPane.showMessageDialog(parentComponent, ftpClient.lastReply,"Upload Failed",JOptionPane.ERROR_MESSAGE);
				return;
			}
			catch (SocketException se)
			{
				// Socket and other I/O errors are reported, and the loop goes on to the next file.
				showInterrupted(se);
			}
			catch (IOException ioe)
			{
				showError(ioe);
			}
		}
    }
}
