package wellelio;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import wellelio.functions.Util;
import wellelio.models.LayoutPreset;

/**
 * Draws a printed-style roadbook: a page frame, and rows of a km box (total, and the partial in
 * a lower-left sub-box) beside a tulip box, the boxes sharing their edges.
 */
public final class RoadbookPdf {

    // Geometry in PDF points, y from the top of an A4 page
    public static final float KM_X = 60, KM_W = 120, TULIP_W = 240, TOP = 60, ROW_H = 130;
    public static final float PART_W = 60, PART_H = 40;
    // Where a user aims the km text boxes, relative to the km box
    public static final float[] TOTAL_TEXT = {4, 20, KM_W - 8, 40}, PARTIAL_TEXT = {3, ROW_H - 34, PART_W - 6, 26};
    // A plain bold font, embedded so every machine renders the same glyphs (Debian fonts-dejavu-core)
    static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf");
    private static final float PAGE_H = PDRectangle.A4.getHeight();

    private RoadbookPdf() {
    }

    /** Each page gets one row a {total, partial} pair. */
    public static File make(File dest, float[][]... pages) throws IOException {
        String[][][] text = new String[pages.length][][];
        for (int p = 0; p < pages.length; p++) {
            text[p] = new String[pages[p].length][];
            for (int i = 0; i < pages[p].length; i++) text[p][i] = new String[]{Km(pages[p][i][0]), Km(pages[p][i][1])};
        }
        return make(dest, text);
    }

    /** Each page gets one row a {total, partial} pair of km texts, printed as they are. */
    public static File make(File dest, String[][]... pages) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDFont font = PDType0Font.load(doc, FONT);
            for (String[][] rows : pages) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream c = new PDPageContentStream(doc, page)) {
                    c.setLineWidth(1f);
                    c.addRect(30, 30, PDRectangle.A4.getWidth() - 60, PAGE_H - 60);
                    for (int i = 0; i < rows.length; i++) {
                        float bottom = PAGE_H - TOP - (i + 1) * ROW_H;
                        c.addRect(KM_X, bottom, KM_W, ROW_H);
                        c.addRect(KM_X + KM_W, bottom, TULIP_W, ROW_H);
                        c.addRect(KM_X, bottom, PART_W, PART_H);
                        // A simple tulip: an arrow turning right
                        float cx = KM_X + KM_W + TULIP_W / 2;
                        c.moveTo(cx, bottom + 20);
                        c.lineTo(cx, bottom + 70);
                        c.lineTo(cx + 50 + 10 * i, bottom + 100);
                    }
                    c.stroke();
                    for (int i = 0; i < rows.length; i++) {
                        float bottom = PAGE_H - TOP - (i + 1) * ROW_H;
                        Text(c, font, 24, KM_X + 12, bottom + 80, rows[i][0]);
                        Text(c, font, 14, KM_X + 6, bottom + 14, rows[i][1]);
                    }
                }
            }
            doc.save(dest);
        }
        return dest;
    }

    /** A layout box of the first row, in the pixels of a page rendered at 300 dpi. */
    public static Rectangle Px(float x, float yFromTop, float w, float h) {
        double s = 300 / 72.0;
        return new Rectangle((int) Math.round(x * s), (int) Math.round(yFromTop * s), (int) Math.round(w * s), (int) Math.round(h * s));
    }

    private static String Km(float v) {
        return String.format(Locale.US, "%.2f", v).replace('.', ',');
    }

    /** The layout a user draws on this roadbook, as the layout dialog stores it. */
    public static LayoutPreset Layout(String name) {
        LayoutPreset lp = new LayoutPreset();
        lp.name = name;
        lp.rect[LayoutPreset.KM_BOX] = Px(KM_X, TOP, KM_W, ROW_H);
        lp.rect[LayoutPreset.TULIP] = Px(KM_X + KM_W, TOP, TULIP_W, ROW_H);
        lp.rect[LayoutPreset.KM_TEXT_TOTAL] = Px(TOTAL_TEXT[0], TOTAL_TEXT[1], TOTAL_TEXT[2], TOTAL_TEXT[3]);
        lp.rect[LayoutPreset.KM_TEXT_PARTIAL] = Px(PARTIAL_TEXT[0], PARTIAL_TEXT[1], PARTIAL_TEXT[2], PARTIAL_TEXT[3]);
        return lp;
    }

    /** Keeps layouts in the presets file, as Acquire new layout does. */
    public static void SaveLayouts(LayoutPreset... layouts) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(Util.LAYOUT_PRESETS_FILE))) {
            out.writeObject(new ArrayList<>(List.of(layouts)));
        }
    }

    private static void Text(PDPageContentStream c, PDFont font, float size, float x, float y, String s) throws IOException {
        c.beginText();
        c.setFont(font, size);
        c.newLineAtOffset(x, y);
        c.showText(s);
        c.endText();
    }
}
