/*
 * Tracks one file upload: it writes multipart form data to an output stream, counts each byte it
 * writes in bytesSent, and lets a Swing timer pass that count to the current ProgressDialog2 once
 * a second. writeLine and writeFileContents both add to bytesSent, so the dialog sees header and
 * file bytes alike. When a tick finds the upload finished or the dialog rejects the progress,
 * finishUpload stops the timer, hides the dialog and, on a user abort, notifies each registered
 * UploadDropTarget.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class FileUploader {
	
    /**
     * Replaced by a copy rather than changed in place when a listener is added; a null value is
     * handled by addListener and both fire methods.
     */
    public Vector listeners = new Vector();
    
    public ProgressDialog2 session;
    public boolean finished = false;
    public String styleSheet, directoryPath, pathPrefix, extraHeader;
    /**
     * Running total of header and file bytes written, which each timer tick hands to the dialog.
     */
    public long bytesSent = 0;
    public String uploadUrl = "", basePath, boundary, authorization;
    public static final byte[] CRLF = { 0x0D, 0x0A };
    public FileNameMap mimeTypes;
    
    // Progress UI.
    public Timer timer = new Timer (1000, new ActionListener() {
        public final void actionPerformed (ActionEvent evt) {
        	// Either the finished flag set from outside or a false result from updateProgress ends
        	// the upload.
        	if (finished || !session.updateProgress (bytesSent))
        		finishUpload();
        }
    });
    
    public StringBuffer formBuffer = new StringBuffer();
	
    public JComponent parentComponent = null;
    public int ftpMode = 0;
    public boolean urlEncodeNames, fullPath = true, unixSeparators = false;
    
    public FileUploader() {
    	boundary = "---------------------------236946332215246208634955RD39";
    	mimeTypes = URLConnection.getFileNameMap();
    }
    
    public final void addListener(UploadDropTarget listener) {
        // Works on a copy so the field only ever points at a complete vector; a null field starts
        // a new two-slot vector, and a duplicate leaves the field untouched.
        Vector target;
        if (listeners == null)
            target = new Vector(2);
        else
            target = (Vector) listeners.clone();
        
        if (!target.contains(listener)) {
            target.addElement(listener);
            listeners = target;
        }
    }

    // Finish the upload.
    public final void finishUpload() {
    	// Stopping the timer first keeps further ticks from calling finishUpload again.
    	timer.stop();
        session.setDialogVisible(false);
        finished = false;
        // Only a user abort sends an event from here; a normal end sends none.
        if (session.userAborted) {
        	UploadEvent evt = new UploadEvent (this);
        	fireUploadCancelled(evt);
        }
    }
    
    // The upload has finished.
    public final void fireUploadFinished(UploadEvent evt) {
        if (listeners != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++)
                ((UploadDropTarget)listeners.elementAt(i)).onUploadFinished(evt);
        }
    }
    
    // The upload was cancelled.
    public final void fireUploadCancelled(UploadEvent evt) {
        if (listeners != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++)
            	((UploadDropTarget)listeners.elementAt(i)).showUploadResult(evt);
        }
    }
    
    // Write a line to the stream.
    public final void writeLine (OutputStream out, String line) throws UnsupportedEncodingException, IOException  {
    	out.write (line.getBytes());
    	out.write (CRLF);
    	// Counts the encoded line plus the two CRLF bytes, so "abc" adds 5; getBytes uses the
    	// platform default charset, matching what was written.
    	bytesSent += line.getBytes().length + 2;
    }
    
    public void setFileList(List fileList) {
    	
    }

    // Write the file content to the output stream.
    public final void writeFileContents (File file, OutputStream out) throws IOException {
        // Don't try to upload a directory.
        if (file.isDirectory())
        	return;
        
        FileInputStream fis = new FileInputStream (file);
        
        byte [] buf = new byte[512];
        int count = 0;
        
        while (true) {
            // Read some data from the file.
            count = fis.read (buf, 0, 512);
            
            // Checked after each read and before writing, so a stopped session closes the file,
            // resets the cursor and drops the chunk just read.
            if (!session.running) {
                fis.close();
                if (parentComponent != null)
                    parentComponent.setCursor (null);
                return;
            }
            
            if (count == -1)
                break;

            // Write the data we just read to the output stream.
            out.write (buf, 0, count);
            bytesSent += count;
            
            // Check to see if we've reached the end of the data.
            if (count < 512)
                break;
        }
        
        fis.close();
    }
    
    // Show an error dialog.
    public final void showError (Exception e) {
        JOptionPane.showMessageDialog(parentComponent, e.toString(),
            "An Error Was Encountered", JOptionPane.ERROR_MESSAGE);
        return;
    }
    
    public final void showInterrupted (Exception e) {
    	JOptionPane.showMessageDialog(parentComponent, e.toString(),
            "File Upload Interrupted", JOptionPane.ERROR_MESSAGE);
    }
    
    // Initialize an upload.
    public final void setSession (ProgressDialog2 session) {
    	
    	// Hand the previous session's listener to the new session.
    	if (this.session != null)
    		session.setListener (this.session.listener);
        
        // The timer and writeFileContents both read this field, so it must be set before either
        // runs.
        this.session = session;
    }
    
    public final void writeFormHeader (File file) {
    	// Opens a form-data part named userfile_parent whose value is the file's directory; the
    	// two CRLFs make the blank line between part headers and value.
    	formBuffer.append ("--" + boundary + new String (CRLF));
        formBuffer.append ("Content-Disposition: form-data; name=\"userfile_parent\"");
        formBuffer.append (new String (CRLF));
        formBuffer.append (new String (CRLF));
        
        // A file with a parent gives the parent's absolute path, otherwise its own; /home/u/a.txt
        // gives /home/u.
        directoryPath = file.getParent() != null ?
            file.getParentFile().getAbsolutePath() : file.getAbsolutePath();
        
        // Windows file path hack.
        if (unixSeparators)
            directoryPath = directoryPath.replace ('\\', '/');
        formBuffer.append (directoryPath);
        
        // The slash is added after the path went into the buffer, so the form value stays /home/u
        // while directoryPath becomes /home/u/.
        if (!directoryPath.endsWith ("/"))
            directoryPath += "/";
    }
}
