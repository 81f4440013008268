package wellelio.functions;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JOptionPane;

import wellelio.models.ModNote;
import wellelio.models.RoadbookNote;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Writes the roadbook and mod text files, compresses the output folder into a
 * .7z archive and generates a printable PDF from the note images.
 */
public class RoadbookWriter {

    /**
     * Writes the txt notes file.
     *
     * @param roadbook The parsed roadbook as ArrayList
     * @param hiddenNotesPassword The password for hidden notes, if any
     * @param filename The name of the roadbook written in the header
     */
    public static void WriteRbTextFile(ArrayList<RoadbookNote> roadbook, String hiddenNotesPassword, String filename) {
        // The third header line is "No_Cripto" without a password, or "PW:" followed by the
        // password. A null password is not accepted, because isEmpty is called on it.
        if (hiddenNotesPassword.isEmpty()) {
            hiddenNotesPassword = "No_Cripto";
        } else {
            hiddenNotesPassword = "PW:" + hiddenNotesPassword;
        }

        if (filename.isEmpty()) {
            filename = "Unkown roadbook";
        }

        // Get current date dd/mm/yyyy and make generic notes file name
        String timeStamp = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        // The header has four lines: the name with the generation date, the note count, the
        // password line, and "VER:2".
        String header = filename + " - Generated with RoadbookWelleLio on " + timeStamp + "\n"
                + Integer.toString(roadbook.size()) + "\n" + hiddenNotesPassword + "\nVER:2\n";

        try {
            if (Util.VERBOSE) {
                System.out.println("RB Writer: trying to open: " + Util.RB_TEXT_FILE.getAbsolutePath());
            }
            FileWriter outputFile = new FileWriter(Util.RB_TEXT_FILE);
            outputFile.write(header);

            // Add one row for every element of the roadbook
            for (RoadbookNote n : roadbook) {
                // Row layout: reset&set&partial&total&tripToSet&noteName&[CR]&imageName&0.00&0.
                // For example, a note with reset set, partial 1.5, total 12.3, trip 0, name A,
                // shown, image 3 gives "1&0&1.5&12.3&0.0&A&&3&0.00&0".
                String reset = n.reset ? "1&" : "0&";
                String set = n.set ? "1&" : "0&";
                String cr = n.hideNote ? "CR&" : "&";
                outputFile.write(reset + set + Float.toString(n.partial) + "&" + Float.toString(n.total) + "&"
                        + Float.toString(n.tripToSet) + "&" + n.noteName + "&" + cr + n.imageName + "&0.00&0\n");
            }
            outputFile.close();
        } catch (IOException ex) {
            System.out.println("RB Writer I/O Exception while handling output file: " + ex.getMessage());
        }
    }

    /**
     * Writes the mods file.
     *
     * @param mods The list of parsed mods
     */
    public static void WriteModTextFile(ArrayList<ModNote> mods) {
        try {
            if (Util.VERBOSE) {
                System.out.println("RB Writer: trying to open: " + Util.MOD_FILE.getAbsolutePath());
            }
            FileWriter outputFile = new FileWriter(Util.MOD_FILE);

            // Add one row for every mod
            for (ModNote n : mods) {
                // A delete row carries only the opcode and the target, as "D&target&".
                if (n.opCode == ModNote.OPCODE_DELETE) {
                    // Delete operations have no parameters
                    outputFile.write(n.opCode + "&" + n.targetNote + "&\n");
                } else {
                    // Other operations: write all the fields
                    String reset = n.reset ? "1&" : "0&";
                    String set = n.set ? "1&" : "0&";
                    String cr = n.hideNote ? "CR&" : "&";
                    // Same layout as a roadbook row, prefixed by the opcode and the target note.
                    outputFile.write(n.opCode + "&" + n.targetNote + "&" + reset + set + Float.toString(n.partial) + "&" + Float.toString(n.total) + "&"
                            + Float.toString(n.tripToSet) + "&" + n.noteName + "&" + cr + n.imageName + "&0.00&0\n");
                }
            }
            outputFile.close();
        } catch (IOException ex) {
            System.out.println("RB Writer I/O Exception while handling output file: " + ex.getMessage());
        }
    }

    /**
     * Creates a .7z archive with the contents of the output directory.
     *
     * @param sourceFile The file whose folder receives the archive; if null the
     * output directory is used
     * @param archivePassword The password for the archive. If not set there is
     * no password
     * @param isMod True if the mod file is being saved
     */
    public static void CreateArchive(File sourceFile, String archivePassword, boolean isMod) {
        Runtime rt = Runtime.getRuntime();

        String destDir;
        // The archive goes next to sourceFile, or into the output directory when sourceFile is
        // null.
        if (sourceFile == null) {
            destDir = Util.OUTPUT_DIR.getAbsolutePath() + File.separator;
        } else {
            destDir = sourceFile.getParent() + File.separator;
        }

        File destFolder;
        String fileName;
        if (isMod) {
            // Use a MOD folder
            destFolder = new File(destDir + File.separator + "MOD");
            // Create file name
            fileName = "MOD" + File.separator + "rbMod.7z";
        } else {
            // Use a RB folder
            destFolder = new File(destDir + File.separator + "RB");
            // Create file name
            fileName = "RB" + File.separator + "RB.7z";
        }

        try {
            if (destFolder.exists()) {
                // The folder is emptied because 7-Zip's "a" command adds to an existing archive
                // rather than replacing it.
                FileUtils.cleanDirectory(destFolder);
            } else {
                destFolder.mkdir();
            }
        } catch (IOException ex) {
            System.out.println("Destination directory, clean failed: " + ex.getMessage());
        }

        // Select executable
        String execName;
        // The 7-Zip command line binary is expected in the program directory.
        if (Util.IS_WINDOWS) {
            execName = Util.PROGRAM_DIR + File.separator + "7za.exe";
        } else {
            execName = Util.PROGRAM_DIR + File.separator + "7zz";
        }

        // No shell runs this array, so the trailing "*" reaches 7-Zip unexpanded and 7-Zip matches
        // the files itself.
        String command[];
        // If a password has been set
        if (!archivePassword.isEmpty()) {
            // 7zip via terminal, needs a 'a' subcommand to add files and options
            // "-pPASSWORD" (specifies encryption password) followed by <archive name>
            // and list of files (with filename containing the extension)
            command = new String[]{execName, "a", destDir + fileName, "-p" + archivePassword,
                Util.OUTPUT_DIR.getAbsolutePath() + File.separator + "*"};
        } else // else password missing
        {
            // 7zip via terminal, needs a 'a' subcommand to add files followed
            // by <archive name> and list of files (with filename containing the extension)
            command = new String[]{execName, "a", destDir + fileName,
                Util.OUTPUT_DIR.getAbsolutePath() + File.separator + "*"};
        }
        if (Util.VERBOSE) {
            for (String s : command) {
                // Do not print the archive password
                System.out.print((s.startsWith("-p") ? "-p***" : s) + " ");
            }
        }
        System.out.print("\n");

        try {
            // exec returns without waiting for 7-Zip, so the archive may still be in progress when
            // this method returns.
            rt.exec(command);
        } catch (IOException ex) {
            System.out.println("Execution failed: " + ex.getMessage());
        }
    }

    /**
     * Generates a printable PDF containing the pngs of the roadbook's notes in the output directory.
     *
     * @param roadbook The parsed roadbook to function
     * @param outputFilePath The path of the output file.
     */
    public static void CreatePDF(ArrayList<RoadbookNote> roadbook, String outputFilePath) {
        try (PDDocument doc = new PDDocument()) {
            // Check if the file exists
            File f = new File(outputFilePath);
            if (f.exists()) {
                // If it already exists, then the user will have already been warned so just delete it
                f.delete();
            }

            // For example, 14 notes fill two pages of 6 and leave rest 2 for a third page.
            int notesPerPage = 6;
            int numPages = roadbook.size() / notesPerPage;
            int rest = roadbook.size() % notesPerPage;
            if (rest != 0) {
                numPages++;
            }

            // Iterate on the number of pages; the last one holds the rest
            for (int k = 0; k < numPages; k++) {
                // Create new A5 page
                PDPage pageA5 = new PDPage(PDRectangle.A5);
                doc.addPage(pageA5);

                // Get size of page and image
                float dimPageH = pageA5.getMediaBox().getHeight();
                float dimPageW = pageA5.getMediaBox().getWidth();

                float offsetY = 0;

                // Calculate offset X and Y for the notes of this page, starting from the top and going down
                for (int i = k * notesPerPage; i < Math.min(k * notesPerPage + notesPerPage, roadbook.size()); i++) {
                    // Note i is drawn from its own image, named after roadbook.get(i).imageName.
                    String pngNotePath = Util.OUTPUT_DIR.getAbsolutePath() + File.separator + roadbook.get(i).imageName + ".png";
                    PDImageXObject pdImage = PDImageXObject.createFromFile(pngNotePath, doc);

                    // Scaling is in points. A 770 px wide image becomes about 214 pt, against an
                    // A5 width of about 420 pt.
                    float imageWidth = pdImage.getWidth() / 3.6f;  // scaled down
                    float imageHeight = pdImage.getHeight() / 3.6f;

                    float offsetX = (dimPageW - imageWidth) / 2;

                    // offsetY is reset on every page, so 0 marks the first image of the page.
                    if (offsetY == 0) // For the first image
                    {
                        // This simplifies to 5 * (imageHeight + 2). Each later image steps down by
                        // imageHeight - 1, so adjacent borders overlap by 1 pt. For example, with
                        // height 100 the offsets are 510, 411, 312 and so on.
                        offsetY = dimPageH - ((dimPageH - (imageHeight + 2f) * 5));
                    } else {
                        offsetY -= (imageHeight - 1f);
                    }

                    // Create content stream
                    try (PDPageContentStream cont = new PDPageContentStream(doc, pageA5, PDPageContentStream.AppendMode.APPEND, true, true);) {

                        cont.setStrokingColor(Color.BLACK);
                        cont.setNonStrokingColor(Color.BLACK);

                        PDFont font = PDType1Font.HELVETICA_BOLD;

                        // Coordinates in PDF space start at the bottom left, so the offsets are
                        // the lower-left corner of the image.
                        cont.drawImage(pdImage, offsetX, offsetY, imageWidth, imageHeight);

                        // Draw partial/total box without overwriting the note
                        cont.setLineWidth(0.75f);   // Rectangle edges
                        // Box for the note itself
                        cont.addRect(offsetX, offsetY, imageWidth, imageHeight);
                        // Rectangle for the partial
                        cont.addRect(offsetX, offsetY, 39f, 18f);
                        // Vertical line closing the distance column
                        cont.moveTo(offsetX + 78f, offsetY + imageHeight);
                        cont.lineTo(offsetX + 78f, offsetY);
                        cont.closeAndStroke();

                        /*
                         * Draw number for partial/total. Default font size 30.
                         * If total is above 99.99 then reduce the dimension to
                         * 25 so that it does not overflow outside the
                         * rectangle. If the next note's total equals its
                         * partial and this total is not zero, then write the
                         * total and 0,00 below it instead of the partial.
                         */
                        int dimFont = 30;
                        // Two decimals with a comma, for example 123.456 becomes "123,46".
                        // Locale.US fixes the dot before the replace.
                        String total = String.format(Locale.US,"%.2f", roadbook.get(i).total).replace(".", ",");

                        // If the next note's total is equal to its partial; the last note has no next one
                        if (i + 1 < roadbook.size() && Math.round(roadbook.get(i+1).total * 100) == Math.round(roadbook.get(i+1).partial * 100) && 
                             Math.round(roadbook.get(i).total * 100) != 0) {
                            // Print only one number as total
                            dimFont = 25;
                            cont.beginText();
                            cont.setFont(font, dimFont);
                            // PDFBox widths are in thousandths of the font size. For example, 2000
                            // units at size 25 give 50 pt, centred in the 78 pt column at x offset
                            // 14.
                            float totWidth = (font.getStringWidth(total) / 1000) * dimFont;
                            cont.newLineAtOffset(offsetX + (78f - totWidth) / 2, offsetY + 67f);
                            cont.showText(total);
                            cont.endText();

                            // Print 0,00 below the total
                            cont.beginText();
                            totWidth = (font.getStringWidth("0,00") / 1000) * dimFont;
                            cont.newLineAtOffset(offsetX + (78f - totWidth) / 2, offsetY + 40f);
                            cont.showText("0,00");
                            cont.endText();                        
                        } // else print normal partial/total
                        else {
                            // Totals above 99.99 have three integer digits, so the font shrinks to
                            // 25 to keep them inside the column.
                            if (roadbook.get(i).total > 99.99) {
                                dimFont = 25;
                            }

                            cont.beginText();
                            cont.setFont(font, dimFont);
                            float totWidth = (font.getStringWidth(total) / 1000) * dimFont;
                            cont.newLineAtOffset(offsetX + (78f - totWidth) / 2, offsetY + 67f);
                            cont.showText(total);
                            cont.endText();

                            // Write the partial on its rectangle
                            cont.beginText();
                            // Partial to use 15 as font size
                            cont.setFont(font, 15);
                            String partial = String.format(Locale.US,"%.2f", roadbook.get(i).partial).replace(".", ",");
                            float parWidth = (font.getStringWidth(partial) / 1000) * 15;
                            // Centres the partial in the 39 by 18 box at the note's bottom left.
                            cont.newLineAtOffset(offsetX + (39f - parWidth) / 2, offsetY + 5f);
                            cont.showText(partial);
                            cont.endText();
                        }
                    }
                }
            }
            doc.save(outputFilePath);
            doc.close();

            JOptionPane.showMessageDialog(null, "PDF file created: " + outputFilePath);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, "I/O exception when writing PDF file: " + ex.getMessage());
        }
    }
}
