package wellelio.functions;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import wellelio.models.RoadbookNote;

import org.apache.pdfbox.tools.imageio.ImageIOUtil;

/**
 * Stamps newNames[i] onto the image of note i for every i in startIdx..startIdx+size-1. rb and
 * newNames are indexed by the same i, so both must cover that whole range.
 */
class ImageNumbererThread implements Runnable {

    final ArrayList<RoadbookNote> rb;
    final String[] newNames;
    final int startIdx;
    final int finishIdx;
    // Counted down by every thread once its temp files are written
    final CountDownLatch written;

    public ImageNumbererThread(ArrayList<RoadbookNote> rb, String[] newNames, int startIdx, int size, CountDownLatch written) {
        this.rb = rb;
        this.newNames = newNames;
        this.startIdx = startIdx;
        this.finishIdx = startIdx + size;
        this.written = written;
    }

    @Override
    public synchronized void run() {
        // Counted down however the loop ends, so no thread waits for one that failed
        try {
            // Add the new names to the converted files, store them as temp files
            for (int i = startIdx; i < finishIdx; i++) {
                // Create file objects
                File srcImgFile = new File(Util.OUTPUT_DIR.getAbsolutePath() + File.separator + rb.get(i).imageName + ".png");
                // Every new image is written under a "temp" name first. No destination name can
                // replace a source image before every thread has read all of its own.
                File tempImgFile = new File(Util.OUTPUT_DIR.getAbsolutePath() + File.separator + "temp" + newNames[i] + ".png");
                try {
                    // Read source file in, draw the number on it and store it back
                    BufferedImage image = ImageIO.read(srcImgFile);
                    Graphics2D g2d = image.createGraphics();
                    // Erase the previous number from the image
                    g2d.setColor(Color.WHITE);
                    // The white box runs from x = 755 - 2w to x = 770 and from y 290 to 335. Here w is
                    // the label width in Arial bold 40, the font of the label, so the box covers it and
                    // an older, wider one. For w = 10 the box starts at 735 and is 35 wide.
                    g2d.setFont(new Font("Arial", Font.BOLD, 40));
                    g2d.fillRect((755 - (g2d.getFontMetrics().stringWidth(newNames[i]) * 2)), 290,
                            (770 - (755 - g2d.getFontMetrics().stringWidth(newNames[i]) * 2)), 45);

                    g2d.setColor(Color.BLACK);
                    // Right-aligns the label so it ends at x 770, on baseline 330, using the width in
                    // Arial bold 40.
                    g2d.drawString(newNames[i], (770 - g2d.getFontMetrics().stringWidth(newNames[i])), 330);

                    g2d.dispose();
                    ImageIOUtil.writeImage(image, tempImgFile.getAbsolutePath(), 300);

                } catch (IOException ex) {
                    // A failing note is skipped and the loop goes on with the next one. A temp file
                    // written in part is removed, so the rename below leaves this note alone.
                    System.out.println("I/O exception: " + ex.getMessage());
                    tempImgFile.delete();
                }
            }
        } finally {
            written.countDown();
        }

        // A destination name here can be a source image of another thread's range, so the
        // renaming waits for all threads to have read theirs
        try {
            written.await();
        } catch (InterruptedException ex) {
            System.out.println("InterruptedException: " + ex.getMessage());
            return;
        }

        // Rename the files removing the temp prefix
        for (int i = startIdx; i < finishIdx; i++) {
            File tempImgFile = new File(Util.OUTPUT_DIR.getAbsolutePath() + File.separator + "temp" + newNames[i] + ".png");
            File destImgFile = new File(Util.OUTPUT_DIR.getAbsolutePath() + File.separator + newNames[i] + ".png");
            // A note whose image could not be read or written has no temp file, and keeps the
            // file under its destination name as it is
            if (!tempImgFile.exists()) continue;
            // Delete the original files without prefix
            if (destImgFile.exists()) {
                // The existing file is removed first because File.renameTo does not reliably
                // replace an existing target on every platform.
                destImgFile.delete();
            }

            // Rename the new files with temp prefix: remove the prefix
            tempImgFile.renameTo(destImgFile);
        }
    }

}
