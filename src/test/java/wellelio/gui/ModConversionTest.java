/*
 * Exercises ModConversion, which turns the tulips of a converted PDF into entries of a mod file.
 * On each tulip card the user adds a note after a target or swaps a target's tulip; the recap card
 * adds trip changes and removals; Continue then writes Util.MOD_FILE and packs it with the tulip
 * images. Converted and useLayout bring a window to the first tulip card using a saved layout.
 * Other tests cover presets shared with RBConversion through the presets file, new-note letters,
 * and the order that mod notes sort in.
 */
package wellelio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wellelio.Gui.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wellelio.RoadbookPdf;
import wellelio.functions.Util;
import wellelio.models.ModNote;

class ModConversionTest {

    @TempDir
    Path tmp;

    @BeforeAll
    static void start() {
        startProgram();
    }

    @AfterEach
    void tearDown() {
        disposeAll();
        Util.LAYOUT_PRESETS_FILE.delete();
    }

    /**
     * Sets a field's text on the event thread, as typing would leave it.
     */
    static void type(ModConversion w, String field, String text) {
        onEdt(() -> ((JTextField) get(w, field)).setText(text));
    }

    /** The window with a PDF of two new tulips picked and converted, and a layout for them. */
    ModConversion Converted() throws Exception {
        File pdf = RoadbookPdf.make(tmp.resolve("mod.pdf").toFile(), new float[][]{{12.40f, 0.35f}, {18.05f, 5.65f}});
        RoadbookPdf.SaveLayouts(RoadbookPdf.Layout("Test layout"));
        ModConversion[] mw = new ModConversion[1];
        onEdt(() -> {
            mw[0] = new ModConversion(new MainMenu());
            mw[0].setVisible(true);
            mw[0].selectedModFile = pdf;
        });
        ModConversion w = mw[0];
        press(w, "btn_convertPdf");
        // imgMan is cleared when the page conversion finishes, which is what the wait watches.
        await("the converted page", 60000, () -> w.imgMan == null);
        return w;
    }

    /** Use selected layout, waiting for the first tulip's card. */
    static void useLayout(ModConversion w) {
        press(w, "btn_useLayout");
        assertEquals("Detected 2 tulips.", answer());
        await("the first tulip", 10000, () -> ((JPanel) get(w, "pnl_modNote")).isShowing());
    }

    @Test
    void newTulipsAndRecapChangesMakeTheModFile() throws Exception {
        ModConversion w = Converted();
        useLayout(w);

        // The first new tulip goes after note 12, with its number stamped on it
        assertEquals("12.40", ((JTextField) get(w, "txt_totalKm")).getText());
        type(w, "txt_targetNoteNumber", "12");
        press(w, "radio_addNote");
        assertEquals("New note name will be 12a", ((JLabel) get(w, "lbl_modInfo")).getText());
        type(w, "txt_manuallyAddNoteNumber", "12a");
        press(w, "btn_addNoteNumber");
        press(w, "btn_cycleTulipForward");
        // The second one swaps the tulip of note 7b and sets the trip
        type(w, "txt_targetNoteNumber", "7");
        type(w, "txt_targetNoteLetter", "b");
        press(w, "radio_modNote");
        press(w, "chk_setTrip");
        // A ticked trip with no value saves nothing
        click(w, "btn_next3");
        assertEquals("Please insert the trip value.", answer());
        // An empty task run on the event thread returns only after the events already queued
        // there, so the refused click is fully handled before the count is read.
        onEdt(() -> { });
        // Only the first tulip's note was kept; the refused Continue added nothing.
        assertEquals(1, w.modNotes.size());
        type(w, "txt_tripToSet", "0.00");
        press(w, "btn_next3");

        // On the recap card: the trip of note 20, a removal of notes 3 to 5, and a removal deleted again
        press(w, "radio_mod");
        type(w, "txt_noteNumberMod", "20");
        type(w, "txt_totalKmMod", "30.10");
        type(w, "txt_partialKmMod", "1.10");
        press(w, "chk_setTripMod");
        type(w, "txt_tripToSetMod", "0.00");
        press(w, "btn_addMod");
        press(w, "radio_del");
        press(w, "radio_deleteRange");
        type(w, "txt_deleteRangeStart", "3");
        type(w, "txt_deleteRangeEnd", "5");
        press(w, "btn_addDel");
        // A range with a number that already has a change adds none of it
        press(w, "radio_del");
        press(w, "radio_deleteRange");
        type(w, "txt_deleteRangeStart", "2");
        type(w, "txt_deleteRangeEnd", "4");
        click(w, "btn_addDel");
        assertEquals("Conflict: tulip no.3 already has an associated modification.", answer());
        press(w, "radio_del");
        press(w, "radio_deleteSingle");
        type(w, "txt_deleteNoteNumber", "9");
        press(w, "btn_addDel");
        JList<?> recap = get(w, "lst_modRecap");
        // Seven entries: the two tulip notes, the trip change of note 20, the removals of 3, 4 and
        // 5, and the removal of 9; the refused range 2 to 4 added none of its numbers.
        assertEquals(7, recap.getModel().getSize());
        assertEquals("Remove tulip n. 9", recap.getModel().getElementAt(6));
        onEdt(() -> recap.setSelectedIndex(6));
        press(w, "btn_deleteMod");
        assertEquals(6, recap.getModel().getSize());

        // A second change of note 7b is refused
        press(w, "radio_mod");
        type(w, "txt_noteNumberMod", "7");
        type(w, "txt_noteLetterMod", "b");
        type(w, "txt_totalKmMod", "1.00");
        type(w, "txt_partialKmMod", "1.00");
        click(w, "btn_addMod");
        assertEquals("Conflict: tulip no.7b already has an associated modification.", answer());
        assertEquals(6, recap.getModel().getSize());

        click(w, "btn_next4");
        assertTrue(answer().startsWith("Check the PDF directory for the MOD folder."));
        ModNote add = w.modNotes.get(0), swap = w.modNotes.get(1);
        // Removals come first, then changes, then additions, matching the ModNote sort checked
        // below. The fourth field is 1 for the two entries whose trip box was ticked and 0 for the
        // added note. 5.65/18.05 and 0.35/12.4 are the two tulips' partial and total.
        assertEquals(List.of("D&3&", "D&4&", "D&5&",
                "M&7b&0&1&5.65&18.05&0.0&2&&" + swap.imageName + "&0.00&0",
                "M&20&0&1&1.1&30.1&0.0&&&&0.00&0",
                "A&12&0&0&0.35&12.4&0.0&12a&&" + add.imageName + "&0.00&0"),
                Files.readAllLines(Util.MOD_FILE.toPath()));

        File archive = tmp.resolve("MOD").resolve("rbMod.7z").toFile();
        // The archive must hold the mod text and both tulip images.
        RBConversionTest.packed(archive, List.of("mod.txt", add.imageName + ".png", swap.imageName + ".png"));
        // Only the added tulip had its number stamped on it
        assertTrue(RBConversionTest.dark(new File(Util.OUTPUT_DIR, add.imageName + ".png")) > 50);
        assertEquals(0, RBConversionTest.dark(new File(Util.OUTPUT_DIR, swap.imageName + ".png")));
    }

    @Test
    void continueWaitsForTheLastTulipAndAnotherLayoutStartsAfresh() throws Exception {
        ModConversion w = Converted();
        useLayout(w);
        AbstractButton next3 = get(w, "btn_next3"), previous = get(w, "btn_cycleTulipBackward");
        // Continue stays off until every tulip has a choice: off on the first, still off after
        // moving to the second, and on once the second is given one.
        assertFalse(next3.isEnabled());
        type(w, "txt_targetNoteNumber", "12");
        press(w, "radio_addNote");
        press(w, "btn_cycleTulipForward");
        assertFalse(next3.isEnabled());
        type(w, "txt_targetNoteNumber", "7");
        press(w, "radio_modNote");
        assertTrue(next3.isEnabled());

        // A blank number on Continue saves nothing and stays on the tulip
        type(w, "txt_targetNoteNumber", "");
        click(w, "btn_next3");
        assertEquals("Please insert target note number.", answer());
        onEdt(() -> { });
        assertEquals(1, w.modNotes.size());
        assertTrue(((JPanel) get(w, "pnl_modNote")).isShowing());

        // A removal on the recap card, then back to the layout card and the layout used again
        type(w, "txt_targetNoteNumber", "7");
        press(w, "btn_next3");
        press(w, "radio_del");
        press(w, "radio_deleteSingle");
        type(w, "txt_deleteNoteNumber", "9");
        press(w, "btn_addDel");
        press(w, "btn_prev4");
        press(w, "btn_prev3");
        useLayout(w);
        // Using the layout again starts afresh at the first tulip with both navigation buttons
        // off.
        assertFalse(next3.isEnabled() || previous.isEnabled());

        // A full pass writes only its own entries
        type(w, "txt_targetNoteNumber", "30");
        press(w, "radio_addNote");
        press(w, "btn_cycleTulipForward");
        type(w, "txt_targetNoteNumber", "31");
        press(w, "radio_modNote");
        press(w, "btn_next3");
        click(w, "btn_next4");
        answer();
        ModNote add = w.modNotes.get(0), swap = w.modNotes.get(1);
        // Only the second pass is written, a note added after 30 and a change of 31; the first
        // pass and its removal of 9 are gone.
        assertEquals(List.of("M&31&0&0&5.65&18.05&0.0&2&&" + swap.imageName + "&0.00&0",
                "A&30&0&0&0.35&12.4&0.0&30a&&" + add.imageName + "&0.00&0"),
                Files.readAllLines(Util.MOD_FILE.toPath()));

        // Deleting the first tulip's entry drops that tulip; back on the cards the other one is saved again
        onEdt(() -> ((JList<?>) get(w, "lst_modRecap")).setSelectedIndex(0));
        press(w, "btn_deleteMod");
        press(w, "btn_prev4");
        // The remaining tulip is now the only card, so it shows 31 and cannot go back.
        assertEquals("31", ((JTextField) get(w, "txt_targetNoteNumber")).getText());
        assertFalse(previous.isEnabled());
        click(w, "btn_next3");
        onEdt(() -> { });
        // With its one tulip already decided, Continue leads on to pnl_remNote.
        assertTrue(((JPanel) get(w, "pnl_remNote")).isShowing());
        click(w, "btn_next4");
        answer();
        assertEquals(List.of("M&31&0&0&5.65&18.05&0.0&2&&" + swap.imageName + "&0.00&0"), Files.readAllLines(Util.MOD_FILE.toPath()));
    }

    @Test
    void aDeletedLayoutIsGoneFromBothWindows() throws Exception {
        // Layouts are kept in one file, so a deletion in either window shows in a window opened
        // afterwards.
        RoadbookPdf.SaveLayouts(RoadbookPdf.Layout("First"), RoadbookPdf.Layout("Second"));
        RBConversion[] r = new RBConversion[1];
        ModConversion[] m = new ModConversion[1];
        onEdt(() -> r[0] = new RBConversion());
        onEdt(() -> ((JList<?>) get(r[0], "lst_presets")).setSelectedIndex(1));
        onEdt(() -> ((AbstractButton) get(r[0], "btn_deleteLayout")).doClick());
        assertEquals(List.of("First"), listed(r[0], "lst_presets"));
        onEdt(() -> m[0] = new ModConversion());
        assertEquals(List.of("First"), listed(m[0], "lst_presets"));
        press(m[0], "btn_deleteLayout");
        assertEquals(List.of(), listed(m[0], "lst_presets"));
        onEdt(() -> r[0] = new RBConversion());
        assertEquals(List.of(), listed(r[0], "lst_presets"));
    }

    @Test
    void newNoteLettersRollOverAndModsSortDeletesFirst() {
        ModConversion[] w = new ModConversion[1];
        onEdt(() -> w[0] = new ModConversion());
        List<String> letters = new ArrayList<>();
        for (String l : new String[]{"", "b", "z", "az", "zz"}) letters.add(w[0].NewNoteLetter(l));
        // Letters count like base 26 with a to z as digits and a carry to the left: b gives c, z
        // rolls to aa, az to ba and zz to aaa, and an empty letter gives a.
        assertEquals(List.of("a", "c", "aa", "ba", "aaa"), letters);

        List<ModNote> mods = new ArrayList<>();
        for (String op : new String[]{"A1", "M1", "D1", "A2", "D2", "M2"}) {
            ModNote n = new ModNote();
            n.opCode = op.charAt(0);
            n.targetNote = op.substring(1);
            mods.add(n);
        }
        Collections.sort(mods);
        List<String> sorted = new ArrayList<>();
        for (ModNote n : mods) sorted.add(n.opCode + n.targetNote);
        // Removals sort first, then changes, then additions, with target 1 before 2 in each group.
        assertEquals(List.of("D1", "D2", "M1", "M2", "A1", "A2"), sorted);
    }
}
