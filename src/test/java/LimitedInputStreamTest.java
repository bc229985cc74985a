/*
 * Checks that LimitedInputStream hands out at most its bound of bytes, whether through single
 * reads, array reads or skip, and returns -1 after that. A wrapped stream shorter than the bound
 * ends at its own length.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** LimitedInputStream: the bound, and a wrapped stream shorter than it. */
public class LimitedInputStreamTest {

    /**
     * Fills the stream with 1, 2, 3 and so on, so each byte read shows its position in the stream.
     */
    private static ByteArrayInputStream bytes(int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) data[i] = (byte) (i + 1);
        return new ByteArrayInputStream(data);
    }

    @Test
    public void readsStopAtTheBound() throws Exception {
        LimitedInputStream in = new LimitedInputStream(bytes(10), 4);
        byte[] buffer = new byte[10];
        assertEquals(1, in.read());
        // One byte of the bound of 4 is already used, so a request for 10 gets 3 bytes, values 2
        // to 4, and buffer[2] holds 4.
        assertEquals(3, in.read(buffer, 0, 10));
        assertEquals(4, buffer[2]);
        assertEquals(-1, in.read(buffer, 0, 10));
        assertEquals(-1, in.read());

        in = new LimitedInputStream(bytes(10), 4);
        // Skip is capped by the bound as well: asking for 100 skips only 4.
        assertEquals(4, in.skip(100));
        assertEquals(-1, in.read());
    }

    @Test
    public void shortWrappedStreamEndsFirst() throws Exception {
        LimitedInputStream in = new LimitedInputStream(bytes(3), 10);
        byte[] buffer = new byte[10];
        assertEquals(3, in.read(buffer, 0, 10));
        assertEquals(-1, in.read(buffer, 0, 10));
    }
}
