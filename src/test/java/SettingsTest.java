/*
 * Checks that clearing Fast Animation in Settings is written to the record store when Back is
 * pressed, at byte 3 of record 1. A new start on the same home directory must show the option
 * cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Fast Animation, saved on Back and read back at the next start. */
public class SettingsTest {

    private static ChoiceGroup openSettings(WRAPPER midlet) throws Exception {
        Emulator.choose(midlet, Strings.settingsLabel);
        ChoiceGroup choice = (ChoiceGroup) ((Form) Emulator.awaitScreen(midlet, Form.class)).get(0);
        assertEquals(Strings.fastAnimationLabel, choice.getString(0));
        return choice;
    }

    @Test
    public void fastAnimationIsSavedOnBackAndReadAtTheNextStart() throws Exception {
        // A fresh home directory gives an empty store, so the option starts selected.
        File home = Emulator.newHome();
        WRAPPER midlet = Emulator.startWithFiles(home);
        Emulator.startGame(midlet);

        ChoiceGroup choice = openSettings(midlet);
        assertTrue("on at the first start", choice.isSelected(0));
        choice.setSelectedIndex(0, false);
        Emulator.press(midlet, Strings.backLabel);
        Emulator.awaitShown(midlet, midlet.currentMenu);
        RecordStore store = RecordStore.openRecordStore("PickNShoot", false);
        // Byte 3 of record 1 holds Fast Animation, and 0 means off.
        assertEquals("saved on Back", 0, store.getRecord(1)[3]);
        store.closeRecordStore();

        Emulator.exitGame(midlet);
        // Reusing the same home directory lets the second start read the record written above.
        midlet = Emulator.startWithFiles(home);
        Emulator.startGame(midlet);
        assertFalse(openSettings(midlet).isSelected(0));
    }
}
