package wellelio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wellelio.Gui.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;


class CreatePdfTest {

    @TempDir
    Path tmp;

    @AfterEach
    void tearDown() {
        disposeAll();
    }

    @ParameterizedTest
    @ValueSource(ints = {12, 14})
    void everyNoteOnceInOrderSixToAPage(int count) throws Exception {
        float[][] rows = new float[count][];
        for (int i = 1; i <= count; i++) rows[i - 1] = new float[]{i, 0.5f};
        RBConversion w = RBConversionTest.Loaded(tmp.resolve("roadbook.pdf").toFile(), rows);
        click(w, "btn_createPDF");
        File pdf = tmp.resolve("converted_RB.pdf").toFile();
        assertTrue(answer().contains("PDF file created"));

        List<List<Integer>> pages = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int p = 1; p <= doc.getNumberOfPages(); p++) {
                stripper.setStartPage(p);
                stripper.setEndPage(p);
                List<Integer> totals = new ArrayList<>();
                Matcher m = Pattern.compile("(\\d+),00").matcher(stripper.getText(doc));
                while (m.find()) totals.add(Integer.parseInt(m.group(1)));
                pages.add(totals);
            }
        }
        List<List<Integer>> expected = new ArrayList<>();
        for (int first = 1; first <= count; first += 6) {
            List<Integer> page = new ArrayList<>();
            for (int n = first; n < first + 6 && n <= count; n++) page.add(n);
            expected.add(page);
        }
        assertEquals(expected, pages);
    }
}
