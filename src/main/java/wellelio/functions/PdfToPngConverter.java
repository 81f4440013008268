package wellelio.functions;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingWorker;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.tools.imageio.ImageIOUtil;

/**
 * Function that converts a list of PDF document files into PNG images, one
 * image per page, splitting the pages of each file among a pool of threads.
 */
public class PdfToPngConverter extends SwingWorker<Void, Void> {

    // PDF files to convert
    private ArrayList<File> targetFilesList;
    /**
     * Page count of each file, in list order, 0 for a file that does not open. totalPages is their
     * sum and is the denominator of the progress percentage.
     */
    private ArrayList<Integer> nPagesOfFile = new ArrayList<>();
    private static final int DPI = 300;
    private int globalProgress = 0;
    private int totalPages = 0;
    /**
     * Used only to count pages, and closed right after counting. Workers open their own documents.
     */
    PDDocument document;

    // Constructor
    public PdfToPngConverter(ArrayList<File> pdfList) {
        targetFilesList = pdfList;

        for (File f : targetFilesList) {
            // Open the file and check the number of pages
            try {
                document = PDDocument.load(f);
                int n = document.getNumberOfPages();
                nPagesOfFile.add(n);
                totalPages += n;
                document.close();

                if (Util.VERBOSE) {
                    System.out.println("File has " + n + " pages.");
                }
            } catch (IOException ex) {
                System.out.println("File opening error: " + ex.getMessage());
                // No pages for a file that does not open, so every later file keeps its own count
                nPagesOfFile.add(0);
            }
        }
        if (Util.VERBOSE) {
            System.out.println(totalPages + " total pages across " + targetFilesList.size() + " files.");
        }
    }

    /**
     * Called only inside synchronized(parentThread) from the workers, so no increment is lost. The
     * value stays within 0..100 when globalProgress never exceeds totalPages. For example, 3 of 8
     * pages gives 300 / 8 = 37.
     */
    private void UpdateProgress() {
        globalProgress++;
        setProgress(globalProgress * 100 / totalPages);
    }

    @Override
    public Void doInBackground() {
        // Set progress to 0 initially
        setProgress(0);

        for (int fileNumber = 0; fileNumber < targetFilesList.size(); fileNumber++) {
            // Create thread pool
            ExecutorService threadPool = Executors.newFixedThreadPool(Util.N_AVAILABLE_THREADS);
            // Pages left over after an even split among the threads
            int rest = nPagesOfFile.get(fileNumber) % Util.N_AVAILABLE_THREADS;
            // Calculate the pages that each thread must process
            int pagesPerThread = nPagesOfFile.get(fileNumber) / Util.N_AVAILABLE_THREADS;

            // Even split: each thread gets pagesPerThread pages, starting at threadNumber *
            // pagesPerThread. For example, 12 pages and 4 threads give starts 0, 3, 6 and 9.
            if (rest == 0) {
                // Pages split evenly among the threads
                threadPool = Executors.newFixedThreadPool(Util.N_AVAILABLE_THREADS);
                for (int i = 0; i < Util.N_AVAILABLE_THREADS; i++) {
                    // Parallelize the N_AVAILABLE_THREADS
                    // jobs using a thread pool
                    ConverterThread conv = new ConverterThread(i, pagesPerThread, this, fileNumber);
                    threadPool.submit(conv);
                }
            } else {
                // Remaining number of pages to find which thread will compute
                // the page. If rest != 0 then at least one thread will need to
                // compute pagesPerThread + 1 pages to reach a total number of
                // pages equal to the document's total.
                int extraRest = rest;
                // Uneven split: the first rest threads take one extra page, and each start follows
                // the previous range. For example, 10 pages and 4 threads give sizes 3, 3, 2, 2
                // and starts 0, 3, 6, 8. With fewer pages than threads, the later threads get 0
                // pages.
                int currentStart = 0;
                for (int i = 0; i < Util.N_AVAILABLE_THREADS; i++) {
                    // Parallelize the N_AVAILABLE_THREADS
                    // jobs using a thread pool
                    ConverterThread conv = null;
                    if (extraRest > 0) {
                        conv = new ConverterThread(i, currentStart, pagesPerThread + 1, this, fileNumber);
                        currentStart += (pagesPerThread + 1);
                        extraRest--;
                    } else {
                        conv = new ConverterThread(i, currentStart, pagesPerThread, this, fileNumber);
                        currentStart += pagesPerThread;
                    }
                    threadPool.submit(conv);
                }
            }
            try {
                // Wait for all threads to finish before continuing
                threadPool.shutdown();
                // One pool per file, fully drained before the next file starts, so workers of
                // different files never run at the same time.
                threadPool.awaitTermination(1, TimeUnit.DAYS);
            } catch (InterruptedException ex) {
                System.out.println("InterruptedException: " + ex.getMessage() + " in multi-threaded pdf2png conversion.");
            }
        }
        return null;
    }

    @Override
    public void done() {
        // Runs after doInBackground returns, whether or not every page converted.
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Renders the half-open page range [startingPage, startingPage + pagesPerThread) of one file
     * to PNG at DPI.
     */
    class ConverterThread implements Runnable {

        // Thread number that helps identify it
        private final int threadNumber;
        // Number of pages to convert for this thread
        private final int pagesPerThread;
        // Number of the page to begin conversion
        private final int startingPage;
        // Reference to the parent thread
        private final PdfToPngConverter parentThread;
        // Index of the file being converted
        private final int fileNumber;

        // Constructor
        public ConverterThread(int threadNumber, int pagesPerThread, PdfToPngConverter parent, int fileNumber) {
            // The start is derived as threadNumber * pagesPerThread. This is correct only when all
            // threads get the same page count.
            this.threadNumber = threadNumber;
            this.startingPage = pagesPerThread * threadNumber;
            this.pagesPerThread = pagesPerThread;
            this.fileNumber = fileNumber;
            this.parentThread = parent;
        }

        // Alternative constructor, with an explicit starting page
        public ConverterThread(int threadNumber, int startingPage, int pagesPerThread, PdfToPngConverter parent, int fileNumber) {
            this.threadNumber = threadNumber;
            this.startingPage = startingPage;
            this.pagesPerThread = pagesPerThread;
            this.fileNumber = fileNumber;
            this.parentThread = parent;
        }

        @Override
        public void run() {
            if (Util.VERBOSE) {
                System.out.println("Starting pdf2png thread number " + threadNumber);
            }
            // Open the pdf file
            // Each worker loads its own copy of the file, so no PDDocument or renderer is shared
            // between threads. It is closed on every path, a failing page included.
            try (PDDocument pdfDoc = PDDocument.load(targetFilesList.get(fileNumber))) {
                PDFRenderer pdfRenderer = new PDFRenderer(pdfDoc);
                int finishingPage = startingPage + pagesPerThread;
                int currentPage = startingPage;
                // Renderer page indices are 0-based, while the page number passed to
                // GetImageFilename is 1-based.
                while (currentPage < finishingPage) {
                    // Extract the image at current page
                    BufferedImage buffImg = pdfRenderer.renderImageWithDPI(currentPage, DPI, ImageType.RGB);
                    // Save the rendered image in a file
                    ImageIOUtil.writeImage(buffImg, Util.GetImageFilename(fileNumber, currentPage + 1), DPI);
                    if (Util.VERBOSE) {
                        System.out.println("T" + threadNumber + " converted page "
                                + Integer.toString(currentPage + 1) + " of " + totalPages);
                    }
                    // Update progress bar and jump to next page
                    synchronized (parentThread) {
                        // Locking on the parent makes progress updates from concurrent workers
                        // happen one at a time.
                        parentThread.UpdateProgress();
                        currentPage++;
                    }
                }
            } catch (IOException ex) {
                // After a failure, the pages left in this range are not rendered and the progress
                // never reaches 100.
                System.out.println("I/O Exception in thread " + threadNumber + ": " + ex.getMessage() + " while running multi threaded pdf2png conversion.");
            }
        }
    }
}
