import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream decorator that reads at most a given number of bytes
 * and keeps track of the number of bytes that have thus far been read
 * from a stream.
 */
final class LimitedInputStream extends InputStream {

    /** Holds the input stream that is being decorated. */
    private final InputStream input;


    /**
     * Counts bytes returned by the wrapped stream; an end-of-stream -1 is not counted.
     */
    private int bytesRead;

    /**
     * The long limit is cast to int, so lengths above Integer.MAX_VALUE wrap around.
     */
    private final int length;


    /**
     * Constructor that initializes the input stream to the given
     * InputStream.
     */
    public LimitedInputStream(InputStream input,long length) {
        this.input = input;
        // A negative length, for example -1 for an unknown content length, makes every read report
        // end of stream at once.
        this.length = (int)length;
    }

    /**
     * Reads the next byte of data from the input stream. The value byte 
     * is returned as an int in the range 0 to 255. 
     * @return  the next byte of data, or -1 if the end of the stream is
     *          reached.
     * @exception java.io.IOException if an I/O error occurs.
     */
    public final int read() throws IOException {
        if (bytesRead >= length) return -1;
        int value = input.read();
        // The count is raised only when the wrapped stream returns a byte.
        if (value != -1) bytesRead ++ ;
        return value;
    }

    /**
     * Reads up to len bytes of data from the input stream into an array 
     * of bytes. An attempt is made to read as many as len bytes, but a 
     * smaller number may be read. The number of bytes actually read is 
     * returned as an integer. If the len parameter is zero, no bytes
     * are read. The first byte read is stored into element b[off]
     * @param b the buffer into which data is read.
     * @param off the start offset in the destination array 
     *          b.
     * @param len the number of bytes to read.
     * @return the total number of bytes read into the buffer, or -1 
     *          if there is no more data (end of stream reached).
     * @exception java.io.IOException if an I/O error occurs.
     */
    public final int read(byte[] b, int off, int len) 
            throws IOException {
        if (bytesRead >= length) return -1;
        // Clamps the request so that bytesRead never goes past length; for example, with length
        // 100, 90 bytes read and len 20, only 10 are asked for.
        if ((bytesRead + len) >= length) len = length - bytesRead;
       
        // When the wrapped stream returns -1 early, the -1 is passed on but not added to
        // bytesRead.
        int read = input.read(b, off, len);
        if (read != -1) bytesRead += read;
        return read;
    }

    /**
     * Skips over and discards n bytes of data from the input stream.
     * @param n the number of bytes to be skipped.
     * @return the actual number of bytes skipped.
     * @exception java.io.IOException if an I/O error occurred.
     */
    public final long skip(long n) throws IOException 
    {
       // Clamps the skip so it stops at the limit; a negative n is passed to the wrapped stream
       // unchanged.
       if ((n + bytesRead) > length) n = length - bytesRead;
       long skipped = input.skip(n);
       bytesRead += skipped;
       return skipped;
    }
    
    public final int getBytesRead() {
        return bytesRead;
    }

}
