/*
 * Checks the PDF that RBConversion writes to converted_RB.pdf next to the loaded roadbook. The
 * test roadbooks come from RBConversionTest.Loaded. The PDF is inspected two ways. totals extracts
 * each page's text and keeps the whole-number totals. tulips reads one pixel of each embedded
 * image. Each row has a partial of 0.5, and Km prints that as "0,50", so the regex in totals never
 * matches a partial.
 */
package wellelio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wellelio.Gui.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import wellelio.models.RbTableModel;

class CreatePdfTest {

    @TempDir
    Path tmp;

    @AfterEach
    void tearDown() {
        // Closes every window, dialogs included, so the next test's window and optionPane lookups
        // cannot find one left over from this test.
        disposeAll();
    }

    /**
     * With 12 notes both pages are exactly full. With 14, a third page holds only notes 13 and 14.
     */
    @ParameterizedTest
    @ValueSource(ints = {12, 14})
    void everyNoteOnceInOrderSixToAPage(int count) throws Exception {
        float[][] rows = new float[count][];
        for (int i = 1; i <= count; i++) rows[i - 1] = new float[]{i, 0.5f};
        RBConversion w = RBConversionTest.Loaded(tmp.resolve("roadbook.pdf").toFile(), rows);
        // This uses click rather than press because the button opens a modal message, and answer
        // has to close it.
        click(w, "btn_createPDF");
        File pdf = tmp.resolve("converted_RB.pdf").toFile();
        assertTrue(answer().contains("PDF file created"));

        List<List<Integer>> pages = totals(pdf);
        List<List<Integer>> expected = new ArrayList<>();
        // Pages start at notes 1, 7 and 13, each page taking up to six notes in order. For 14
        // notes that gives [1..6], [7..12], [13, 14].
        for (int first = 1; first <= count; first += 6) {
            List<Integer> page = new ArrayList<>();
            for (int n = first; n < first + 6 && n <= count; n++) page.add(n);
            expected.add(page);
        }
        assertEquals(expected, pages);
    }

    /** Per page, the totals written on it. */
    static List<List<Integer>> totals(File pdf) throws Exception {
        List<List<Integer>> pages = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int p = 1; p <= doc.getNumberOfPages(); p++) {
                stripper.setStartPage(p);
                stripper.setEndPage(p);
                List<Integer> totals = new ArrayList<>();
                // Matches the totals "1,00", "2,00" and so on, keeping the digits before the
                // comma. A total with nonzero decimals would not be counted.
                Matcher m = Pattern.compile("(\\d+),00").matcher(stripper.getText(doc));
                while (m.find()) totals.add(Integer.parseInt(m.group(1)));
                pages.add(totals);
            }
        }
        return pages;
    }

    /** Per page, the red that tells each tulip image drawn on it apart, in drawing order. */
    static List<List<Integer>> tulips(File pdf) throws Exception {
        List<List<Integer>> pages = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(pdf)) {
            for (PDPage page : doc.getPages()) {
                List<Integer> tulips = new ArrayList<>();
                for (COSName n : page.getResources().getXObjectNames()) {
                    BufferedImage img = ((PDImageXObject) page.getResources().getXObject(n)).getImage();
                    // Samples the pixel at (350, 75) of each image and keeps its red channel: the
                    // shift by 16 and the mask with 0xff isolate bits 16 to 23 of the RGB value.
                    tulips.add((img.getRGB(350, 75) >> 16) & 0xff);
                }
                pages.add(tulips);
            }
        }
        return pages;
    }

    @Test
    void aRenamedNoteIsShownRenumberedAndDrawnFromItsOwnTulip() throws Exception {
        float[][] rows = new float[7][];
        for (int i = 1; i <= 7; i++) rows[i - 1] = new float[]{i, 0.5f};
        RBConversion w = RBConversionTest.Loaded(tmp.resolve("roadbook.pdf").toFile(), rows);
        List<TableModelEvent> events = new ArrayList<>();
        w.tableModel.addTableModelListener(events::add);
        JTable t = get(w, "tbl_rbCorrection");
        // Renames the image of row 5 to "5b". The next row must then read "6", and an event must
        // cover rows 5 and 6 so the table shows the renumbered row.
        onEdt(() -> t.setValueAt("5b", 5, RbTableModel.TBL_IMAGE_NAME));
        assertEquals("6", w.tableModel.GetRow(6).imageName);
        assertTrue(events.stream().anyMatch(e -> e.getFirstRow() <= 5 && e.getLastRow() >= 6), "no event for the renumbered rows");

        // A corrected total is in the PDF, made before Add tulip numbers and after it
        onEdt(() -> t.setValueAt("8.00", 6, RbTableModel.TBL_TOTAL));
        File pdf = tmp.resolve("converted_RB.pdf").toFile();
        for (boolean numbered : new boolean[]{false, true}) {
            // The first pass makes the PDF as is. The second pass adds tulip numbers first, using
            // press because that button opens no modal dialog.
            if (numbered) press(w, "btn_addTulipNumbers");
            click(w, "btn_createPDF");
            assertTrue(answer().contains("PDF file created"));
            // Seven notes give a page of six and a page holding only the seventh, whose total was
            // corrected from 7 to 8. Its tulip is the seventh one, so its red is 7 * 40 = 280 %
            // 256 = 24.
            assertEquals(List.of(List.of(1, 2, 3, 4, 5, 6), List.of(8)), totals(pdf));
            // Each row's tulip, told by its red: i * 40 % 256 for tulip i
            assertEquals(List.of(List.of(40, 80, 120, 160, 200, 240), List.of(24)), tulips(pdf));
        }
    }
}
