import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The login task: posts the user, the password and the application id, form-encoded, to the
 * sign-in service, and stores the session that an OK reply carries through UserProfile. Any other
 * reply, or a failed connection, throws, so the callback's fail runs.
 */
final class LoginTask extends TaskRunner {

    /** The address of the sign-in service. */
    private final String url;

    private final String user;
    private final String password;
    private final String appId;

    public LoginTask(App controller, String url, String user, String password, String appId) {
        super(controller);
        this.url = url;
        this.user = user;
        this.password = password;
        this.appId = appId;
    }

    /**
     * Sends the login and reads the session, bounded by the reply's length; the connection and its
     * streams are closed by a ConnectionCloser thread.
     */
    protected final void performWork() {
        ConnectionCloser closer = new ConnectionCloser();
        try {
            // Each resource is stored on the closer as soon as it is opened, so the finally block
            // closes whatever was opened before a failure.
            closer.connection = (HttpConnection) Connector.open(url);
            closer.connection.setRequestMethod(HttpConnection.POST);
            closer.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            closer.output = closer.connection.openOutputStream();
            // The encoded body holds only ASCII characters, so the default charset of getBytes()
            // leaves it unchanged.
            closer.output.write(new StringBuffer().append("user=").append(encode(user))
                    .append("&password=").append(encode(password))
                    .append("&appid=").append(encode(appId)).toString().getBytes());
            // Asking for the response code sends the request, so the body must already be written.
            int code = closer.connection.getResponseCode();
            // For example, a 403 reply gives the message "Login refused: 403".
            if (code != HttpConnection.HTTP_OK) throw new IOException(Resources.refusedText + code);

            closer.input = new LimitedInputStream(closer.connection.openInputStream(), closer.connection.getLength());
            ByteArrayOutputStream session = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            int read;
            while ((read = closer.input.read(buffer, 0, buffer.length)) != -1) {
                session.write(buffer, 0, read);
            }
            // The session bytes are decoded with the platform's default charset.
            UserProfile.setCredentials(user, password, new String(session.toByteArray()));
        } catch (IOException e) {
            // performWork declares no checked exception, so the IOException is rethrown unchecked,
            // keeping only its message.
            throw new RuntimeException(e.getMessage());
        } finally {
            // Runs on success and on failure alike.
            closer.start();
        }
    }

    /**
     * Form-encodes a value: letters, digits and "-_.*" stay, a space becomes "+", and every other
     * byte of its UTF-8 form becomes "%" and two hex digits.
     */
    private static String encode(String value) throws IOException {
        // For example, "a b&c" becomes "a+b%26c" and "é" becomes "%C3%A9". A null value throws
        // NullPointerException.
        final String hex = "0123456789ABCDEF";
        StringBuffer out = new StringBuffer();
        byte[] bytes = value.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            // Masking undoes Java's signed bytes. Without it, a byte of 0x80 or more would be
            // negative and b >> 4 would index outside hex.
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                out.append((char) b);
            } else if (b == ' ') {
                out.append('+');
            } else {
                out.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 15));
            }
        }
        return out.toString();
    }
}
