/*
 * Drives the roadbook converter window end to end: version 1 archives are built with 7-Zip from
 * generated bitmaps and a notes file, picked through the window's file chooser or typed into its
 * path field, and converted, and the reply is read. The resulting RBv2.7z is then extracted and
 * its text file and PNGs checked. Every window is disposed after each test, so the next test
 * starts with none open.
 */
package wellelio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wellelio.Gui.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wellelio.functions.Util;

class RBv1Tov2ConverterTest {

    @TempDir
    Path tmp;

    @AfterEach
    void tearDown() {
        disposeAll();
    }

    /** A version 1 roadbook: RB.7z holding tipofile.txt and 1.bmp ... 10.bmp, in a folder of its own. */
    File V1Roadbook(String folder, String password) throws Exception {
        return V1Roadbook(folder, password, 100, 34);
    }

    /** The same with tulips of this size, noise around a block of their colour: big ones take 7-Zip a while. */
    File V1Roadbook(String folder, String password, int width, int height) throws Exception {
        // Seeded with 1, so the noise, and with it the archives, is the same on every run.
        java.util.Random noise = new java.util.Random(1);
        Path src = Files.createDirectories(tmp.resolve(folder + "-src"));
        StringBuilder notes = new StringBuilder("Rally day 1\n");
        for (int i = 1; i <= 10; i++) {
            // Note i becomes "0&0&1.0&i.0&0", while note 5 becomes "1&1&1.0&5.0&0.5";
            // AssertVersion2 expects both kinds back in their extended form.
            notes.append(i == 5 ? "1&1" : "0&0").append("&1.0&").append(i).append(".0&").append(i == 5 ? "0.5" : "0").append('\n');
            BufferedImage bmp = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) bmp.setRGB(x, y, noise.nextInt());
            Graphics2D g = bmp.createGraphics();
            g.setColor(new Color(i * 20, 0, 0));
            // The block covers the middle fifth of the width and half the height: for 100 by 34
            // that is x 40 to 59 and y 8 to 24. Its red of i times 20 tells the tulips apart after
            // conversion.
            g.fillRect(width * 4 / 10, height / 4, width / 5, height / 2);
            ImageIO.write(bmp, "bmp", src.resolve(i + ".bmp").toFile());
        }
        Files.writeString(src.resolve("tipofile.txt"), notes);
        File archive = Files.createDirectories(tmp.resolve(folder)).resolve("RB.7z").toFile();
        // The first element returned by sevenZip must be "0" or the roadbook was not archived;
        // with a password, the -p switch encrypts it.
        assertEquals("0", (password == null
                ? sevenZip("a", archive.getPath(), src + File.separator + "*")
                : sevenZip("a", archive.getPath(), "-p" + password, src + File.separator + "*"))[0]);
        return archive;
    }

    void Browse(RBv1Tov2Converter w, File pick) {
        click(w, "btn_browse");
        // The chooser is looked up in the dialog the browse click opened, then approved on the
        // event thread as a user's pick would be.
        JFileChooser chooser = find(window(javax.swing.JDialog.class), JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(pick);
            chooser.approveSelection();
        });
    }

    /** Extracts the version 2 archive once 7-Zip has finished writing it. */
    File Extracted(File v2) throws Exception {
        File out = tmp.resolve("v2-" + v2.getParentFile().getName()).toFile();
        await("RBv2.7z", 30000, () -> {
            try {
                // Extraction can fail while the archive is still being written, so failures and
                // exceptions count as not done yet. -aoa overwrites files from an earlier attempt,
                // and 10.png, the last image, marks a complete extraction.
                return v2.exists() && sevenZip("x", v2.getPath(), "-o" + out, "-aoa", "-y")[0].equals("0")
                        && new File(out, "10.png").exists();
            } catch (Exception ex) {
                return false;
            }
        });
        return out;
    }

    void AssertVersion2(File dir) throws Exception {
        List<String> lines = Files.readAllLines(new File(dir, Util.RB_TEXT_FILE.getName()).toPath());
        // Four header rows come first, namely the title, the note count, No_Cripto and VER:2, then
        // one row per note, 14 rows in all; row 4 is note 1 and row 8 is note 5.
        assertTrue(lines.get(0).startsWith("Rally day 1 - Generated with RoadbookWelleLio on "), lines.get(0));
        assertEquals(List.of("10", "No_Cripto", "VER:2"), lines.subList(1, 4));
        assertEquals("0&0&1.0&1.0&0.0&1&&1&0.00&0", lines.get(4));
        assertEquals("1&1&1.0&5.0&0.5&5&&5&0.00&0", lines.get(8));
        assertEquals(14, lines.size());
        assertTrue(new File(dir, "tipofile.txt").exists());
        for (int i = 1; i <= 10; i++) {
            BufferedImage png = ImageIO.read(new File(dir, i + ".png"));
            assertEquals(1280, png.getWidth());
            assertEquals(340, png.getHeight());
            // Each PNG must be 1280 by 340 and white at (100, 100), with (800, 170) carrying the
            // red of its bitmap's block, so a misnumbered image fails.
            assertEquals(0xFFFFFF, png.getRGB(100, 100) & 0xFFFFFF);
            assertEquals(i * 20, (png.getRGB(800, 170) >> 16) & 0xFF, "the " + i + "th bmp in " + i + ".png");
        }
    }

    @Test
    void convertsAnOpenAndAPasswordProtectedRoadbook() throws Exception {
        File open = V1Roadbook("open", null);
        File locked = V1Roadbook("locked", "Secret1");
        RBv1Tov2Converter[] w = new RBv1Tov2Converter[1];
        onEdt(() -> {
            w[0] = new RBv1Tov2Converter(new MainMenu());
            w[0].setVisible(true);
        });

        Browse(w[0], open.getParentFile());
        click(w[0], "btn_convert");
        assertTrue(answer().startsWith("Roadbook was updated to version 2"));
        AssertVersion2(Extracted(new File(open.getParentFile(), "RBv2.7z")));

        // A wrong path typed does nothing; the path corrected converts that roadbook, and its
        // archive is complete when the user is told
        File typed = V1Roadbook("typed", null, 1000, 340);
        onEdt(() -> ((JTextField) get(w[0], "txt_filePath")).setText(typed.getParent() + "x"));
        click(w[0], "btn_convert");
        onEdt(() -> { });
        onEdt(() -> ((JTextField) get(w[0], "txt_filePath")).setText(typed.getParent()));
        click(w[0], "btn_convert");
        assertTrue(answer().startsWith("Roadbook was updated to version 2"));
        File v2 = new File(typed.getParentFile(), "RBv2.7z");
        assertEquals("0", sevenZip("t", v2.getPath())[0]);
        AssertVersion2(Extracted(v2));
        disposeAll();

        onEdt(() -> {
            w[0] = new RBv1Tov2Converter(new MainMenu());
            w[0].setVisible(true);
        });
        Browse(w[0], locked);
        // Convert is pressed only once the window has found the archive password protected, so the
        // click leads to the password prompt.
        await("the password test", 10000, () -> w[0].hasPassword);
        click(w[0], "btn_convert");
        answerPassword("Secret1");
        assertTrue(answer().startsWith("Roadbook was updated to version 2"));
        AssertVersion2(Extracted(new File(locked.getParentFile(), "RBv2.7z")));

        // A second conversion with a wrong password must end in the extraction error, not a
        // success reply.
        click(w[0], "btn_convert");
        answerPassword("Wrong");
        assertEquals("Could not extract archive.\nMaybe the password was wrong?", answer());
    }
}
