package wellelio.functions;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.apache.commons.io.FileUtils;

/**
 * Folders, files and helpers shared by the whole program. Every folder and file lives in the
 * program folder, the one the program is started from.
 */
public class Util {

    // Build flags: a release build hides the debug buttons and prints little
    public static final boolean RELEASE = true;
    public static final boolean VERBOSE = false;
    public static final boolean MORE_VERBOSE = false;

    public static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("windows");
    public static final int N_AVAILABLE_THREADS = Runtime.getRuntime().availableProcessors();

    // The program folder holds user.cfg, the presets file, the 7-Zip executable and eng.traineddata
    public static final File PROGRAM_DIR = new File(System.getProperty("user.dir"));
    // Copied PDFs and their page images; ImageCropper reads every PNG in it
    public static final File WORK_DIR = new File(PROGRAM_DIR, "work");
    // Tulip images and the text files that CreateArchive packs
    public static final File OUTPUT_DIR = new File(PROGRAM_DIR, "output");

    public static final File RB_TO_CONVERT_FILE = GetProgressivePdfName(0);
    public static final File RB_TEXT_FILE = new File(OUTPUT_DIR, "roadbook.txt");
    public static final File MOD_FILE = new File(OUTPUT_DIR, "mod.txt");
    public static final File LAYOUT_PRESETS_FILE = new File(PROGRAM_DIR, "layoutPresets.dat");

    // Table stripes: light ones for the light themes, grey ones with light text for the dark theme
    public static final Color LIGHT_GRAY = new Color(235, 235, 235);
    public static final Color MID_GRAY = new Color(78, 80, 82);
    public static final Color DARK_GREY = new Color(60, 63, 65);
    public static final Color TEXT_GRAY = new Color(220, 220, 220);

    /**
     * The copy of the n-th picked PDF in the work folder, e.g. rb002.pdf for n = 2.
     */
    public static File GetProgressivePdfName(int n) {
        return new File(WORK_DIR, String.format("rb%03d.pdf", n));
    }

    /**
     * The image of one page of one PDF copy, e.g. work/rb000.pdf-001.png for file 0, page 1.
     */
    public static String GetImageFilename(int file, int page) {
        return new File(WORK_DIR, String.format("rb%03d.pdf-%03d.png", file, page)).getAbsolutePath();
    }

    /**
     * Empties a folder, creating it when it is missing.
     */
    public static void ClearDir(File dir) {
        try {
            if (dir.isDirectory()) {
                FileUtils.cleanDirectory(dir);
            } else {
                FileUtils.forceMkdir(dir);
            }
        } catch (IOException ex) {
            System.out.println("Could not clear " + dir + ": " + ex.getMessage());
        }
    }

    /**
     * Extracts an archive into destDir with 7-Zip, overwriting what is there.
     *
     * @param askPassword true to ask the user for the archive password first
     * @return 7-Zip's exit code; non-zero when the extraction failed or 7-Zip could not start
     */
    public static int ExtractArchive(File archive, File destDir, boolean askPassword) {
        String password = "";
        if (askPassword) {
            JPasswordField pwdField = new JPasswordField();
            int choice = JOptionPane.showConfirmDialog(null, pwdField, "Archive password",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (choice != JOptionPane.OK_OPTION) {
                return -1;
            }
            password = new String(pwdField.getPassword());
        }
        String execName = PROGRAM_DIR + File.separator + (IS_WINDOWS ? "7za.exe" : "7zz");
        List<String> command = new ArrayList<>(List.of(execName, "x", archive.getAbsolutePath(),
                "-o" + destDir.getAbsolutePath(), "-aoa", "-y"));
        if (!password.isEmpty()) {
            command.add("-p" + password);
        }
        try {
            ProcessBuilder pb = new ProcessBuilder(command);
            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            pb.redirectError(ProcessBuilder.Redirect.INHERIT);
            Process p = pb.start();
            // No console input: a password prompt reads end of file and fails instead of waiting
            p.getOutputStream().close();
            return p.waitFor();
        } catch (IOException ex) {
            System.out.println("Archive extraction failed: " + ex.getMessage());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    /**
     * The window icons at the usual sizes.
     */
    public static List<Image> CreateIconList() {
        List<Image> icons = new ArrayList<>();
        try {
            BufferedImage icon = ImageIO.read(Util.class.getResource("/wellelio/icon.png"));
            for (int size : new int[]{16, 24, 32, 48, 64, 128}) {
                icons.add(icon.getScaledInstance(size, size, Image.SCALE_SMOOTH));
            }
        } catch (IOException | IllegalArgumentException ex) {
            System.out.println("Could not load the window icon: " + ex.getMessage());
        }
        return icons;
    }
}
