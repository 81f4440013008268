package wellelio.functions;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.SwingWorker;

import wellelio.models.LayoutPreset;
import wellelio.models.RoadbookNote;

import net.sourceforge.tess4j.ITesseract;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import org.apache.pdfbox.tools.imageio.ImageIOUtil;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.HighGui;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Crops roadbook images into single tulips following the selected parsing profile,
 * and sets a progress bar
 *
 */
public class ImageCropper extends SwingWorker<Void, Void>  {
	
    /**
     * Shared by every instance and worker thread. A change must be made before execute to affect a
     * run.
     */
    public static int grayThreshold = 150;
    public static int detectionAlgorithm = 1;
    
    private final LayoutPreset layout;
    private final ArrayList<RoadbookNote> roadbook = new ArrayList<>();
    
    private int globalProgress = 0;
    private int numImages = 0;
    private int pxTolerance = 25; // replaced by the constructor's tolerance
    
    private static int tulipsFound = 0;
    
    private File[] pngList;

    public ImageCropper(LayoutPreset lp, int tolerance) {
        layout = lp;
        pxTolerance = tolerance;
        System.out.println("Running ImageCropper with layout " + lp.name);
    }
    
    /**
     * Increments a progress bar when one of the threads finishes to crop an image
     */
    private void UpdateProgress() {
	globalProgress++;
	// Only workers call this, once per image, so numImages is at least 1 here. E.g. 3 of 8 images
	// gives 37.
	setProgress(globalProgress * 100 / numImages);
    }
    
    /**
     * Increments global variable counting found tulips
     */
    private void CountNotes() {
        // Static, so the count accumulates across all ImageCropper instances.
        tulipsFound++;
    }
    
    /**
     * Returns the roadbook found by all the threads
     * @return Roadbook
     */
    public ArrayList<RoadbookNote> GetRoadbook() {
        return this.roadbook;
    }
    
    /**
    * Launches multiple threads to crop and read all the PNGs in workspace.
    * When all the threads are over, take the found fragments from each thread
    * and merge them inside of a single roadbook.
    * Should be re-developed from scratches, but works for now.
     */
    @Override
    public Void doInBackground() {
        setProgress(0);
        pngList = Util.WORK_DIR.listFiles(new FilenameFilter() { @Override public boolean accept(File dir, String name) { return name.toLowerCase().endsWith(".png"); }});
        numImages = pngList.length;
        // Names must carry a three-digit file number at chars 2 to 4 and a page number at chars 10
        // to 12, as in "rb000.pdf-001.png" (file 0, page 1). Other names throw while sorting. Both
        // values stay below 1000, so the subtraction cannot overflow.
        Arrays.sort(pngList, new Comparator<File>() { @Override
            public int compare(File f1, File f2) {
                // Get file numbers from names
                int n1 = GetFileNumber(f1.getName());
                int n2 = GetFileNumber(f2.getName());
                int diff = n1 - n2;
                if(diff != 0) return diff;
                // If file numbers match, check pages
                n1 = GetPageNumber(f1.getName());
                n2 = GetPageNumber(f2.getName());
                diff = n1 - n2;
                return diff; }
            private int GetPageNumber(String filename) { return(Integer.parseInt(filename.substring(10, 13))); }
            private int GetFileNumber(String filename) { return(Integer.parseInt(filename.substring(2, 5)));} } );
        // one partial roadbook per thread
        ArrayList<RoadbookNote>[] threadRoadbooks = new ArrayList[Util.N_AVAILABLE_THREADS];
        for(int i = 0; i < Util.N_AVAILABLE_THREADS; i++) threadRoadbooks[i] = new ArrayList<>();
        ExecutorService threadPool = Executors.newFixedThreadPool(Util.N_AVAILABLE_THREADS);
        // remaining pngs to elaborate after threading
        int rest = numImages % Util.N_AVAILABLE_THREADS;
        int pagesPerThread = numImages / Util.N_AVAILABLE_THREADS;
        if(rest == 0){
            for(int i = 0; i < Util.N_AVAILABLE_THREADS; i++) {
                // The four-argument constructor derives the start as pagesPerThread times the
                // thread number, which gives contiguous blocks when rest is zero.
                CropperThread crop = new CropperThread(i, pagesPerThread, this, threadRoadbooks[i]);
                threadPool.submit(crop);
            }
        }
        else{
            int i = 0;
            int currentStart = 0;
            // the first threads take one extra png each
            for(; i < rest; i++) {
                threadPool.submit(new CropperThread(i, currentStart, pagesPerThread + 1, this, threadRoadbooks[i]));
                currentStart += (pagesPerThread + 1);
            }
            // elaborate remaining images with other threads
            for(; i < Util.N_AVAILABLE_THREADS; i++){
                threadPool.submit(new CropperThread(i, currentStart, pagesPerThread, this, threadRoadbooks[i]));
                currentStart += pagesPerThread;
            }
        }
        // wait for all threads to finish
        try{
            // Merging must wait for the pool: each partial roadbook is a plain list filled by one
            // worker, and termination makes its contents visible here.
            threadPool.shutdown();
            threadPool.awaitTermination(1, TimeUnit.DAYS);
        } catch(InterruptedException ex) {
            System.out.println("InterruptedException: " + ex.getMessage());
        }
        // Threads own contiguous blocks of the sorted list and are merged in index order, so the
        // merged roadbook keeps page order. Notes are renumbered from 1.
        int localCount = 0;
        for(int i = 0; i < Util.N_AVAILABLE_THREADS; i++) {
            if(threadRoadbooks[i] != null) {
                for(int k = 0; k < threadRoadbooks[i].size(); k++) {
                    roadbook.add(threadRoadbooks[i].get(k));
                    roadbook.get(localCount).noteName = Integer.toString(localCount + 1);
                    // Each worker saved its image as t<thread>-<per-thread counter>.png, matching
                    // imageName, so the file is renamed to the global number before imageName is
                    // overwritten.
                    File oldImageName = new File(Util.OUTPUT_DIR.getAbsolutePath() + File.separator + "t" + Integer.toString(i) + "-" + roadbook.get(localCount).imageName + ".png");
                    File newImageName = new File(Util.OUTPUT_DIR.getAbsolutePath() + File.separator + Integer.toString(localCount + 1) + ".png");
                    oldImageName.renameTo(newImageName);
                    roadbook.get(localCount).imageName = Integer.toString(localCount + 1);
                    localCount++;
                }
            }
        }
        return null;
    }
    
    /**
     * Beeeeeeeeeeeeep
     */
    @Override
    public void done() {
	// highlights end of process
	Toolkit.getDefaultToolkit().beep();
    }
    
    /**
     * Inner class, so it reads pngList, layout and pxTolerance of the enclosing cropper. Each
     * worker has its own Tesseract instance and partial roadbook.
     */
    class CropperThread implements Runnable {
        private final int threadNumber;
        private final int imagesPerThread;
        private final int startingIndex;
        private final ImageCropper parentThread;
        private final ITesseract tesseract;
        private final ArrayList<RoadbookNote> threadRoadbook;

        /**
         * Crops one or more PNG files and saves images of multiple notes to disk
         * @param threadNumber
         * @param imagesPerThread
         * @param parentThread
         * @param threadRoadbook
         */
    	public CropperThread(int threadNumber, int imagesPerThread, ImageCropper parentThread, ArrayList<RoadbookNote> threadRoadbook) {
            this.threadNumber = threadNumber;
            this.startingIndex = imagesPerThread * threadNumber;
            this.imagesPerThread = imagesPerThread;
            this.threadRoadbook = threadRoadbook;
            this.parentThread = parentThread;

            // initialize Tesseract OCR reader
            tesseract = new Tesseract();
            tesseract.setDatapath(Util.PROGRAM_DIR.getAbsolutePath());
            // Restricts OCR output to digits, dot and comma.
            tesseract.setVariable("tessedit_char_whitelist", "0123456789.,");
    	}
        
        public CropperThread(int threadNumber, int startingIndex, int imagesPerThread, ImageCropper parentThread, ArrayList<RoadbookNote> threadRoadbook) {
            this.threadNumber = threadNumber;
            this.startingIndex = startingIndex;
            this.imagesPerThread = imagesPerThread;
            this.threadRoadbook = threadRoadbook;
            this.parentThread = parentThread;

            // initialize Tesseract OCR reader
            tesseract = new Tesseract();
            tesseract.setDatapath(Util.PROGRAM_DIR.getAbsolutePath());
            tesseract.setVariable("tessedit_char_whitelist", "0123456789.,");
    	}

        @Override
        public void run() {
            if(Util.VERBOSE) System.out.println("Starting ImageCropper thread number " + threadNumber);
            int finishingIndex = startingIndex + imagesPerThread;
            int threadPngName = 0;
            for(int i = startingIndex; i < finishingIndex; i++) {                
                if(Util.VERBOSE) System.out.println("T" + threadNumber + " reading image " + pngList[i].getAbsolutePath());
                Mat sourceImageMatrix = Imgcodecs.imread(pngList[i].getAbsolutePath());
                // An image that can't be read gives no notes; it still counts for the progress and
                // the thread goes on with the rest of its range.
                if(sourceImageMatrix.empty()) {
                    System.out.println("Could not open or find the image");
                    synchronized(parentThread) { parentThread.UpdateProgress(); }
                    continue;
                }
                Rect[] boundRect = DetectSquares(sourceImageMatrix);
                if(Util.VERBOSE) System.out.println("T" + threadNumber + " found " + boundRect.length + " rectangles");
                
                // Obtaining filtered list
                List<Rect> goodRectsList = new ArrayList<>();
                if(detectionAlgorithm == 1) {
                    Rect rectKm = null, rectTulip = null;
                    // Results depend on the contour order from DetectSquares. A km box is added in
                    // the same pass it is found, so it pairs only with a tulip seen at or before
                    // it. The tulip x window is a fixed 5 px, not pxTolerance.
                    for(Rect r : boundRect){                        
                        if(r.x > layout.rect[LayoutPreset.KM_BOX].x - pxTolerance && r.x < layout.rect[LayoutPreset.KM_BOX].x + pxTolerance && r.width > layout.rect[LayoutPreset.KM_BOX].width - pxTolerance && r.width < layout.rect[LayoutPreset.KM_BOX].width + pxTolerance) {
                            rectKm = r;
                        }
                        if(r.x > layout.rect[LayoutPreset.TULIP].x - 5 && r.x < layout.rect[LayoutPreset.TULIP].x + 5) {
                            rectTulip = r;
                        }
                        if(rectKm != null) {
                            // Both height checks cap the tulip against the km box and the tighter
                            // one wins: a km box 100 px high pairs only with a tulip under 125 px.
                            // A paired km box takes the tulip height so the crops below cover the
                            // whole tulip.
                            if(rectTulip != null && rectKm.y > rectTulip.y - 5 && rectKm.y < rectTulip.y + 5 && (rectKm.height > rectTulip.height * 0.75 && rectTulip.height < rectKm.height * 1.25)) {
                                if(Util.VERBOSE) System.out.println(rectKm + " " + rectTulip);
                                rectKm.height = rectTulip.height;
                                goodRectsList.add(rectKm);
                                rectKm = null;
                                rectTulip = null;
                            }
                            else {
                                // Without a matching tulip the km box is still kept, with its own
                                // height.
                                goodRectsList.add(rectKm);
                                rectKm = null;
                            }
                        }
                    }
                }
                else {
                    List<Rect> kmRects = new ArrayList<>();
                    List<Rect> tulipRects = new ArrayList<>();
                    for(Rect r : boundRect){
                        if(r.x > layout.rect[LayoutPreset.KM_BOX].x - pxTolerance && r.x < layout.rect[LayoutPreset.KM_BOX].x + pxTolerance && r.width > layout.rect[LayoutPreset.KM_BOX].width - pxTolerance && r.width < layout.rect[LayoutPreset.KM_BOX].width + pxTolerance) {
                            kmRects.add(r);
                        }
                        if(r.x > layout.rect[LayoutPreset.TULIP].x - pxTolerance && r.x < layout.rect[LayoutPreset.TULIP].x + pxTolerance) {
                            tulipRects.add(r);
                        }
                    }
                    
                    // Each tulip pairs with at most one km box, since it is removed once used. Km
                    // boxes with no tulip within pxTolerance of their y are dropped.
                    for(int kmRectIdx = 0; kmRectIdx < kmRects.size(); kmRectIdx++) {
                        for(int tulipRectIdx = 0; tulipRectIdx < tulipRects.size(); tulipRectIdx++) {
                            if(kmRects.get(kmRectIdx).y > tulipRects.get(tulipRectIdx).y - pxTolerance && kmRects.get(kmRectIdx).y < tulipRects.get(tulipRectIdx).y + pxTolerance) {
                                // E.g. an expected tulip height of 200 gives a 350 px cap. A
                                // taller match leaves the km box at its own height, but the box is
                                // still kept.
                                if(kmRects.get(kmRectIdx).height < tulipRects.get(tulipRectIdx).height && tulipRects.get(tulipRectIdx).height < layout.rect[LayoutPreset.TULIP].height * 1.75) { // the upper limit is set as 1.75 times the expected height
                                    kmRects.get(kmRectIdx).height = tulipRects.get(tulipRectIdx).height;
                                }
                                goodRectsList.add(kmRects.get(kmRectIdx));
                                tulipRects.remove(tulipRectIdx);
                                break;
                            }
                        }
                    }
                }
                
                // Sorted by y so notes on a page come out top to bottom.
                Collections.sort(goodRectsList, (Rect r1, Rect r2) -> {
                    return r1.y == r2.y ? 0 : r1.y < r2.y ? -1 : 1;
                } );
                if(Util.VERBOSE) System.out.println("T" + threadNumber + " matched " + goodRectsList.size() + " rects with selected profile");
                Rect[] goodRectsArray = goodRectsList.toArray(new Rect[goodRectsList.size()]);
                
                // Crop region on each kmRect containing a possible tulip
                DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
                // Forcing '.' keeps df output parseable by Float.parseFloat whatever the default
                // locale. "#.##" with HALF_UP keeps at most two decimals, e.g. 3.14159 becomes
                // "3.14".
                decimalFormatSymbols.setDecimalSeparator('.');
                DecimalFormat df = new DecimalFormat("#.##", decimalFormatSymbols);
                df.setRoundingMode(RoundingMode.HALF_UP);
                for(Rect goodRect : goodRectsArray) {					
                    RoadbookNote note = new RoadbookNote();
                    try {
                        BufferedImage sourceImage = ImageIO.read(new File (pngList[i].getAbsolutePath()));
                        // first kmRect
                        BufferedImage kmBox = sourceImage.getSubimage(goodRect.x, goodRect.y, goodRect.width, goodRect.height);

                        if (Util.MORE_VERBOSE) {
                            // extract numbers from subimages of current kmBox
                            String str_tot = tesseract.doOCR(kmBox.getSubimage(layout.rect[LayoutPreset.KM_TEXT_TOTAL].x, layout.rect[LayoutPreset.KM_TEXT_TOTAL].y, layout.rect[LayoutPreset.KM_TEXT_TOTAL].width, layout.rect[LayoutPreset.KM_TEXT_TOTAL].height));
                            str_tot = str_tot.trim();
                            String str_par = tesseract.doOCR(kmBox.getSubimage(layout.rect[LayoutPreset.KM_TEXT_PARTIAL].x, layout.rect[LayoutPreset.KM_TEXT_PARTIAL].y, layout.rect[LayoutPreset.KM_TEXT_PARTIAL].width, layout.rect[LayoutPreset.KM_TEXT_PARTIAL].height));
                            str_par = str_par.trim();

                            System.out.println("TesseractOCR: total " + str_tot + ", partial " + str_par + ";");

                            // replace commas with dots
                            str_tot = str_tot.replace(",", ".").replace("\n", "");
                            str_par = str_par.replace(",", ".").replace("\n", "");

                            System.out.println("Replaced commas with dots: total " + str_tot + ", partial " + str_par + ";");

                            // Text that is not a number, such as a lone separator or digits split by a
                            // space, leaves the values at 0 as an empty read does; the note keeps its image.
                            try {
                                // if there's two or more dots, remove them and divide by 100 at the end
                                long dots = str_tot.chars().filter(ch -> ch == '.').count();
                                float f_tot;
                                // E.g. "1.234.56" becomes 123456 and then 1234.56. The whitelist
                                // limits OCR text to digits, dots, commas and whitespace.
                                if (dots > 1) {
                                    str_tot = str_tot.replace(".", "");
                                    f_tot = Float.parseFloat(str_tot);
                                    f_tot /= 100;
                                } else if (str_tot.equals("")) {
                                    f_tot = 0;
                                } else {
                                    f_tot = Float.parseFloat(str_tot);
                                }

                                // if there's two or more dots, remove them and divide by 100 at the end
                                dots = str_par.chars().filter(ch -> ch == '.').count();
                                float f_par;
                                if (dots > 1) {
                                    str_par = str_par.replace(".", "");
                                    f_par = Float.parseFloat(str_par);
                                    f_par /= 100;
                                } else if (str_par.equals("")) {
                                    f_par = 0;
                                } else {
                                    f_par = Float.parseFloat(str_par);
                                }

                                System.out.println("Converted to float: total " + f_tot + ", partial " + f_par + ";");

                                str_tot = df.format(f_tot);
                                str_par = df.format(f_par);

                                System.out.println("Formatted strings: total " + str_tot + ", partial " + str_par + ";");

                                note.total = Float.parseFloat(str_tot);
                                // A total over 1000 is divided by 100 once more, e.g. "123456" read
                                // with no dot becomes 1234.56.
                                if (note.total > 1000) note.total = note.total / 100;
                                note.partial = Float.parseFloat(str_par);

                                System.out.println("saved values: total " + note.total + ", partial " + note.partial + ";");
                            } catch (NumberFormatException ex) {
                                System.out.println("Km values not read: " + ex.getMessage());
                            }
                        } else {
                            // extract numbers from subimages of current kmBox
                            String strTot = tesseract.doOCR(kmBox.getSubimage(layout.rect[LayoutPreset.KM_TEXT_TOTAL].x, layout.rect[LayoutPreset.KM_TEXT_TOTAL].y, layout.rect[LayoutPreset.KM_TEXT_TOTAL].width, layout.rect[LayoutPreset.KM_TEXT_TOTAL].height)).replace(",", ".").replace("\n", "");
                            String strPar = tesseract.doOCR(kmBox.getSubimage(layout.rect[LayoutPreset.KM_TEXT_PARTIAL].x, layout.rect[LayoutPreset.KM_TEXT_PARTIAL].y, layout.rect[LayoutPreset.KM_TEXT_PARTIAL].width, layout.rect[LayoutPreset.KM_TEXT_PARTIAL].height)).replace(",", ".").replace("\n", "");

                            // Text that is not a number, such as a lone separator or digits split by a
                            // space, leaves the values at 0 as an empty read does; the note keeps its image.
                            try {
                                // if there's two or more dots, remove them and divide by 100 at the end
                                long dots = strTot.chars().filter(ch -> ch == '.').count();

                                float tot;
                                if (dots > 1) {
                                    strTot = strTot.replace(".", "");
                                    tot = Float.parseFloat(strTot);
                                    tot /= 100;
                                } else if (strTot.equals("")) {
                                    tot = 0;
                                } else {
                                    tot = Float.parseFloat(strTot);
                                }

                                // if there's two or more dots, remove them and divide by 100 at the end
                                dots = strPar.chars().filter(ch -> ch == '.').count();
                                float par;
                                if (dots > 1) {
                                    strPar = strPar.replace(".", "");
                                    par = Float.parseFloat(strPar);
                                    par /= 100;
                                } else if (strPar.equals("")) {
                                    par = 0;
                                } else {
                                    par = Float.parseFloat(strPar);
                                }

                                // Same over-1000 rule as the verbose branch, so both paths store equal
                                // totals.
                                note.total = tot > 1000 ? tot / 100 : tot;
                                note.partial = par;
                            } catch (NumberFormatException ex) {
                                System.out.println("Km values not read: " + ex.getMessage());
                            }
                        }

                        // The counter runs over all images of this thread, so names are unique per
                        // thread. The t<thread> prefix keeps files unique until the merge.
                        note.noteName = Integer.toString(threadPngName++);
                        note.imageName = note.noteName;

                        // White 1280x340 canvas; the tulip is stretched into the right 1000 px.
                        BufferedImage output = new BufferedImage(1280, 340, BufferedImage.TYPE_INT_RGB);
                        if(Util.VERBOSE) System.out.println("T" + threadNumber + " read total: " + note.total + ", partial: " + note.partial + ", for note number " + note.noteName);
                        String save = Util.OUTPUT_DIR.getAbsolutePath() + File.separator + "t" + Integer.toString(threadNumber) + "-" + note.imageName + ".png";
                        Graphics2D g2d = output.createGraphics();
                        g2d.setColor(Color.WHITE);
                        g2d.fillRect(0,0,1280,340);
                        // tulip subimage, to the right of the km box
                        BufferedImage tulipBox = sourceImage.getSubimage(goodRect.x + goodRect.width + 5, goodRect.y, layout.rect[LayoutPreset.TULIP].width, goodRect.height);
                        g2d.drawImage(tulipBox, 280, 0, 1000, 340, null);
                        ImageIOUtil.writeImage(output, save, 300);
                        if(Util.VERBOSE) System.out.println("T" + threadNumber + " saved tulip image as " + save);
                    } catch (IOException ex) {
                        System.out.println("I/O exception: " + ex.getMessage());
                    } catch (TesseractException ex) {
                        System.out.println("Tesseract exception: " + ex.getMessage());
                    }
                    // The note is counted and added even after a caught exception, keeping one
                    // entry per matched rect.
                    synchronized(parentThread) {
                        parentThread.CountNotes();
                    }
                    // No lock needed: this list belongs to this worker alone.
                    threadRoadbook.add(note);
                }
                if(Util.VERBOSE) System.out.println("T" + threadNumber + "'s goodRectArray is over");
                synchronized(parentThread) {
                    parentThread.UpdateProgress();                    
                }
            }
        }
    }
    
    /**
     * Writes the new note numbers on the note images, using multiple threads
     * @param rb
     * @param newNames
     */
    static public void ManuallyAddNoteNumbers(ArrayList<RoadbookNote> rb, String[] newNames) {
        ExecutorService threadPool = Executors.newFixedThreadPool(Util.N_AVAILABLE_THREADS);
        // One count per thread; the pool runs all of them at once, so none waits in vain
        CountDownLatch written = new CountDownLatch(Util.N_AVAILABLE_THREADS);
        // remaining pages to elaborate after threading
        int rest = rb.size() % Util.N_AVAILABLE_THREADS;
        int imagesPerThread = rb.size() / Util.N_AVAILABLE_THREADS;
        if(rest == 0){
            for(int i = 0; i < Util.N_AVAILABLE_THREADS; i++) {
                threadPool.submit(new ImageNumbererThread(rb, newNames, i * imagesPerThread, imagesPerThread, written));
            }
        }
        else{
            int i = 0;
            int currentStart = 0;
            // the first threads take one extra page each
            for(; i < rest; i++) {
                threadPool.submit(new ImageNumbererThread(rb, newNames, currentStart, imagesPerThread + 1, written));
                currentStart += (imagesPerThread + 1);
            }
            // elaborate remaining pages with other threads
            for(; i < Util.N_AVAILABLE_THREADS; i++){
                threadPool.submit(new ImageNumbererThread(rb, newNames, currentStart, imagesPerThread, written));
                currentStart += imagesPerThread;
            }
        }
        // wait for all threads to finish
        try{
            threadPool.shutdown();
            threadPool.awaitTermination(1, TimeUnit.DAYS);
        } catch(InterruptedException ex) {
            System.out.println("InterruptedException: " + ex.getMessage());
        }
    }
    
    static public void ManuallyAddNoteNumber(File img, String name) {
        try {
            BufferedImage n_tulip = ImageIO.read(img);
            Graphics2D g2d = n_tulip.createGraphics();
            // clear the area behind the number, then draw it right-aligned
            g2d.setColor(Color.WHITE);
            // The cleared box is sized with the 40 pt Arial of the number, doubled, so it covers
            // the number and an older, wider one. E.g. a 20 px width clears x 715 to 770, y 290 to
            // 335, behind the number's baseline at 330.
            g2d.setFont(new Font("Arial",Font.BOLD,40));
            g2d.fillRect(755 - g2d.getFontMetrics().stringWidth(name) * 2, 290, 770 - (755 - g2d.getFontMetrics().stringWidth(name) * 2), 45);               
            g2d.setColor(Color.BLACK);
            // Right-aligned so the number ends at x 770 whatever its length.
            g2d.drawString(name, 770 - g2d.getFontMetrics().stringWidth(name), 330);
            g2d.dispose();
            // Overwrites the source file in place at 300 dpi.
            ImageIOUtil.writeImage(n_tulip, img.getAbsolutePath(), 300);
        } catch (IOException ex) {
            System.out.println("I/O exception: " + ex.getMessage());
        }
    }
    
    /**
     * Test method for the OpenCV rectangle detection
     */
    static public void TestOpenCV() {
        Mat sourceImageMatrix = Imgcodecs.imread(Util.WORK_DIR + File.separator + "rb000.pdf-001.png");
        if(sourceImageMatrix.empty()) {
            System.out.println("Could not open or find the image");
            return;
        }

        Rect[] boundRect = DetectSquares(sourceImageMatrix);

        // Draw bounding rects on original image
        Mat sourceImgWithRectOverlay = Imgcodecs.imread(Util.WORK_DIR + File.separator + "rb000.pdf-001.png");
        for (int i = 0; i < boundRect.length; i++) {
            // Draw bounding rects
            Scalar color = new Scalar(255, 0, 0);
            Imgproc.rectangle(sourceImgWithRectOverlay, boundRect[i].tl(), boundRect[i].br(), color, 2);
        }
        File outputFile = new File (Util.WORK_DIR + File.separator + "preview.png");
        // The old preview is removed before the new one is written.
        if(outputFile.exists()) outputFile.delete();
        
        Imgcodecs.imwrite(outputFile.getAbsolutePath(), sourceImgWithRectOverlay);

        // Displays the image on a window
        HighGui.destroyWindow("Sample");
        HighGui.namedWindow("Sample", HighGui.WINDOW_AUTOSIZE);
        HighGui.imshow("Sample", sourceImgWithRectOverlay);
        // waitKey(1) returns after about 1 ms.
        HighGui.waitKey(1);
    }

    /**
     * Detects the rectangles contained in an image
     * @param sourceImageMatrix
     * @return rectangles contained in the image
     */
    static protected Rect[] DetectSquares(Mat sourceImageMatrix) {
        // Convert image to grayscale
        Mat grayscaleImage = Mat.zeros(sourceImageMatrix.size(), CvType.CV_8UC1);
        Imgproc.cvtColor(sourceImageMatrix, grayscaleImage, Imgproc.COLOR_BGR2GRAY, 1);

        // Convert image to binary
        Imgproc.threshold(grayscaleImage, grayscaleImage, grayThreshold, 255, Imgproc.THRESH_BINARY);

        // Erode
        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2, 2));
        Imgproc.erode(grayscaleImage, grayscaleImage, kernel);

        // Find rect and delete page frame
        Mat hierarchy = new Mat();
        List<MatOfPoint> edge = new ArrayList<>();
        Imgproc.findContours(grayscaleImage, edge, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        // The second-to-last contour is taken as the page frame, so the image must yield at least
        // two contours or get throws IndexOutOfBoundsException. Its bounding box is painted black,
        // 5 px thick, so the second contour search no longer finds it.
        Rect pageEdge = Imgproc.boundingRect(edge.get(edge.size() - 2));
        Imgproc.rectangle(grayscaleImage, pageEdge.tl(), pageEdge.br(), new Scalar(0,0,0), 5);

        // Detect geometric shapes
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(grayscaleImage, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

        MatOfPoint2f[] contoursPoly = new MatOfPoint2f[contours.size()];
        Rect[] boundRect = new Rect[contours.size()];

        // Approximate each contour with a polygon and take its bounding rect
        for (int j = 0; j < contours.size(); j++) {
            contoursPoly[j] = new MatOfPoint2f();
            // An epsilon of 3 px smooths jagged contours before bounding. Rects come out in
            // contour order.
            Imgproc.approxPolyDP(new MatOfPoint2f(contours.get(j).toArray()), contoursPoly[j], 3, true);
            boundRect[j] = Imgproc.boundingRect(new MatOfPoint(contoursPoly[j].toArray()));
        }
        return boundRect;
    }
    
}
