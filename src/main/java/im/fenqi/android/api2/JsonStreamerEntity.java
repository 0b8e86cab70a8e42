/*
 * Streams a JSON body from an InputStream, optionally gzip-compressed while writing. To declare an
 * exact length for the compressed form, the constructor first compresses a FileInputStream into
 * CountingGzipStream just to count the output and rewinds it; writeTo then reads and compresses it
 * a second time for real. Input that is not a FileInputStream cannot be rewound this way, so with
 * gzip on its length is reported as -1.
 */
package im.fenqi.android.api2;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import im.fenqi.android.utils.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class JsonStreamerEntity implements HttpEntity {
    private static final Header contentTypeHeader = new	BasicHeader("Content-Type", "application/json");
    private static final Header contentEncodingHeader = new	BasicHeader("Content-Encoding", "gzip");

    /**
     * Used by the counting pass and then by writeTo; the constructor finishes counting before any
     * write can start.
     */
    private final byte[] buffer = new byte[4096];
    private final Header encodingHeader;

    private InputStream input;
    /**
     * The caller's uncompressed size, used as the length only when gzip is off.
     */
    private final long contentLength;
    /**
     * Null when gzip is off; otherwise its count becomes the reported length.
     */
    private CountingGzipStream counter;

    public JsonStreamerEntity(InputStream in, long contentLength, boolean useGZipCompression) {
        input = in;

        encodingHeader = useGZipCompression ? contentEncodingHeader : null;

        this.contentLength = contentLength;

        if (useGZipCompression) {
            // Calculate exact length of gzip output stream
            counter = new CountingGzipStream();
            // Calculate rewinds through the file channel, so it needs a FileInputStream; any other
            // stream passes null, which Calculate turns into a count of -1.
            FileInputStream fin = (in instanceof FileInputStream) ? (FileInputStream)in : null;
            counter.Calculate(fin, buffer, 4096);

            LogUtils.d("JsonStreamerEntity", "JsonStreamerEntity length:"
                    + contentLength + "  gzip:" + counter.getCount());
        }
    }

    @Override
    public void consumeContent() {
        // nothing
    }

    @Override
    public InputStream getContent() {
        return null;
    }

    @Override
    public Header getContentEncoding() {
        return encodingHeader;
    }

    @Override
    public long getContentLength() {
        // E.g. a 20,000-byte file that compresses to 3,100 bytes reports 3,100 with gzip on and
        // 20,000 with it off; -1 stands for an unknown length.
        return (counter != null) ? counter.getCount() : contentLength;
    }

    @Override
    public Header getContentType() {
        return contentTypeHeader;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override // not efficient when gzip, require counting and pushing data twice.
    public void writeTo(OutputStream out) throws IOException {
        long now = System.currentTimeMillis();

        if (encodingHeader != null) {
            // Wrapping out makes every byte below compressed; the 4096 buffer size matches the one
            // passed to the counting pass.
            out = new GZIPOutputStream(out, 4096);
        }

        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }

        // The input is closed after one pass, so this entity can be written only once.
        AsyncHttpClient.silentCloseInputStream(input);

        // Closing out finishes the gzip stream and writes its trailer, which the counted length
        // also includes.
        out.flush();
        AsyncHttpClient.silentCloseOutputStream(out);

        LogUtils.d("JsonStreamerEntity", "Uploaded JSON in "
                + Math.floor(System.currentTimeMillis() - now) + " Millis");

    }

}
