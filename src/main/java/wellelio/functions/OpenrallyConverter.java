package wellelio.functions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import wellelio.models.RoadbookNote;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.pdfbox.tools.imageio.ImageIOUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Converts OpenRally GPX roadbooks into a roadbook: every waypoint with a distance becomes a
 * note, and its tulip drawing becomes the note image in the output folder.
 */
public class OpenrallyConverter extends SwingWorker<Void, Void> {

    private static final String OPENRALLY_NS = "http://www.openrally.org/xmlschemas/GpxExtensions/v0.2-DRAFT";

    private final ArrayList<File> gpxFiles;
    private final ArrayList<RoadbookNote> roadbook = new ArrayList<>();
    // Waypoints with a distance, of every file in list order, with their distance
    private final ArrayList<Element> waypoints = new ArrayList<>();
    private final ArrayList<Float> distances = new ArrayList<>();

    /**
     * True when a file could not be converted; the user has been told which and why.
     */
    public boolean error = false;
    private String errorMessage = "";

    public OpenrallyConverter(ArrayList<File> gpxFiles) {
        this.gpxFiles = gpxFiles;
    }

    /**
     * Returns the roadbook read from the files
     * @return Roadbook
     */
    public ArrayList<RoadbookNote> GetRoadbook() {
        return roadbook;
    }

    @Override
    public Void doInBackground() {
        setProgress(0);
        for (File f : gpxFiles) {
            if (!ReadWaypoints(f)) {
                error = true;
                return null;
            }
        }
        float previousTotal = 0;
        boolean countFromZero = true;
        for (int i = 0; i < waypoints.size(); i++) {
            Element wpt = waypoints.get(i);
            RoadbookNote note = new RoadbookNote();
            note.total = distances.get(i);
            // The first note and the one after a reset count from zero
            note.partial = countFromZero ? note.total : Math.round((note.total - previousTotal) * 100) / 100f;
            note.reset = Child(wpt, OPENRALLY_NS, "resettozero") != null;
            note.noteName = Integer.toString(i + 1);
            note.imageName = note.noteName;
            previousTotal = note.total;
            countFromZero = note.reset;

            String save = Util.OUTPUT_DIR.getAbsolutePath() + File.separator + note.imageName + ".png";
            try {
                ImageIOUtil.writeImage(DrawTulip(wpt), save, 300);
            } catch (IOException ex) {
                System.out.println("I/O exception: " + ex.getMessage());
            }
            roadbook.add(note);
            setProgress((i + 1) * 100 / waypoints.size());
        }
        return null;
    }

    @Override
    public void done() {
        Toolkit.getDefaultToolkit().beep();
        if (error) {
            JOptionPane.showMessageDialog(null, errorMessage);
        }
    }

    /**
     * Reads the waypoints with a distance of one file.
     * @return false, with errorMessage set, when the file can't be used
     */
    private boolean ReadWaypoints(File f) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList wpts = factory.newDocumentBuilder().parse(f).getElementsByTagNameNS("*", "wpt");
            int found = 0;
            for (int i = 0; i < wpts.getLength(); i++) {
                Element wpt = (Element) wpts.item(i);
                Element distance = Child(wpt, OPENRALLY_NS, "distance");
                if (distance == null) continue;
                try {
                    distances.add(Float.parseFloat(distance.getTextContent().trim()));
                } catch (NumberFormatException ex) {
                    errorMessage = "Could not convert " + f.getName() + ":\nwaypoint " + (i + 1) + " has no valid distance.";
                    return false;
                }
                waypoints.add(wpt);
                found++;
            }
            if (found == 0) {
                errorMessage = "Could not convert " + f.getName() + ":\nit holds no waypoint with an OpenRally distance.";
                return false;
            }
            return true;
        } catch (IOException | SAXException | ParserConfigurationException ex) {
            errorMessage = "Could not read " + f.getName() + ":\n" + ex.getMessage();
            return false;
        }
    }

    /**
     * The note image: a white 1280x340 image with the waypoint's tulip drawn in its right-hand
     * 1000x340, as ImageCropper lays out its crops. Blank when the waypoint has no tulip.
     */
    private BufferedImage DrawTulip(Element wpt) {
        BufferedImage output = new BufferedImage(1280, 340, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = output.createGraphics();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, 1280, 340);
        Element tulip = Child(wpt, OPENRALLY_NS, "tulip");
        Element svg = tulip == null ? null : Child(tulip, "*", "svg");
        if (svg != null) {
            try {
                StringWriter svgText = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(svg), new StreamResult(svgText));
                TranscoderInput input = new TranscoderInput(new StringReader(svgText.toString()));
                // Relative references in the drawing resolve against the GPX file
                input.setURI(wpt.getOwnerDocument().getDocumentURI());
                TulipTranscoder transcoder = new TulipTranscoder();
                transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH, 1000f);
                transcoder.addTranscodingHint(ImageTranscoder.KEY_HEIGHT, 340f);
                transcoder.transcode(input, null);
                g2d.drawImage(transcoder.tulip, 280, 0, 1000, 340, null);
            } catch (TransformerException | TranscoderException ex) {
                System.out.println("Tulip could not be drawn: " + ex.getMessage());
            }
        }
        g2d.dispose();
        return output;
    }

    /**
     * The first element below parent with this namespace ("*" for any) and local name, or null.
     */
    private static Element Child(Element parent, String namespace, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS(namespace, localName);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    /**
     * Renders an SVG drawing into an image kept in memory.
     */
    static class TulipTranscoder extends ImageTranscoder {

        BufferedImage tulip;

        @Override
        public BufferedImage createImage(int width, int height) {
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }

        @Override
        public void writeImage(BufferedImage img, TranscoderOutput output) {
            tulip = img;
        }
    }
}
