/*
 * Exercises RBConversion from picked files through to the packed roadbook. It covers the file list
 * and its order, PDF pages rendered to the work folder, tulips found with a saved layout under
 * detection logic A or B with their km text read, and the correction table's realigning, colouring
 * and renaming. It also covers tulip numbers stamped on the images and the roadbook text file with
 * its 7z archive. Open, pick, convert and crop drive the window step by step, while Loaded skips
 * conversion by writing tulip images and notes directly. RoadbookPdf builds PDFs with known totals
 * and partials, so each read value can be checked against them.
 */
package wellelio.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wellelio.Gui.*;
import static wellelio.RoadbookPdf.*;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wellelio.RoadbookPdf;
import wellelio.functions.Settings;
import wellelio.functions.Util;
import wellelio.models.RbTableModel;
import wellelio.models.RoadbookNote;

class RBConversionTest {

    // A two-page file and a one-page file; the totals add up from row to row
    static final float[][] PAGE1 = {{0.70f, 0.70f}, {3.47f, 2.77f}, {9.18f, 5.71f}};
    static final float[][] PAGE2 = {{17.29f, 8.11f}, {26.05f, 8.76f}};
    static final float[][] PAGE3 = {{31.42f, 5.37f}, {47.90f, 16.48f}};

    @TempDir
    Path tmp;

    @BeforeAll
    static void start() {
        startProgram();
    }

    @AfterEach
    void tearDown() {
        disposeAll();
        // Presets live in a file shared across windows and tests, so it is removed after each
        // test.
        Util.LAYOUT_PRESETS_FILE.delete();
    }

    static RBConversion Open(File... files) {
        RBConversion[] w = new RBConversion[1];
        onEdt(() -> {
            w[0] = new RBConversion(new MainMenu());
            w[0].setVisible(true);
            w[0].selectedFilesList.addAll(Arrays.asList(files));
        });
        return w[0];
    }

    /** Picks files in the file dialog under the filter with this description. */
    static void pick(RBConversion w, String filter, File... files) {
        click(w, "btn_selectPdf");
        // The chooser opens in its own JDialog; the filter is chosen by its description, then the
        // files are selected and approved as a user would.
        JFileChooser chooser = find(window(javax.swing.JDialog.class), JFileChooser.class);
        onEdt(() -> {
            for (FileFilter f : chooser.getChoosableFileFilters()) {
                if (f.getDescription().equals(filter)) chooser.setFileFilter(f);
            }
            chooser.setCurrentDirectory(files[0].getParentFile());
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
        await("the file dialog to close", 10000, () -> !chooser.isShowing());
    }

    @Test
    void filesArePickedReorderedAndDeleted() throws Exception {
        File a = tmp.resolve("a.pdf").toFile(), b = tmp.resolve("b.pdf").toFile(), c = tmp.resolve("c.gpx").toFile();
        // Empty files are enough here, because only their names are listed and nothing gets
        // converted.
        for (File f : new File[]{a, b, c}) f.createNewFile();
        RBConversion w = Open();
        pick(w, "PDF roadbook", a, b);
        assertEquals(List.of("a.pdf", "b.pdf"), listed(w, "lst_roadbookList"));
        assertEquals(w.CONVERT_PDF, w.convType);

        JList<?> list = get(w, "lst_roadbookList");
        onEdt(() -> list.setSelectedIndex(1));
        // Move up swaps the selected file with the one above it, in the shown list and in
        // selectedFilesList alike; at the top, a second move up changes nothing.
        press(w, "btn_rbListMoveUp");
        assertEquals(List.of("b.pdf", "a.pdf"), listed(w, "lst_roadbookList"));
        assertEquals(List.of(b, a), w.selectedFilesList);
        press(w, "btn_rbListMoveUp");
        assertEquals(List.of(b, a), w.selectedFilesList);
        press(w, "btn_rbListMoveDown");
        assertEquals(List.of(a, b), w.selectedFilesList);
        // Delete removes the selected file, b, which the selection followed as it moved.
        press(w, "btn_rbListDelete");
        assertEquals(List.of("a.pdf"), listed(w, "lst_roadbookList"));
        assertEquals(List.of(a), w.selectedFilesList);

        // The tulip count check on with no count is refused before anything is converted
        Util.ClearDir(Util.WORK_DIR);
        press(w, "chk_numberOfTulips");
        click(w, "btn_convertPdf");
        assertEquals("Please enter the number of tulips", answer());
        assertEquals(0, Util.WORK_DIR.list().length);

        // Files picked under the GPX filter are added and make it a GPX conversion
        pick(w, "OpenRally GPX", c);
        assertEquals(List.of("a.pdf", "c.gpx"), listed(w, "lst_roadbookList"));
        assertEquals(w.CONVERT_GPX, w.convType);
    }

    /** Start Conversion with an expected tulip count, waiting for the pages. */
    static void convert(RBConversion w, String count) {
        // Goes back through the later cards to the file card, where the count is set and
        // conversion started again.
        press(w, "btn_prev3");
        press(w, "btn_prev2");
        onEdt(() -> ((JTextField) get(w, "txt_numberOfTulips")).setText(count));
        press(w, "btn_convertPdf");
        await("the converted pages", 60000, () -> w.imgMan == null);
    }

    /** Use selected layout under detection logic A or B; returns the count check's message. */
    static String crop(RBConversion w, String radio) {
        press(w, radio);
        onEdt(() -> ((JList<?>) get(w, "lst_presets")).setSelectedIndex(0));
        press(w, "btn_useLayout");
        String message = answer();
        // imCropper is cleared when cropping ends.
        await("the tulips", 10000, () -> w.imCropper == null);
        return message;
    }

    /**
     * Rows of all pages follow one another, named 1, 2, 3 and so on, each with its image in the
     * output folder.
     */
    static void assertRoadbook(RbTableModel table, float[][]... pages) {
        List<float[]> rows = new ArrayList<>();
        for (float[][] p : pages) rows.addAll(Arrays.asList(p));
        assertEquals(rows.size(), table.getRowCount());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals("" + (i + 1), table.GetRow(i).noteName);
            assertEquals(rows.get(i)[0], table.GetRow(i).total, 0.001, "total of row " + (i + 1));
            assertEquals(rows.get(i)[1], table.GetRow(i).partial, 0.001, "partial of row " + (i + 1));
            assertTrue(new File(Util.OUTPUT_DIR, (i + 1) + ".png").exists());
        }
    }

    @Test
    void pagesAreRenderedAndEveryTulipReadInPageOrder() throws Exception {
        File a = RoadbookPdf.make(tmp.resolve("a.pdf").toFile(), PAGE1, PAGE2);
        File b = RoadbookPdf.make(tmp.resolve("b.pdf").toFile(), PAGE3);
        // A file that does not open, between the others: it gets no pages, the others keep theirs
        File locked = RoadbookPdf.make(tmp.resolve("locked.pdf").toFile(), PAGE3);
        try (PDDocument doc = PDDocument.load(locked)) {
            doc.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            doc.save(locked);
        }
        RoadbookPdf.SaveLayouts(RoadbookPdf.Layout("Test layout"));
        RBConversion w = Open(a, locked, b);
        // The listener runs on the event thread while the test thread reads the values, hence the
        // synchronized list; its largest value must reach 100.
        List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        JProgressBar bar = get(w, "prb_progress1");
        onEdt(() -> bar.addChangeListener(e -> progress.add(bar.getValue())));
        press(w, "chk_numberOfTulips");

        convert(w, "7");
        // Copies are named rb000, rb001 and rb002 in list order, with one image per page; the
        // locked copy has none.
        assertEquals(List.of("rb000.pdf", "rb000.pdf-001.png", "rb000.pdf-002.png", "rb001.pdf", "rb002.pdf", "rb002.pdf-001.png"),
                Arrays.stream(Util.WORK_DIR.list()).sorted().toList());
        assertEquals(100, Collections.max(progress));

        // Test shape recognition draws the rectangles found on the first page, in blue
        press(w, "btn_testOpenCV");
        BufferedImage preview = ImageIO.read(new File(Util.WORK_DIR, "preview.png"));
        // In the preview the km box's edge, 3 pixels in, is blue, and its inside, 40 pixels in,
        // stays white.
        Rectangle kmBox = Px(KM_X, TOP, KM_W, ROW_H);
        assertEquals(0x0000ff, preview.getRGB(kmBox.x + 3, kmBox.y + kmBox.height / 2) & 0xffffff);
        assertEquals(0xffffff, preview.getRGB(kmBox.x + 40, kmBox.y + kmBox.height / 2) & 0xffffff);
        assertTrue(Arrays.stream(Window.getWindows()).anyMatch(x -> x.isShowing() && x instanceof Frame && ((Frame) x).getTitle().equals("Sample")));

        // Three plus two plus two tulips give 7, matching the count of 7; algorithm B is stored as
        // setting 2 and A as 1.
        assertEquals("The expected number of tulips was found", crop(w, "radio_algorithmB"));
        assertRoadbook(w.tableModel, PAGE1, PAGE2, PAGE3);
        assertEquals(2, Settings.GetUserSetting(Settings.SET_ALGORITHM));

        convert(w, "6");
        // Reading works the same under logic A, and a count of 6 now brings a warning about the 7
        // found.
        assertEquals("WARNING: the software found more tulips: 7 vs. the expected 6", crop(w, "radio_algorithmA"));
        assertRoadbook(w.tableModel, PAGE1, PAGE2, PAGE3);
        assertEquals(1, Settings.GetUserSetting(Settings.SET_ALGORITHM));

        convert(w, "8");
        assertEquals("WARNING: the software found less tulips: 7 vs. the expected 8", crop(w, "radio_algorithmB"));
        // The preview made earlier does not outlive the later conversions.
        assertFalse(new File(Util.WORK_DIR, "preview.png").exists());
    }

    @Test
    void kmTextThatIsNoNumberReadsAsZeroAndTheOtherTulipsAreStillRead() throws Exception {
        // Digits far apart come back from the reader split by a space
        File pdf = RoadbookPdf.make(tmp.resolve("a.pdf").toFile(), new String[][]{{"0,70", "0,70"}, {"5        7", "2,77"}, {"9,18", "5,71"}});
        RoadbookPdf.SaveLayouts(RoadbookPdf.Layout("Test layout"));
        RBConversion w = Open(pdf);
        press(w, "chk_numberOfTulips");
        convert(w, "3");
        assertEquals("The expected number of tulips was found", crop(w, "radio_algorithmA"));
        List<List<Float>> read = new ArrayList<>();
        for (int i = 0; i < 3; i++) read.add(List.of(w.tableModel.GetRow(i).total, w.tableModel.GetRow(i).partial));
        // The split total reads as 0 and so does that tulip's partial, while comma decimals such
        // as 0,70 read as 0.70 and the rows around it are kept.
        assertEquals(List.of(List.of(0.70f, 0.70f), List.of(0f, 0f), List.of(9.18f, 5.71f)), read);
        assertTrue(new File(Util.OUTPUT_DIR, "2.png").exists());
    }

    /** The window as cropping leaves it: tulip images in the output folder and the table filled. */
    static RBConversion Loaded(File pdf, float[]... rows) throws Exception {
        Util.ClearDir(Util.OUTPUT_DIR);
        RBConversion w = Open(pdf);
        w.roadbook = new ArrayList<>();
        for (int i = 1; i <= rows.length; i++) {
            BufferedImage img = new BufferedImage(1280, 340, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, 1280, 340);
            g.setColor(new java.awt.Color(i * 40 % 256, 0, 0));
            g.fillRect(300, 50, 100, 50);
            ImageIO.write(img, "png", new File(Util.OUTPUT_DIR, i + ".png"));
            w.roadbook.add(new RoadbookNote(false, false, rows[i - 1][1], rows[i - 1][0], 0, "" + i, false, "" + i));
        }
        onEdt(() -> {
            // The table is filled from roadbook, then Next moves on to the correction card.
            w.UpdateRbTable();
            ((AbstractButton) get(w, "btn_next2")).doClick();
        });
        return w;
    }

    /**
     * The background that the renderer gives column 2 of a row, which shows the row's warning
     * colour.
     */
    static java.awt.Color colour(JTable t, int row) {
        java.awt.Color[] c = new java.awt.Color[1];
        onEdt(() -> c[0] = t.prepareRenderer(t.getCellRenderer(row, 2), row, 2).getBackground());
        return c[0];
    }

    @Test
    void correctionTableRenumbersRealignsAndColours() throws Exception {
        RBConversion w = Loaded(tmp.resolve("roadbook.pdf").toFile(),
                new float[]{0.50f, 0.50f}, new float[]{2.00f, 1.50f}, new float[]{5.00f, 3.00f},
                new float[]{6.20f, 1.20f}, new float[]{12.30f, 2.30f}, new float[]{13.00f, 0.70f});
        JTable t = get(w, "tbl_rbCorrection");
        RbTableModel m = w.tableModel;
        // Row 4's total and row 5's partial don't add up to row 5's total
        assertEquals(java.awt.Color.YELLOW, colour(t, 3));
        assertFalse(m.RowHasToBeYellow(2) || m.RowHasToBeOrange(3));

        // Set trip takes the trip from the next row, which then adds up
        onEdt(() -> t.setValueAt(true, 3, RbTableModel.TBL_SET_TRIP));
        assertEquals(10.00f, m.GetRow(3).tripToSet, 0.001);
        assertFalse(m.RowHasToBeYellow(3));

        // A total 0.01 off realigns its own partial and the next one; a partial 0.01 off is put back
        onEdt(() -> t.setValueAt("5.01", 2, RbTableModel.TBL_TOTAL));
        // 5.01 - 2.00 = 3.01, and the next partial becomes 6.20 - 5.01 = 1.19.
        assertEquals(3.01f, m.GetRow(2).partial, 0.001);
        assertEquals(1.19f, m.GetRow(3).partial, 0.001);
        onEdt(() -> t.setValueAt("1.20", 3, RbTableModel.TBL_PARTIAL));
        // 1.20 is 0.01 from the 1.19 that the totals give, so it is put back.
        assertEquals(1.19f, m.GetRow(3).partial, 0.001);

        // A partial equal to its total after a non-zero total marks a reset missed: orange
        onEdt(() -> t.setValueAt("13.00", 5, RbTableModel.TBL_PARTIAL));
        // 13.00 equals row 6's total and follows row 5's non-zero 12.30, so row 5 is marked
        // orange.
        assertEquals(java.awt.Color.ORANGE, colour(t, 4));

        // Renaming a row renumbers the rows after it; a name already above, or not a number, is refused
        onEdt(() -> t.setValueAt("3b", 3, RbTableModel.TBL_IMAGE_NAME));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < m.getRowCount(); i++) names.add(m.GetRow(i).noteName + "/" + m.GetRow(i).imageName);
        // 3b goes after 3, and the rows that followed are renumbered 4 and 5, with matching image
        // names.
        assertEquals(List.of("1/1", "2/2", "3/3", "3b/3b", "4/4", "5/5"), names);
        onEdt(() -> t.setValueAt("2", 4, RbTableModel.TBL_IMAGE_NAME));
        onEdt(() -> t.setValueAt("x", 5, RbTableModel.TBL_IMAGE_NAME));
        // 2 is already used above and x is no number, so both renames are refused.
        assertEquals("4", m.GetRow(4).imageName);
        assertEquals("5", m.GetRow(5).imageName);

        // The hide tulips column comes and goes with its checkbox
        press(w, "chk_hideNotesPwd");
        // Ticking adds the column to the five shown, and unticking removes it again.
        assertEquals(6, t.getColumnCount());
        press(w, "chk_hideNotesPwd");
        assertEquals(5, t.getColumnCount());

        // Selecting a row previews it between the rows before and after it
        JLabel[] previews = {get(w, "lbl_prevImg"), get(w, "lbl_actImg"), get(w, "lbl_nextImg")};
        onEdt(() -> t.setRowSelectionInterval(2, 2));
        for (JLabel l : previews) assertNotNull(l.getIcon());
        onEdt(() -> t.setRowSelectionInterval(0, 0));
        // The first row has no row before it, so the left preview stays empty.
        assertNull(previews[0].getIcon());
        assertNotNull(previews[2].getIcon());
    }

    /** Dark pixels where a tulip's number is written. */
    static int dark(File png) throws Exception {
        BufferedImage img = ImageIO.read(png);
        int dark = 0;
        for (int x = 700; x < 770; x++) for (int y = 295; y < 332; y++) if ((img.getRGB(x, y) & 0xff) < 100) dark++;
        return dark;
    }

    /**
     * Red channel at the centre of the tulip's square, 40 times the tulip's original place.
     */
    static int red(File png) throws Exception {
        return (ImageIO.read(png).getRGB(350, 75) >> 16) & 0xff;
    }

    @Test
    void tulipNumbersAreWrittenAndTheImagesRenamed() throws Exception {
        RBConversion w = Loaded(tmp.resolve("roadbook.pdf").toFile(),
                new float[]{1, 1}, new float[]{2, 1}, new float[]{3, 1}, new float[]{4, 1});
        JTable t = get(w, "tbl_rbCorrection");
        onEdt(() -> t.setValueAt("2b", 2, RbTableModel.TBL_IMAGE_NAME));
        press(w, "btn_addTulipNumbers");
        List<String> names = new ArrayList<>();
        for (RoadbookNote n : w.roadbook) names.add(n.imageName);
        // Renaming row 3 to 2b moves the last row's name down to 3, and the images are renamed to
        // match.
        assertEquals(List.of("1", "2", "2b", "3"), names);
        // Each image keeps its tulip under its new name, with the name written at its lower right
        int[] tulip = {1, 2, 3, 4};
        for (int i = 0; i < 4; i++) {
            File png = new File(Util.OUTPUT_DIR, names.get(i) + ".png");
            // Each image's red level still matches its tulip's place; for example, the fourth is
            // 160.
            assertEquals(tulip[i] * 40, red(png), png.getName());
            assertTrue(dark(png) > 50, png.getName());
        }

        // A rename after Create roadbook file: each image still keeps its own tulip
        click(w, "btn_createArchive");
        answer();
        // Renaming row 2 to 1b renumbers the rows after it to 2 and 3, so images move onto names
        // that other images held before.
        onEdt(() -> t.setValueAt("1b", 1, RbTableModel.TBL_IMAGE_NAME));
        press(w, "btn_addTulipNumbers");
        for (int i = 0; i < 4; i++) assertEquals(tulip[i] * 40, red(new File(Util.OUTPUT_DIR, List.of("1", "1b", "2", "3").get(i) + ".png")));

        // An image that can't be read is left as it is
        java.nio.file.Path first = new File(Util.OUTPUT_DIR, "1.png").toPath();
        // The image is cut to half its bytes, so it can no longer be decoded.
        byte[] damaged = Arrays.copyOf(java.nio.file.Files.readAllBytes(first), (int) first.toFile().length() / 2);
        java.nio.file.Files.write(first, damaged);
        press(w, "btn_addTulipNumbers");
        assertArrayEquals(damaged, java.nio.file.Files.readAllBytes(first));

        // A rename that shifts the names across the threads' ranges: each image keeps its tulip
        float[][] seven = new float[7][];
        for (int i = 0; i < 7; i++) seven[i] = new float[]{i + 1, 1};
        RBConversion w7 = Loaded(tmp.resolve("roadbook.pdf").toFile(), seven);
        onEdt(() -> ((JTable) get(w7, "tbl_rbCorrection")).setValueAt("1b", 1, RbTableModel.TBL_IMAGE_NAME));
        press(w7, "btn_addTulipNumbers");
        List<String> shifted = List.of("1", "1b", "2", "3", "4", "5", "6");
        // The seventh red level wraps around: 7 * 40 = 280, which mod 256 gives 24.
        for (int i = 0; i < 7; i++) assertEquals((i + 1) * 40 % 256, red(new File(Util.OUTPUT_DIR, shifted.get(i) + ".png")), shifted.get(i));
    }

    /** Waits for an archive the program packs in the background to list these files; returns the listing. */
    static String packed(File archive, List<String> files, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("l", archive.getPath()));
        cmd.addAll(List.of(args));
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // sevenZip gives the exit code first and the output second; a 0 with every name in the
            // listing means the archive is complete.
            String[] r = sevenZip(cmd.toArray(new String[0]));
            if (r[0].equals("0") && files.stream().allMatch(r[1]::contains)) return r[1];
            Thread.sleep(200);
        }
        throw new AssertionError("No archive " + archive + " listing " + files);
    }

    @Test
    void roadbookFileIsCheckedWrittenAndPacked() throws Exception {
        File pdf = tmp.resolve("roadbook.pdf").toFile();
        RBConversion w = Loaded(pdf, new float[]{0.50f, 0.50f}, new float[]{2.00f, 1.50f}, new float[]{5.00f, 3.00f});
        JTable t = get(w, "tbl_rbCorrection");
        // A negative partial stops the roadbook file before anything is written.
        onEdt(() -> t.setValueAt("-0.50", 0, RbTableModel.TBL_PARTIAL));
        click(w, "btn_createArchive");
        assertEquals("Found negative value on tulip n.1\nPlease fix.", answer());
        onEdt(() -> t.setValueAt("0.50", 0, RbTableModel.TBL_PARTIAL));
        // 6.00 - 2.00 = 4.00 differs from row 3's partial of 3.00, which is reported as a mismatch
        // on tulips 2 and 3.
        onEdt(() -> t.setValueAt("6.00", 2, RbTableModel.TBL_TOTAL));
        click(w, "btn_createArchive");
        assertEquals("Total/partial mismatch.\nPlease check tulip n.2 and 3", answer());
        assertFalse(Util.RB_TEXT_FILE.exists());
        onEdt(() -> t.setValueAt("5.00", 2, RbTableModel.TBL_TOTAL));
        // A negative trip on the last row is refused too
        onEdt(() -> {
            t.setValueAt(true, 2, RbTableModel.TBL_SET_TRIP);
            t.setValueAt("-1", 2, RbTableModel.TBL_TRIP_TO_SET);
        });
        click(w, "btn_createArchive");
        assertEquals("Found negative value on tulip n.3\nPlease fix.", answer());
        // The offending row is left selected.
        assertEquals(2, t.getSelectedRow());
        assertFalse(Util.RB_TEXT_FILE.exists() || tmp.resolve("RB").toFile().exists());
        onEdt(() -> {
            t.setValueAt("0", 2, RbTableModel.TBL_TRIP_TO_SET);
            t.setValueAt(false, 2, RbTableModel.TBL_SET_TRIP);
        });

        click(w, "btn_createArchive");
        assertTrue(answer().startsWith("Check the PDF directory for the RB folder."));
        File archive = tmp.resolve("RB").resolve("RB.7z").toFile();
        packed(archive, List.of("1.png", "2.png", "3.png", "roadbook.txt"));
        String date = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        // A header line with the file name and today's date, then the tulip count, No_Cripto and
        // the version, followed by one line per tulip holding its partial, total and name.
        assertEquals(List.of("roadbook.pdf - Generated with RoadbookWelleLio on " + date, "3", "No_Cripto", "VER:2",
                "0&0&0.5&0.5&0.0&1&&1&0.00&0", "0&0&1.5&2.0&0.0&2&&2&0.00&0", "0&0&3.0&5.0&0.0&3&&3&0.00&0"),
                java.nio.file.Files.readAllLines(Util.RB_TEXT_FILE.toPath()));

        // A hidden tulip and its password, and an archive that opens only with its password
        press(w, "chk_hideNotesPwd");
        onEdt(() -> {
            ((JTextField) get(w, "txt_hideNotesPwd")).setText("tulips1");
            t.setValueAt(true, 1, RbTableModel.TBL_ENCRYPT);
        });
        press(w, "chk_archivePwd");
        onEdt(() -> ((JTextField) get(w, "txt_archivePwd")).setText("secret7"));
        click(w, "btn_createArchive");
        answer();
        packed(archive, List.of("roadbook.txt"), "-psecret7");
        List<String> lines = java.nio.file.Files.readAllLines(Util.RB_TEXT_FILE.toPath());
        // With hidden tulips the third line carries the password in place of No_Cripto, and the
        // hidden tulip's line gets CR.
        assertEquals("PW:tulips1", lines.get(2));
        assertEquals("0&0&1.5&2.0&0.0&2&CR&2&0.00&0", lines.get(5));
        // 7z's test succeeds with the archive password and fails with none or with a wrong one.
        assertEquals("0", sevenZip("t", archive.getPath(), "-psecret7")[0]);
        assertFalse(sevenZip("t", archive.getPath())[0].equals("0"));
        assertFalse(sevenZip("t", archive.getPath(), "-pwrong")[0].equals("0"));
    }

    /**
     * A note with only its total and partial set.
     */
    static RoadbookNote note(float total, float partial) {
        return new RoadbookNote(false, false, partial, total, 0, "", false, "");
    }

    @Test
    void preprocessingRealignsPartialsAndMarksTripResets() {
        RBConversion[] w = new RBConversion[1];
        onEdt(() -> w[0] = new RBConversion());
        // 0.01 off either way is realigned, 0.02 off is left; a partial equal to its total after a
        // non-zero total marks the note before it as a trip reset, and the first note never is
        ArrayList<RoadbookNote> rb = new ArrayList<>(List.of(note(0.40f, 0.40f), note(0.50f, 0.50f), note(1.00f, 0.49f),
                note(2.00f, 1.01f), note(3.00f, 0.98f), note(0.79f, 0.80f), note(0, 0), note(0.30f, 0.30f)));
        w[0].PreprocessRb(rb);
        List<String> result = new ArrayList<>();
        for (RoadbookNote n : rb) result.add(String.format(java.util.Locale.US, "%.2f%s", n.partial, n.set ? " set" : ""));
        // 1.00 - 0.50 = 0.50 replaces 0.49 and 2.00 - 1.00 = 1.00 replaces 1.01, while 0.98 is
        // 0.02 off and stays. 0.80 is 0.01 from its own total of 0.79, so it becomes 0.79 and
        // marks the 3.00 note. 0.00 equals its total after 0.79 and marks that note. 0.30 follows
        // a zero total and marks nothing, and 0.50 after 0.40 would mark the first note, which is
        // never marked.
        assertEquals(List.of("0.40", "0.50", "0.50", "1.00", "0.98 set", "0.79 set", "0.00", "0.30"), result);
    }
}
