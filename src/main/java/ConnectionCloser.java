import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Thread to close a HTTP connection and associated input and output streams
 * from a separate thread.
 */
final class ConnectionCloser extends Thread {

    /** The connection to close and clean up. */
    HttpConnection connection;

    /** Any output stream associated with the connection. */
    OutputStream output;
    
    /** Any input stream associated with the connection. */
    InputStream input;
    

    /**
     * Constructs a ConnectionCloser thread.
     */
    ConnectionCloser() {
    }

    /**
     * The method run by the separate thread. Closes the connection, and
     * all associated streams.
     */
    public final void run() {
        // Closes the connection first and then the two streams; each close is passed to App, and a
        // null field is passed along as it is.
        App.closeConnection(connection);
        App.closeOutputStream(output);
        App.closeInputStream(input);       
    }

}
