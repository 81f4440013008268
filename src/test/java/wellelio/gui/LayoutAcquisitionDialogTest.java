/*
 * Drives LayoutAcquisitionDialog end to end. A generated roadbook PDF is converted to page images,
 * boxes are dragged with dispatched mouse events over the shown page, and the saved LayoutPreset
 * is then used to crop and read every tulip. The second test runs RunDialog on its own thread,
 * because it blocks until the dialog closes, and checks that having no page, or pressing Cancel,
 * leaves the preset untouched. Presets go through Util.LAYOUT_PRESETS_FILE, which is deleted after
 * each test so that no preset carries over.
 */
package wellelio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wellelio.Gui.*;
import static wellelio.RoadbookPdf.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wellelio.RoadbookPdf;
import wellelio.functions.PdfToPngConverter;
import wellelio.functions.Util;
import wellelio.models.LayoutPreset;
import wellelio.models.RbTableModel;

class LayoutAcquisitionDialogTest {

    /**
     * Total and partial of each generated row; each partial is the total minus the previous total,
     * e.g. 3.45 - 1.20 = 2.25 and 15.00 - 12.34 = 2.66.
     */
    static final float[][] ROWS = {{1.20f, 1.20f}, {3.45f, 2.25f}, {12.34f, 8.89f}, {15.00f, 2.66f}, {20.50f, 5.50f}};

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

    /** Drags a box, given in page image pixels, with the mouse over the dialog's page. */
    static void drag(LayoutAcquisitionDialog d, String radio, Rectangle box) {
        JPanel page = get(d, "pnl_page");
        onEdt(() -> {
            ((AbstractButton) get(d, radio)).doClick();
            // Panel pixels per page-image pixel for a 2480 by 3508 image fitted into the panel
            // keeping its shape: a 620 by 1000 panel gives min(0.25, 0.285) = 0.25, so an image x
            // of 400 lands at panel x 100.
            double scale = Math.min(page.getWidth() / 2480.0, page.getHeight() / 3508.0);
            int x1 = (int) Math.round(box.x * scale), y1 = (int) Math.round(box.y * scale);
            int x2 = (int) Math.round(box.getMaxX() * scale), y2 = (int) Math.round(box.getMaxY() * scale);
            long now = System.currentTimeMillis();
            // A press at one corner, one drag to the box's middle and a release at the opposite
            // corner are dispatched in that order on the event thread, standing in for the user's
            // stroke.
            page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, now, MouseEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
            page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_DRAGGED, now, MouseEvent.BUTTON1_DOWN_MASK, (x1 + x2) / 2, (y1 + y2) / 2, 0, false, MouseEvent.NOBUTTON));
            page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_RELEASED, now, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    void drawnLayoutFindsAndReadsEveryTulip() throws Exception {
        File pdf = RoadbookPdf.make(tmp.resolve("roadbook.pdf").toFile(), ROWS);
        RBConversion[] w = new RBConversion[1];
        onEdt(() -> {
            w[0] = new RBConversion(new MainMenu());
            w[0].setVisible(true);
            w[0].selectedFilesList.add(pdf);
        });
        click(w[0], "btn_convertPdf");
        // The first step's Next button enables once conversion ends, which is what the wait
        // watches, with a 60 second limit.
        await("the converted pages", 60000, () -> ((JButton) get(w[0], "btn_next1")).isEnabled());

        click(w[0], "btn_newLayout");
        LayoutAcquisitionDialog d = window(LayoutAcquisitionDialog.class);
        // Inner edge of the printed lines, as a user aims at a frame
        drag(d, "radio_kmBox", Px(KM_X + 0.5f, TOP + 0.5f, KM_W - 1, ROW_H - 1));
        drag(d, "radio_tulip", Px(KM_X + KM_W + 0.5f, TOP + 0.5f, TULIP_W - 1, ROW_H - 1));
        drag(d, "radio_kmTextTotal", Px(KM_X + TOTAL_TEXT[0], TOP + TOTAL_TEXT[1], TOTAL_TEXT[2], TOTAL_TEXT[3]));
        // OK with the partial and the name missing says so and stays open
        click(d, "btn_ok");
        String message = answer();
        assertTrue(message.contains("layout name") && message.contains("partial km text"), message);
        assertTrue(d.isShowing());
        drag(d, "radio_kmTextPartial", Px(KM_X + PARTIAL_TEXT[0], TOP + PARTIAL_TEXT[1], PARTIAL_TEXT[2], PARTIAL_TEXT[3]));
        onEdt(() -> ((JTextField) get(d, "txt_layoutName")).setText("Test layout"));
        click(d, "btn_ok");
        await("the new layout", 10000, () -> !w[0].layoutPresetList.isEmpty());

        LayoutPreset lp = w[0].layoutPresetList.get(0);
        assertEquals("Test layout", lp.name);
        Rectangle km = lp.rect[LayoutPreset.KM_BOX];
        // The partial text box is held relative to the km box, so it must fit inside a rectangle
        // of the km box's size placed at the origin.
        assertTrue(new Rectangle(km.width, km.height).contains(lp.rect[LayoutPreset.KM_TEXT_PARTIAL]));

        click(w[0], "btn_useLayout");
        RbTableModel table = w[0].tableModel;
        await("the tulips", 120000, () -> ((JButton) get(w[0], "btn_next2")).isEnabled());
        assertEquals(ROWS.length, table.getRowCount());
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(ROWS[i][0], table.GetRow(i).total, 0.001, "total of row " + (i + 1));
            assertEquals(ROWS[i][1], table.GetRow(i).partial, 0.001, "partial of row " + (i + 1));
            assertTrue(new File(Util.OUTPUT_DIR, (i + 1) + ".png").exists());
        }
        // No second page image of the first file is left in the work folder.
        assertFalse(new File(Util.WORK_DIR, "rb000.pdf-002.png").exists());

        // A new RBConversion reads the presets back from the presets file, showing that the layout
        // was stored and not only held in memory.
        RBConversion[] again = new RBConversion[1];
        onEdt(() -> again[0] = new RBConversion());
        JList<?> presets = get(again[0], "lst_presets");
        assertEquals("Test layout", presets.getModel().getElementAt(0));
    }

    @Test
    void cancelOrNoConvertedPageKeepsNoLayout() throws Exception {
        // With the work folder emptied there is no page to show, so the dialog reports it and
        // RunDialog returns false.
        Util.ClearDir(Util.WORK_DIR);
        LayoutPreset lp = new LayoutPreset();
        boolean[] result = {true};
        // RunDialog blocks until its dialog ends, so it runs on a separate thread while this one
        // reads the message.
        Thread run = new Thread(() -> result[0] = new LayoutAcquisitionDialog(null, true).RunDialog(lp));
        run.start();
        assertTrue(answer().startsWith("No converted page found"));
        run.join(10000);
        assertFalse(result[0]);

        File pdf = RoadbookPdf.make(tmp.resolve("roadbook.pdf").toFile(), ROWS);
        // execute starts the page conversion and get waits for it to finish, so a page exists
        // before the dialog opens.
        PdfToPngConverter pages = new PdfToPngConverter(new ArrayList<>(List.of(pdf)));
        pages.execute();
        pages.get();
        result[0] = true;
        run = new Thread(() -> result[0] = new LayoutAcquisitionDialog(null, true).RunDialog(lp));
        run.start();
        LayoutAcquisitionDialog d = window(LayoutAcquisitionDialog.class);
        drag(d, "radio_kmBox", Px(KM_X, TOP, KM_W, ROW_H));
        onEdt(() -> ((JTextField) get(d, "txt_layoutName")).setText("Not kept"));
        click(d, "btn_cancel");
        run.join(10000);
        assertFalse(result[0]);
        // Cancel leaves the preset as it was created, with an empty name and an empty km box,
        // despite the box dragged and the name typed.
        assertEquals("", lp.name);
        assertEquals(new Rectangle(), lp.rect[LayoutPreset.KM_BOX]);
    }
}
