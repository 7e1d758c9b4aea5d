/*
 * Sends files as one multipart/form-data POST over HTTP or HTTPS. setFileList drives the upload.
 * First, collectParts walks the files depth-first and stores each file's part header in
 * partHeaders, so the request's Content-Length can be computed before anything is sent. Then the
 * connection is opened and the request headers are written. writeFiles then walks the same files
 * in the same order, writing each stored header, the file body and the line breaks, while
 * partIndex steps through partHeaders. The closing boundary follows, and the reply body is passed
 * to listeners in an UploadEvent.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public final class HttpUploader extends FileUploader
{
    /**
     * Created fresh in setFileList; its out stream carries the request body once the request
     * headers are finished.
     */
    public HttpConnection connection;
    /**
     * Next userfile index. It is shared across the recursive collectParts calls and ends at the
     * number of files collected.
     */
    public int fileIndex;
    /**
     * Raw list of byte[] headers, one per file in traversal order. writeFiles reads it by
     * partIndex, so both walks must visit the same files in the same order.
     */
    public List partHeaders;
    /**
     * Position of the next header to write. It advances only after a file's part is complete.
     */
    public int partIndex;
    
    public HttpUploader() {
        this.fileIndex = 0;
        this.partHeaders = new ArrayList();
        this.partIndex = 0;
    }
    
    /** Builds the multipart header of every file up front so the request length is known. */
    public final void collectParts(Object[] array) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; array != null && i < array.length; ++i) {
                final File file;
                // Directories are flattened recursively, and one that can't be read lists as
                // null. fileIndex keeps numbering across that recursion, so the parts are
                // userfile[0], userfile[1] and so on.
                if (!(file = (File)array[i]).isDirectory()) {
                    String fileName;
                    // fullPath selects the full path, less the configured prefixes. Otherwise only
                    // the bare file name is sent.
                    if (this.fullPath) {
                        fileName = file.getAbsolutePath();
                        if (this.pathPrefix != null && fileName.startsWith(this.pathPrefix)) {
                            fileName = fileName.substring(this.pathPrefix.length());
                        }
                        if (this.unixSeparators) {
                            fileName = fileName.replace('\\', '/');
                        }
                        if (this.basePath != null && fileName.startsWith(this.basePath)) {
                            fileName = fileName.substring(this.basePath.length());
                        }
                    }
                    else {
                        fileName = file.getName();
                    }
                    // With urlEncodeNames set, names are URL-encoded as UTF-8, e.g. "my file.txt"
                    // becomes "my+file.txt".
                    if (super.urlEncodeNames) {
                        fileName = URLEncoder.encode(fileName, "UTF-8");
                    }
                    // Bytes come from the platform default charset. For fileIndex 2 and a bare
                    // name a.txt this is name="userfile[2]"; filename="a.txt".
                    final byte[] bytes = new StringBuffer().append("name=\"userfile[").append(this.fileIndex).append("]\"; ").append("filename=\"").append(fileName).append("\"").toString().getBytes();
                    out.write(new StringBuffer().append("--").append(super.boundary).toString().getBytes());
                    out.write(CRLF);
                    out.write("Content-Disposition: form-data; ".getBytes());
                    out.write(bytes);
                    out.write(CRLF);
                    out.write("Content-Type: ".getBytes());
                    String mimeType;
                    // The type is looked up from the bare name even when the full path is sent. A
                    // name with no known type falls back to application/octet-stream.
                    if ((mimeType = super.mimeTypes.getContentTypeFor(file.getName())) != null) {
                        out.write(mimeType.getBytes());
                    }
                    else {
                        out.write("application/octet-stream".getBytes());
                    }
                    out.write(CRLF);
                    // The stored header ends with this line and its line break. The blank line
                    // that ends the part's headers is written by writeFiles, not stored here.
                    out.write(new StringBuffer().append("Content-Length: ").append(file.length()).toString().getBytes());
                    out.write(CRLF);
                    this.partHeaders.add(out.toByteArray());
                    // Clears the buffer so the next file's header starts empty.
                    out.reset();
                    ++this.fileIndex;
                }
                else {
                    this.collectParts(file.listFiles());
                }
            }
            // Nested calls set this too, but the outermost call writes last, leaving the total
            // number of files.
            super.session.fileCount = this.fileIndex;
        }
        catch (IOException ex) {}
    }
    
    /** Size of all part headers with their line breaks, plus the closing boundary. */
    public final int getContentLength() {
        int length = 0;
        for (int i = 0; i < this.partHeaders.size(); ++i) {
            // Each part adds 4 bytes beyond its header: the CRLF written after the header and the
            // CRLF written after the file body, both in writeFiles.
            length += ((byte[])this.partHeaders.get(i)).length + 4;
        }
        // Example: with boundary XYZ the closing line --XYZ-- is 7 bytes plus 2 for its line
        // break. One 150-byte header then gives 154 + 9 = 163.
        return length + (new StringBuffer().append("--").append(super.boundary).append("--").toString().getBytes().length + 2);
    }
    
    public final void setFileList(final List list) {
        final UploadEvent uploadEvent = new UploadEvent(this);
        // A total of zero bytes skips the request and shows a message instead; finishUpload still
        // runs in both cases.
        if (super.session.totalBytes != 0L) {
            super.timer.start();
            // Must run before getContentLength, which sums the headers this stores.
            this.collectParts(list.toArray());
            try {
                this.connection = (super.uploadUrl.startsWith("https") ? new SecureConnection(super.uploadUrl) : new HttpConnection(super.uploadUrl));
                try {
                    HostPort proxyDetector;
                    // The proxy helper is chosen from the JVM vendor string and loaded by name.
                    // Any failure is printed, and the connection goes on without proxy settings.
                    if (System.getProperty("java.vendor").indexOf("Sun Micro") != -1) {
                        proxyDetector = (HostPort)Class.forName("unnamed.PluginProxyLookup").newInstance();
                    }
                    else {
                        proxyDetector = (HostPort)Class.forName("unnamed.ProxyLookup").newInstance();
                    }
                    proxyDetector.name = super.uploadUrl;
                    proxyDetector.resolve();
                    this.connection.proxyHost = proxyDetector.host;
                    this.connection.proxyPort = proxyDetector.port;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (super.authorization != null) {
                    this.connection.authorization = super.authorization;
                }
                // The order matters: connect, request line, headers, then finishRequest, and only
                // then body bytes to out.
                this.connection.connect();
                this.connection.sendPostRequest();
                this.connection.writeLine(new StringBuffer().append("Content-Type: multipart/form-data; boundary=").append(super.boundary).toString());
                // This must equal the bytes written below: the form text's bytes plus 2, the file
                // contents, the part headers and the closing boundary.
                final long contentLength = super.session.totalBytes + this.getContentLength() + this.formBuffer.toString().getBytes().length + 2L;
                // Example: 1000 file bytes, the 163 bytes above and 50 bytes of form text give
                // 1000 + 163 + 50 + 2 = 1215.
                this.connection.writeLine(new StringBuffer().append("Content-Length: ").append(Long.toString(contentLength)).toString());
                if (super.extraHeader != null) {
                    this.connection.writeLine(super.extraHeader);
                }
                this.connection.finishRequest();
                final OutputStream out = this.connection.out;
                this.writeLine(out, this.formBuffer.toString());
                this.writeFiles(list.toArray(), out);
                this.writeLine(out, new StringBuffer().append("--").append(super.boundary).append("--").toString());
                out.flush();
                // Headers are read before the body, and the body becomes the event's response
                // text. finished is set only when every step above succeeded.
                this.connection.readHeaders();
                uploadEvent.response = (String)this.connection.readBody();
                super.finished = true;
            }
            catch (IOException ex) {
                // A null response tells listeners the upload failed.
                uploadEvent.response = null;
                this.showError(ex);
            }
            // A user abort suppresses the finished event, while finishUpload below runs in every
            // case.
            if (!super.session.userAborted) {
                this.fireUploadFinished(uploadEvent);
            }
        }
        else {
            JOptionPane.showMessageDialog(super.parentComponent, "The files or folders you have chosen cannot be uploaded");
        }
        this.finishUpload();
    }
    
    public final void writeFiles(final Object[] array, final OutputStream outputStream) {
        // Stops between entries once session.running goes false, either from the progress dialog
        // or from a socket error below.
        for (int i = 0; array != null && i < array.length && super.session.running; ++i) {
            try {
                final File file;
                if (!(file = (File)array[i]).isDirectory()) {
                    super.session.fileStarted(file, "");
                    // Headers are taken in the same depth-first order collectParts stored them, so
                    // partIndex lines up with this file.
                    outputStream.write((byte[])this.partHeaders.get(this.partIndex));
                    outputStream.write(CRLF);
                }
                else {
                    this.writeFiles(file.listFiles(), outputStream);
                }
                this.writeFileContents(file, outputStream);
                if (!file.isDirectory()) {
                    outputStream.write(CRLF);
                    // Counts the header plus its 4 line-break bytes, and moves partIndex on to the
                    // next file's header.
                    super.bytesSent += ((byte[])this.partHeaders.get(this.partIndex++)).length + 4;
                }
            }
            catch (SocketException ex) {
                this.showInterrupted(ex);
                super.session.running = false;
            }
            catch (IOException ex) {
                this.showError(ex);
            }
        }
    }
}
