/*
 * Request body that gzip-compresses a whole string once, in the constructor, and keeps the result
 * in memory; the reported length and the bytes written are both that compressed array, and the
 * Content-Encoding header tells the server to inflate it.
 */
package im.fenqi.android.api2;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipStringEntity implements HttpEntity {
    private byte[] body;
    private Header contentTypeHeader;

    private static final Header contentEncodingHeader = new	BasicHeader("Content-Encoding", "gzip");

    /**
     * charset picks the byte encoding before compression, and an unknown name throws
     * UnsupportedEncodingException. The string length only sets the starting capacity, which grows
     * as needed. gzOs must be closed before toByteArray, since the gzip trailer is written on
     * close.
     */
    public GzipStringEntity(String entity, String charset, String contentType) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(entity.length());
        GZIPOutputStream gzOs = new GZIPOutputStream(bos);
        gzOs.write(entity.getBytes(charset));
        gzOs.close();
        body = bos.toByteArray();
        contentTypeHeader = new	BasicHeader("Content-Type", contentType);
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
    public Header getContentEncoding()	{
        return contentEncodingHeader;
    }

    @Override
    public long getContentLength() {
        // The exact compressed size is known before sending, so the request can declare a
        // Content-Length instead of being chunked.
        return body.length;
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

    @Override
    public void writeTo(OutputStream outstream)	throws IOException {
        // Sends the stored compressed bytes exactly as built in the constructor.
        outstream.write(body);
    }
}
