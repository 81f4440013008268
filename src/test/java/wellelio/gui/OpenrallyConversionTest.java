/*
 * Checks GPX import in RBConversion. Waypoints with an openrally distance become numbered notes
 * whose partials come from consecutive distances, a resettozero waypoint starts the next distance
 * afresh, and each tulip SVG is drawn into a 1280 by 340 image in the output folder. Gpx writes a
 * file from waypoint strings, and Convert starts a conversion of such files in GPX mode. A file
 * that fails to parse, or has no distance, sends the window back to its file card with a message
 * naming the file.
 */
package wellelio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wellelio.Gui.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wellelio.functions.Util;
import wellelio.models.RbTableModel;

class OpenrallyConversionTest {

    /**
     * A tulip drawn as a black line in the right half of its 100-unit view box.
     */
    static final String VECTOR = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 100 34'>"
            + "<path d='M50 30 L50 10 L80 4' stroke='black' stroke-width='3' fill='none'/></svg>";

    @TempDir
    Path tmp;

    @AfterEach
    void tearDown() {
        disposeAll();
    }

    /**
     * A waypoint whose distance, reset marker and tulip are each left out when null or false.
     */
    static String Wpt(String distance, boolean reset, String svg) {
        return "<wpt lat='45.1' lon='7.2'><extensions>"
                + (distance == null ? "" : "<openrally:distance>" + distance + "</openrally:distance>")
                + (reset ? "<openrally:resettozero/>" : "")
                + (svg == null ? "" : "<openrally:tulip>" + svg + "</openrally:tulip>")
                + "</extensions></wpt>";
    }

    File Gpx(String name, String... wpts) throws Exception {
        String gpx = "<?xml version='1.0'?><gpx version='1.1' xmlns='http://www.topografix.com/GPX/1/1'"
                + " xmlns:openrally='http://www.openrally.org/xmlschemas/GpxExtensions/v0.2-DRAFT'>"
                + String.join("", wpts) + "</gpx>";
        return Files.writeString(tmp.resolve(name), gpx).toFile();
    }

    RBConversion Convert(File... gpx) {
        RBConversion[] w = new RBConversion[1];
        onEdt(() -> {
            w[0] = new RBConversion(new MainMenu());
            w[0].setVisible(true);
            for (File f : gpx) w[0].selectedFilesList.add(f);
            // GPX mode is set directly, because the file dialog is not used.
            w[0].convType = w[0].CONVERT_GPX;
        });
        click(w[0], "btn_convertPdf");
        return w[0];
    }

    @Test
    void waypointsBecomeNotesWithTheirTulips() throws Exception {
        BufferedImage red = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 10);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        // A tulip that is only an embedded raster: a solid red 20 by 10 PNG stretched over the
        // whole view box.
        String raster = "<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink' width='100' height='34'>"
                + "<image x='0' y='0' width='100' height='34' xlink:href='data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "'/></svg>";
        // The second waypoint has no distance and gives no note, so six waypoints make five notes.
        File first = Gpx("first.gpx", Wpt("0.50", false, VECTOR), Wpt(null, false, VECTOR),
                Wpt("1.75", true, raster), Wpt("0.80", false, null), Wpt("2.10", false, VECTOR));
        File second = Gpx("second.gpx", Wpt("3.00", false, VECTOR));

        RBConversion w = Convert(first, second);
        await("the table", 60000, () -> ((JButton) get(w, "btn_next1")).isEnabled());
        RbTableModel table = w.tableModel;
        // Partials are differences of distances: 1.75 - 0.50 = 1.25; after the reset on the 1.75
        // waypoint, 0.80 is its own partial; 2.10 - 0.80 = 1.30; the second file carries on from
        // 2.10, so 3.00 - 2.10 = 0.90.
        float[][] expected = {{0.50f, 0.50f}, {1.75f, 1.25f}, {0.80f, 0.80f}, {2.10f, 1.30f}, {3.00f, 0.90f}};
        assertEquals(expected.length, table.getRowCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Integer.toString(i + 1), table.GetRow(i).noteName);
            assertEquals(expected[i][0], table.GetRow(i).total, 0.001, "total of note " + (i + 1));
            assertEquals(expected[i][1], table.GetRow(i).partial, 0.001, "partial of note " + (i + 1));
        }
        // The reset belongs to the note whose waypoint carries resettozero, the second one.
        assertTrue(w.roadbook.get(1).reset);
        assertFalse(w.roadbook.get(0).reset);

        BufferedImage vector = ImageIO.read(new File(Util.OUTPUT_DIR, "1.png"));
        BufferedImage embedded = ImageIO.read(new File(Util.OUTPUT_DIR, "2.png"));
        BufferedImage blank = ImageIO.read(new File(Util.OUTPUT_DIR, "3.png"));
        assertEquals(1280, vector.getWidth());
        assertEquals(340, vector.getHeight());
        // The tulip lands right of x 280: there is nothing black left of it and over 100 black
        // pixels in the rest.
        assertTrue(Count(vector, 0x000000, 0, 280) == 0 && Count(vector, 0x000000, 280, 1280) > 100, "vector tulip on the right");
        assertTrue(Count(embedded, 0xFF0000, 280, 1280) > 100000, "embedded image drawn");
        // Every pixel of the third image is white, since its waypoint has no tulip.
        assertEquals(1280 * 340, Count(blank, 0xFFFFFF, 0, 1280), "no tulip, blank image");

        onEdt(() -> ((JTable) get(w, "tbl_rbCorrection")).setRowSelectionInterval(1, 1));
        assertNotNull(((JLabel) get(w, "lbl_actImg")).getIcon());
    }

    /**
     * Counts pixels in columns fromX up to, but not including, toX whose colour equals rgb with
     * alpha ignored.
     */
    static int Count(BufferedImage img, int rgb, int fromX, int toX) {
        int n = 0;
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
            }
        }
        return n;
    }

    @Test
    void aFileThatCantBeUsedSendsBackWithItsMessage() throws Exception {
        // Unclosed XML that cannot be parsed.
        File broken = Files.writeString(tmp.resolve("broken.gpx"), "<gpx><wpt>").toFile();
        RBConversion w = Convert(broken);
        String message = answer();
        assertTrue(message.contains("broken.gpx"), message);
        await("the file card", 10000, () -> ((JPanel) get(w, "pnl_targetRb")).isVisible());

        File noDistance = Gpx("nodistance.gpx", Wpt(null, false, VECTOR));
        RBConversion w2 = Convert(noDistance);
        message = answer();
        assertTrue(message.contains("nodistance.gpx") && message.contains("no waypoint with"), message);
        await("the file card", 10000, () -> ((JPanel) get(w2, "pnl_targetRb")).isVisible());
    }
}
