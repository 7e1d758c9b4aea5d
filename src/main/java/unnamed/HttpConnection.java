package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * A minimal HTTP/1.1 client over a raw socket. Set proxy and authorization fields before calling
 * connect, then sendPostRequest, finishRequest, readHeaders and readBody in that order.
 */
public class HttpConnection {

    public Socket socket;
    public URL url;

    public String proxyHost = null;
    public int proxyPort;
    public String authorization;

    public boolean continueReading = false;
    public int bytesRead = 0;
    public StringBuffer responseBody = new StringBuffer();
    public String transferEncoding = "";
    public static final byte[] CRLF = { 0x0D, 0x0A };
    public InputStream input;
    public OutputStream out;
    public int contentLength;
    public BufferedReader reader;
    public String statusCode;

    public HttpConnection(String href) throws MalformedURLException {
        url = new URL(href);
    }

    public void connect() throws IOException, UnknownHostException
    {
        // Attempt to create a socket connection.
        socket = new Socket();
        // With a proxy, the socket goes to the proxy. Otherwise it goes to the URL host, on port
        // 80 when the URL gives no port.
        if (proxyHost != null)
            socket.connect (new InetSocketAddress (proxyHost, proxyPort));
        else
            socket.connect (new InetSocketAddress (url.getHost(), url.getPort() < 0 ? 80 : url.getPort()));

        input = socket.getInputStream();
        out = socket.getOutputStream();
    }

    public final void writeLine(String line) throws IOException {
        out.write(line.getBytes());
        out.write(CRLF);
    }

    public final void sendPostRequest() throws IOException {
        String postLine = null;

        // A proxy needs the absolute URL in the request line. A direct request carries only the
        // path and query.
        if (proxyHost != null)
            postLine = new StringBuffer()
                .append("POST ")
                .append(url)
                .toString();
        else {
            postLine = new StringBuffer()
                .append("POST ")
                .append(url.getPath())
                .toString();

            if (url.getQuery() != null)
                postLine = new StringBuffer()
                    .append(postLine)
                    .append("?")
                    .append(url.getQuery())
                    .toString();
        }

        // For example "POST /upload?id=7 HTTP/1.1".
        postLine = new StringBuffer()
            .append(postLine)
            .append(" HTTP/1.1")
            .toString();
        writeLine(postLine);

        writeLine(new StringBuffer()
            .append("Host: ")
            .append(url.getHost())
            .toString());

        // The value is written as given, so it must already be Base64-encoded.
        if (authorization != null)
            writeLine(new StringBuffer()
                .append("Authorization: Basic ")
                .append(authorization)
                .toString());

        // Asks the server to close the connection after the response, so the stream ends with the
        // body.
        writeLine("Connection: close");
    }

    /**
     * The bare CRLF ends the request headers. Reads then time out after 30 s. Headers are parsed
     * here only if bytes have already arrived; otherwise the caller must call readHeaders.
     */
    public final void finishRequest() throws IOException {
        out.write(CRLF);
        socket.setSoTimeout (30000);            
        if (input.available() != 0)
            readHeaders();
    }

    /**
     * Returns the trimmed header lines joined with "\n", or null on an I/O error or a
     * Transfer-Encoding other than chunked. The status code is the second space-separated token of
     * any line containing "HTTP".
     */
    public final String readHeaders() {
        String line = "";
        String temp = "";
        try {
            // One reader serves every call, so what it has buffered is not lost.
            if (reader == null)
                reader = new BufferedReader (new InputStreamReader (input, "UTF-8"));

            while (true) {
                while ((temp = reader.readLine()) != null) {
                    String str = temp.trim();
                    line = new StringBuffer().append(line).append(str).append("\n").toString();

                    if (str.startsWith("Transfer-Encoding")) {
                        transferEncoding = str.split(":")[1].trim();
                        if (!transferEncoding.endsWith("chunked"))
                            return null;
                    }
                    else if (str.startsWith("Content-Type")) {
                        str.split(":")[1].trim();
                    }

                    if (str.indexOf("HTTP") != -1)
                        statusCode = str.split(" ")[1];

                    // A blank line ends the headers.
                    if (str.length() == 0)
                        return line;
                };

                // Clear the "Continue-Reading" flag and keep reading.
                if (continueReading)
                    continueReading = false;
                else
                    return line;
            }
        } catch (IOException exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Needs readHeaders to have run first, because it reads from the same reader. A 100 status is
     * interim, so the real headers are read before the body. Returns null when a read fails.
     */
    public final Object readBody() {
        String body = "";

        if (statusCode != null && statusCode.equals ("100"))
            readHeaders();

        char [] buffer = new char [1024];

        try {
            while ((body = reader.readLine()) != null) {
                // This counts the characters of each line without its terminator, and it is
                // compared with contentLength below.
                bytesRead += body.length();

                if (transferEncoding.equals("chunked") && !body.equals("")) {
                    // In chunked mode each non-empty line is a hex chunk size, and size 0 marks
                    // the last chunk.
                    int chunkSize = Integer.parseInt(body.trim(), 16);

                    // Check to see if we've reached the EOF.
                    if (chunkSize == 0)
                        break;

                    // Read in the chunk from the input stream.
                    int totalChunkSize = 0;
                    int len = 0;
                    // The size is in bytes and a char takes up to 3 of them in UTF-8, so each pass
                    // takes at most 1024 chars and a third of the bytes left (at least 1 char).
                    while (totalChunkSize < chunkSize && (len = reader.read(buffer, 0, Math.min(buffer.length, Math.max(1, (chunkSize - totalChunkSize) / 3)))) != -1) {
                        String bodyPart = new String(buffer, 0, len);
                        totalChunkSize += bodyPart.getBytes("UTF-8").length;
                        responseBody.append(bodyPart);
                    }
                }
                else {
                    // Lines are appended without their line breaks.
                    responseBody.append(body);
                    // Determine if we've finished reading the body.
                    if (bytesRead == contentLength && bytesRead != 0)
                            break;
                }
            }
        }
        catch (IOException exc) {
            // A body cut off by a failed read is no answer.
            exc.printStackTrace();
            return null;
        }

        if (responseBody.length() != 0)
            body = responseBody.toString();
        else
            body = "The document contained no data";

        return body;
    }
}
