/*
 * Runs a file through a GZIPOutputStream that writes into this object, which keeps no bytes and
 * only tallies them, then rewinds the file so it can be read again; a count of -1 means the size
 * could not be found.
 */
package im.fenqi.android.api2;

import com.loopj.android.http.AsyncHttpClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

// Counts the bytes written to it to determine the gzip-compressed size of a stream.
public class CountingGzipStream extends OutputStream {
    /**
     * Starts at 0 and Calculate does not reset it, so two runs on one instance add their counts.
     */
    private int count = 0;

    public void Calculate(FileInputStream in, byte[] buffer, int bufferSize) {
        if (in != null) {
            try {
                // The compressed count is complete only after the close below, because closing
                // writes the remaining deflate output and the gzip trailer into this stream.
                OutputStream gzipped = new GZIPOutputStream(this, bufferSize);

                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    gzipped.write(buffer, 0, bytesRead);
                }

                AsyncHttpClient.silentCloseOutputStream(gzipped);

                // reset file stream pointer!!
                in.getChannel().position(0);
            } catch (IOException e) {
                e.printStackTrace();
                // -1 replaces any partial count so callers cannot mistake it for a size.
                count = -1;
            }
        } else {
            count = -1;
        }
    }

    public int getCount() {
        return count;
    }

    @Override
    public void write(int oneByte) {
        // OutputStream's default array write calls this once per byte, so every compressed byte
        // GZIPOutputStream emits is counted here; 300 compressed bytes give a count of 300.
        ++count;
    }
}
