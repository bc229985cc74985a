/*
 * Keeps a five-entry score table, highest first, in an RMS record store named "scores". Each rank
 * is one record holding an int score followed by a UTF name. The constructor loads the existing
 * records or seeds the store with the defaults. isHighScore tests whether a score qualifies, and
 * insertScore places it, shifts lower entries down and rewrites every record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// High Score Table
public final class HighScoreTable {

  public String[] playerNames = { "AAA","BBB","CCC","DDD","EEE" };
  public int[]      scores      = {        0,  0,  0,  0,  0 };

  public HighScoreTable() {
    RecordStore recordStore = null;

    try {
      recordStore = RecordStore.openRecordStore("scores", true);

      // Reads records 1 to 5 in order. If a record is missing, getRecord throws, and the empty
      // catch leaves the remaining entries at their defaults.
      if(recordStore.getNumRecords() > 0) {
        for(int i = 0; i < playerNames.length; i++) {
          byte[] record = recordStore.getRecord(i + 1); // record #'s start with 1, not 0
          ByteArrayInputStream bais = new ByteArrayInputStream(record, 0, record.length);
          DataInputStream dis = new DataInputStream(bais);
          scores[i] = dis.readInt();
          playerNames[i] = dis.readUTF();
        }
      } else {
        // On an empty store, addRecord assigns ids 1 to 5 in this order, which are the ids read
        // above and overwritten later by setRecord.
        for(int i = 0; i < playerNames.length; i++) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
          DataOutputStream dos = new DataOutputStream(baos);
          dos.writeInt(scores[i]);
          dos.writeUTF(playerNames[i]);
          dos.flush();
          dos.close();
          byte[] record = baos.toByteArray();
          recordStore.addRecord(record, 0, record.length);
        }
      }
    } catch (Exception e) {
    } finally {
      try {
        if(recordStore != null) recordStore.closeRecordStore();
      } catch (Exception e) {
      }
    }
  }

  public final boolean isHighScore(int score) {
    for(int i = 0; i < playerNames.length; ++i) {
      // Any entry at or below the score qualifies. With {50,40,30,20,10}, a score of 15 passes
      // only at the last entry.
      if((score >= scores[i]) && (score != 0)) { // a score of 0 never counts as a high score
        return true;
      }
    }
    return false;
  }

  public final void insertScore(int score, String playerName) {

    for(int i = 0; i < playerNames.length; ++i) {
      // The first entry the score ties or beats gets the new score. Inserting 30 into
      // {50,40,30,20,10} gives {50,40,30,30,20} and drops 10.
      if(score >= scores[i]) {
        // move the lower scores down
        for(int j = playerNames.length - 1; j > i; --j) {
          // Copies run bottom-up so that each one reads a slot that has not been overwritten yet.
          scores[j] = scores[j - 1];
          playerNames[j] = playerNames[j - 1];
        }
        scores[i] = score;
        playerNames[i] = playerName;


        RecordStore recordStore = null;

        // Save the Score List
        try {
          recordStore = RecordStore.openRecordStore("scores", true);

          for(int j = 0; j < playerNames.length; j++) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(scores[j]);
            dos.writeUTF(playerNames[j]);
            dos.flush();
            dos.close();
            byte[] record = baos.toByteArray();
            // Overwrites the records that the constructor created.
            recordStore.setRecord(j + 1, record, 0, record.length);
          }
        } catch (Exception e) {
        } finally {
          try {
            if(recordStore != null) recordStore.closeRecordStore();
          } catch (Exception e) {
          }
        }

        // Stops after the first placement so the score is stored only once.
        return;

      }
    }
  }
}
