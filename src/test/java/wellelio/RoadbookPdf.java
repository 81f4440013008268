package wellelio;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Draws a printed-style roadbook: a page frame, and rows of a km box (total, and the partial in
 * a lower-left sub-box) beside a tulip box, the boxes sharing their edges.
 */
public final class RoadbookPdf {

    // Geometry in PDF points, y from the top of an A4 page
    public static final float KM_X = 60, KM_W = 120, TULIP_W = 240, TOP = 60, ROW_H = 130;
    public static final float PART_W = 60, PART_H = 40;
    private static final float PAGE_H = PDRectangle.A4.getHeight();

    private RoadbookPdf() {
    }

    /** Each page gets one row a {total, partial} pair. */
    public static File make(File dest, float[][]... pages) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (float[][] rows : pages) {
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
                        Text(c, 28, KM_X + 12, bottom + 80, Km(rows[i][0]));
                        Text(c, 16, KM_X + 6, bottom + 14, Km(rows[i][1]));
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

    private static void Text(PDPageContentStream c, float size, float x, float y, String s) throws IOException {
        c.beginText();
        c.setFont(PDType1Font.HELVETICA_BOLD, size);
        c.newLineAtOffset(x, y);
        c.showText(s);
        c.endText();
    }
}
