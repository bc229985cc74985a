import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The credentials of the last login, kept in the first record of the "profile" store as three UTF
 * strings: user, password and session.
 */
public final class UserProfile {

  /**
   * Returns the stored {user, password, session}, or null while nobody has logged in or the store
   * cannot be read.
   */
  public static String[] getCredentials() {
    RecordStore recordStore = null;

    try {
      recordStore = RecordStore.openRecordStore("profile", true);
      // An empty store, before any login, gives null.
      if(recordStore.getNumRecords() < 1) return null;

      // setCredentials only adds a record when the store is empty, so the single record always has
      // id 1, the first id RMS hands out.
      byte[] record = recordStore.getRecord(1);
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
      // A record holding fewer than three strings throws EOFException, which is caught below and
      // gives null.
      return new String[] { dis.readUTF(), dis.readUTF(), dis.readUTF() };
    } catch (Exception e) {
      return null;
    } finally {
      try {
        // Every open is paired with a close, so the store is never left open.
        if(recordStore != null) recordStore.closeRecordStore();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Stores the credentials of a login in place of any stored before; a failure is ignored.
   */
  public static void setCredentials(String user, String password, String session) {
    RecordStore recordStore = null;

    try {
      recordStore = RecordStore.openRecordStore("profile", true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      // A null string, or one longer than 65535 encoded bytes, throws here. The exception is
      // swallowed and the stored record stays unchanged.
      dos.writeUTF(user);
      dos.writeUTF(password);
      dos.writeUTF(session);
      dos.flush();
      dos.close();
      byte[] record = baos.toByteArray();
      // The first save adds the record; later saves overwrite it, so the store never holds more
      // than one record.
      if(recordStore.getNumRecords() < 1) {
        recordStore.addRecord(record, 0, record.length);
      } else {
        recordStore.setRecord(1, record, 0, record.length);
      }
    } catch (Exception e) {
    } finally {
      try {
        if(recordStore != null) recordStore.closeRecordStore();
      } catch (Exception e) {
      }
    }
  }
}
