/*
 * Walks the user through building a roadbook change set on five CardLayout cards. A chosen PDF is
 * converted to images by PdfToPngConverter, and ImageCropper crops tulips from them with a saved
 * layout preset. Each tulip is then classified as an added or swapped note with its km values, and
 * further modify or delete entries are appended before RoadbookWriter writes the sorted list and
 * an archive. Both workers report to propertyChange, which picks the next card by which worker
 * field is set and done. The tulip and change-list cards share foundNotes, processedNote, modNotes
 * and currentModNoteIdx, and the first nTulips entries of modNotes line up with foundNotes by
 * index.
 */
package wellelio.gui;

import java.awt.BasicStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import wellelio.functions.ImageCropper;
import wellelio.functions.PdfToPngConverter;
import wellelio.functions.RoadbookWriter;
import wellelio.functions.Settings;
import wellelio.functions.Util;
import wellelio.models.LayoutPreset;
import wellelio.models.ModNote;
import wellelio.models.RoadbookNote;

/**
 * Each worker this frame starts gets the frame as its property change listener, so progress and
 * state changes of both the PDF conversion and the tulip cropping arrive in propertyChange. There
 * they are handled on the event thread, since SwingWorker delivers its property change
 * notifications there.
 */
public class ModConversion extends javax.swing.JFrame implements PropertyChangeListener{

    /**
     * Main menu frame that btn_backToMain makes visible again before disposing this one. Only the
     * second constructor sets it; the no-argument constructor leaves it unset.
     */
    MainMenu parent;
    /**
     * Layout presets in the same order as the rows of lst_presets. UpdatePresetList builds the
     * rows from this list in order, so the selected row index is used directly as an index here
     * when a preset is deleted or used. The whole list is what SavePresetFile serializes, and what
     * LoadPresetFile appends to when it reads the file.
     */
    ArrayList<LayoutPreset> layoutPresetList=new ArrayList<>();
    /**
     * PDF conversion worker. It is set when a conversion starts and cleared by propertyChange once
     * that worker reports itself done. While it is non-null and done, a state event is taken as
     * the end of the conversion, and the layout card is shown.
     */
    PdfToPngConverter imgMan;
    /**
     * Tulip cropping worker, started with the selected preset and the current tolerance. Once it
     * is done, propertyChange reads its detected tulips and then clears the field, so a later
     * state event is not taken as a second result.
     */
    ImageCropper imCropper;
    /**
     * PDF picked in the file chooser. Typing a path in txt_filePath does not set it, so the
     * chooser is the only way to make the conversion button do anything. The same file is handed
     * to RoadbookWriter.CreateArchive when Finish is pressed.
     */
    File selectedModFile;
    /**
     * PNG of the tulip shown on the tulip card, set by PopulateModGui. UpdateImage redraws the
     * preview from this file whenever a km field loses focus, the trip box is toggled or a note
     * number is added by hand.
     */
    File currentImage;
    /**
     * Names derived by UpdateTargetNoteNameAndInfo from the number and letter fields. With number
     * 12 and letter b, targetNoteName is 12b and newNoteName is 12c, the letter after b.
     * SaveModNote stores the first as the target of every tulip entry, and the second as the name
     * of an added note.
     */
    String newNoteName="", targetNoteName="";
    /**
     * Tulips returned by the cropper, one per detected image, indexed like processedNote and like
     * the leading entries of modNotes. Deleting a tulip's change entry on the change-list card
     * removes the tulip here too, so later tulips move down one index.
     */
    ArrayList<RoadbookNote> foundNotes;
    /**
     * Every change that Finish writes. While the tulip card is in use, entry i belongs to tulip i,
     * because each tulip is appended on its first save and tulips can only be saved in order.
     * Modify and delete entries added on the change-list card are appended after the tulip
     * entries.
     */
    ArrayList<ModNote> modNotes;
    /**
     * pxTolerance is limited to 5 to 50 in steps of 5 by the slider and is stored as the pixel
     * tolerance user setting. currentModNoteIdx is the tulip shown on the mod-note card, and
     * TargetNoteConflict also uses it as the one entry to skip.
     */
    int nTulips=0, currentModNoteIdx=0,pxTolerance=25;
    /**
     * One flag per detected tulip, all false after a crop; SaveModNote sets a tulip's flag when it
     * first appends that tulip's entry. The flag decides whether SaveModNote appends or updates in
     * place, and whether PopulateModGui fills the form from the saved entry or from the detected
     * tulip.
     */
    boolean[] processedNote;
    /**
     * Formats the current time into a name for a saved tulip image. Each pattern letter here
     * yields digits, so the name is digits only; SaveModNote relies on that when it parses the
     * name as a long to step past a name already in use.
     */
    DateTimeFormatter dateTimeFormat=DateTimeFormatter.ofPattern("yyyymmddHHMMSS");
    
    /**
     * Order matters: initComponents creates every widget used below, and LoadPresetFile needs
     * lst_presets to exist so UpdatePresetList can list the presets it reads. The tolerance and
     * its listener are set up after the presets, and the debug buttons last.
     */
    public ModConversion() {
        initComponents();
        List<Image> icons = Util.CreateIconList();
        this.setIconImages(icons);
        modNotes=new ArrayList<>();
        LoadPresetFile();
        // A double click on a preset row acts like pressing Use selected layout, with the row
        // selected by the first click. locationToIndex gives -1 only for an empty list, so a
        // double click there starts nothing, while a click below the last row maps to the nearest
        // row.
        MouseListener mouseListener = new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                JList<String> theList = (JList<String>) mouseEvent.getSource();
                if (mouseEvent.getClickCount() == 2) {
                    int index = theList.locationToIndex(mouseEvent.getPoint());
                    if (index >= 0) {
                        btn_useLayout.doClick();
                    }
                }
            }
        };
        lst_presets.addMouseListener(mouseListener);
        // The stored tolerance is applied before the change listener is added, so this setValue
        // does not write the setting back, and the value label has to be set by hand on the next
        // lines.
        pxTolerance=Settings.GetUserSetting(Settings.SET_PX_TOLERANCE);
        sld_pxTolerance.setValue(pxTolerance);
        lbl_toleranceVal.setText(Integer.toString(pxTolerance));
        // Each slider move updates the tolerance and its user setting at once. SaveUserSettings is
        // called only when the window closes.
        sld_pxTolerance.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                pxTolerance=sld_pxTolerance.getValue();
                lbl_toleranceVal.setText(Integer.toString(pxTolerance));
                Settings.SetUserSetting(Settings.SET_PX_TOLERANCE, pxTolerance);
            }
            
        });
        // The debug buttons step through the cards with CardLayout next and previous, skipping
        // every check the normal buttons make. They are shown only when Util.RELEASE is false.
        btn_debugPrev.setVisible(!Util.RELEASE);
        btn_debugNext.setVisible(!Util.RELEASE);
    }
    /**
     * Used from the main menu. this() runs the full setup first, and the menu is then kept so the
     * back button on the first card can show it again.
     */
    public ModConversion(MainMenu parent){
        this();
        this.parent=parent;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the five cards of pnl_main. Their names card_targetRb, card_progressBar,
        // card_selectLayout, card_modNote and card_remNote must match the strings passed to
        // CardLayout.show in the handlers, and the order in which they are added is the order
        // NextPanel and PrevPanel step through.
        btngrp_addSwap = new javax.swing.ButtonGroup();
        btngrp_swapDel = new javax.swing.ButtonGroup();
        btngrp_deleteNotes = new javax.swing.ButtonGroup();
        pnl_main = new javax.swing.JPanel();
        pnl_targetRb = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        txa_targetFileInstructions = new javax.swing.JTextArea();
        pnl_file = new javax.swing.JPanel();
        txt_filePath = new javax.swing.JTextField();
        btn_selectPdf = new javax.swing.JButton();
        btn_convertPdf = new javax.swing.JButton();
        btn_backToMain = new javax.swing.JButton();
        btn_next1 = new javax.swing.JButton();
        pnl_progressBar = new javax.swing.JPanel();
        prb_progress1 = new javax.swing.JProgressBar();
        pnl_selectLayout = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane5 = new javax.swing.JScrollPane();
        txa_layoutInfo = new javax.swing.JTextArea();
        jScrollPane1 = new javax.swing.JScrollPane();
        lst_presets = new javax.swing.JList<>();
        btn_newLayout = new javax.swing.JButton();
        btn_deleteLayout = new javax.swing.JButton();
        btn_useLayout = new javax.swing.JButton();
        lbl_layoutList = new javax.swing.JLabel();
        pnl_options = new javax.swing.JPanel();
        lbl_toleranceVal = new javax.swing.JLabel();
        sld_pxTolerance = new javax.swing.JSlider();
        lbl_tolerance = new javax.swing.JLabel();
        btn_prev2 = new javax.swing.JButton();
        btn_next2 = new javax.swing.JButton();
        pnl_modNote = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        lbl_total = new javax.swing.JLabel();
        // The km fields are FilteredJTextField with filter 1. Their text is later read with
        // Float.parseFloat by SaveModNote and btn_addModActionPerformed, and drawn on the preview
        // by UpdateImage.
        txt_totalKm = new FilteredJTextField();
        txt_totalKm.SetFilter(1);
        lbl_partial = new javax.swing.JLabel();
        txt_partialKm = new FilteredJTextField();
        txt_partialKm.SetFilter(1);
        chk_setTrip = new javax.swing.JCheckBox();
        txt_tripToSet = new FilteredJTextField();
        txt_tripToSet.SetFilter(1);
        lbl_note = new javax.swing.JLabel();
        radio_addNote = new javax.swing.JRadioButton();
        radio_modNote = new javax.swing.JRadioButton();
        lbl_noteNumber = new javax.swing.JLabel();
        txt_targetNoteNumber = new FilteredJTextField();
        txt_targetNoteNumber.SetFilter(0);
        // A null TransferHandler turns off paste and drag-and-drop into the field, so text reaches
        // it only by typing.
        txt_targetNoteNumber.setTransferHandler(null);
        lbl_noteLetter = new javax.swing.JLabel();
        txt_targetNoteLetter = new FilteredJTextField();
        txt_targetNoteLetter.SetFilter(3);
        txt_targetNoteLetter.setTransferHandler(null);
        lbl_modInfo = new javax.swing.JLabel();
        btn_next3 = new javax.swing.JButton();
        btn_prev3 = new javax.swing.JButton();
        btn_cycleTulipBackward = new javax.swing.JButton();
        btn_cycleTulipForward = new javax.swing.JButton();
        jScrollPane7 = new javax.swing.JScrollPane();
        txa_modNoteInstructions = new javax.swing.JTextArea();
        txt_manuallyAddNoteNumber = new FilteredJTextField();
        btn_addNoteNumber = new javax.swing.JButton();
        pnl_remNote = new javax.swing.JPanel();
        jScrollPane6 = new javax.swing.JScrollPane();
        txa_remNoteInstructions = new javax.swing.JTextArea();
        lbl_listInfo = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        lst_modRecap = new javax.swing.JList<>();
        jPanel5 = new javax.swing.JPanel();
        txt_totalKmMod = new FilteredJTextField();
        txt_totalKmMod.SetFilter(1);
        txt_totalKmMod.setTransferHandler(null);
        txt_partialKmMod = new FilteredJTextField();
        txt_partialKmMod.SetFilter(1);
        txt_partialKmMod.setTransferHandler(null);
        txt_tripToSetMod = new FilteredJTextField();
        txt_tripToSetMod.SetFilter(1);
        txt_tripToSetMod.setTransferHandler(null);
        chk_setTripMod = new javax.swing.JCheckBox();
        lbl_partialMod = new javax.swing.JLabel();
        lbl_totalMod = new javax.swing.JLabel();
        txt_noteLetterMod = new FilteredJTextField();
        txt_noteLetterMod.SetFilter(3);
        txt_noteLetterMod.setTransferHandler(null);
        lbl_noteLetterMod = new javax.swing.JLabel();
        lbl_noteNumberMod = new javax.swing.JLabel();
        txt_noteNumberMod = new FilteredJTextField();
        txt_noteNumberMod.SetFilter(0);
        txt_noteNumberMod.setTransferHandler(null);
        radio_mod = new javax.swing.JRadioButton();
        btn_addMod = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        radio_del = new javax.swing.JRadioButton();
        radio_deleteSingle = new javax.swing.JRadioButton();
        radio_deleteRange = new javax.swing.JRadioButton();
        txt_deleteNoteNumber = new FilteredJTextField();
        txt_deleteNoteNumber.SetFilter(0);
        txt_deleteNoteNumber.setTransferHandler(null);
        txt_deleteNoteLetter = new FilteredJTextField();
        txt_deleteNoteLetter.SetFilter(3);
        txt_deleteNoteLetter.setTransferHandler(null);
        lbl_noteNumber2 = new javax.swing.JLabel();
        lbl_noteLetter2 = new javax.swing.JLabel();
        txt_deleteRangeStart = new FilteredJTextField();
        txt_deleteRangeStart.SetFilter(0);
        txt_deleteRangeStart.setTransferHandler(null);
        lbl_noteNumber4 = new javax.swing.JLabel();
        txt_deleteRangeEnd = new FilteredJTextField();
        txt_deleteRangeEnd.SetFilter(0);
        txt_deleteRangeEnd.setTransferHandler(null);
        btn_addDel = new javax.swing.JButton();
        lbl_noteNumber5 = new javax.swing.JLabel();
        lbl_noteNumber6 = new javax.swing.JLabel();
        btn_prev4 = new javax.swing.JButton();
        btn_next4 = new javax.swing.JButton();
        btn_deleteMod = new javax.swing.JButton();
        btn_debugNext = new javax.swing.JButton();
        btn_debugPrev = new javax.swing.JButton();

        // Closing this frame exits the application. The window listener below saves the user
        // settings first, since windowClosing is delivered before the exit takes place.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Roadbook WelleLio");
        setMinimumSize(new java.awt.Dimension(640, 480));
        setPreferredSize(new java.awt.Dimension(1284, 882));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        pnl_main.setMaximumSize(new java.awt.Dimension(4096, 2160));
        pnl_main.setMinimumSize(new java.awt.Dimension(800, 600));
        pnl_main.setPreferredSize(new java.awt.Dimension(800, 600));
        // The first card added, card_targetRb, is the one shown when the frame opens.
        pnl_main.setLayout(new java.awt.CardLayout());

        pnl_targetRb.setMaximumSize(new java.awt.Dimension(4096, 2160));
        pnl_targetRb.setLayout(new java.awt.BorderLayout());

        jPanel1.setMaximumSize(new java.awt.Dimension(4096, 2160));
        jPanel1.setMinimumSize(new java.awt.Dimension(320, 200));
        java.awt.GridBagLayout jPanel1Layout = new java.awt.GridBagLayout();
        jPanel1Layout.columnWeights = new double[] {0.5};
        jPanel1Layout.rowWeights = new double[] {0.5};
        jPanel1.setLayout(jPanel1Layout);

        jScrollPane4.setMaximumSize(new java.awt.Dimension(700, 400));
        jScrollPane4.setMinimumSize(new java.awt.Dimension(200, 80));
        jScrollPane4.setWheelScrollingEnabled(false);

        txa_targetFileInstructions.setEditable(false);
        txa_targetFileInstructions.setLineWrap(true);
        txa_targetFileInstructions.setText("This functions is used to create a modification file that will be applied to the active roadbook on the device.\n\nYou must first the file which contains the new tulips to add; you will be then prompted to enter the information of each added tulip.\nAfterwards, you will be able to add other changes not requiring a new drawing, such as changes of trips or removal of existing tulips.");
        txa_targetFileInstructions.setWrapStyleWord(true);
        txa_targetFileInstructions.setAutoscrolls(false);
        txa_targetFileInstructions.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        txa_targetFileInstructions.setFocusable(false);
        txa_targetFileInstructions.setMaximumSize(new java.awt.Dimension(700, 400));
        txa_targetFileInstructions.setMinimumSize(new java.awt.Dimension(200, 80));
        txa_targetFileInstructions.setPreferredSize(new java.awt.Dimension(300, 80));
        txa_targetFileInstructions.setRequestFocusEnabled(false);
        jScrollPane4.setViewportView(txa_targetFileInstructions);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        jPanel1.add(jScrollPane4, gridBagConstraints);

        pnl_file.setMaximumSize(new java.awt.Dimension(700, 400));
        pnl_file.setMinimumSize(new java.awt.Dimension(200, 80));
        pnl_file.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 10));

        // Placeholder text. As a path it does not exist, so the file chooser then opens in its
        // default directory.
        txt_filePath.setText("Insert file path here....");
        txt_filePath.setMaximumSize(new java.awt.Dimension(450, 50));
        txt_filePath.setPreferredSize(new java.awt.Dimension(350, 22));
        // Pressing in the path field selects all of its text, so typing replaces the placeholder
        // or an earlier path.
        txt_filePath.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                txt_filePathMousePressed(evt);
            }
        });
        pnl_file.add(txt_filePath);

        btn_selectPdf.setText("Select PDF file");
        btn_selectPdf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_selectPdfActionPerformed(evt);
            }
        });
        pnl_file.add(btn_selectPdf);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        jPanel1.add(pnl_file, gridBagConstraints);

        btn_convertPdf.setText("Start Conversion");
        btn_convertPdf.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_convertPdf.setMinimumSize(new java.awt.Dimension(80, 30));
        btn_convertPdf.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_convertPdf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_convertPdfActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 70, 0);
        jPanel1.add(btn_convertPdf, gridBagConstraints);

        btn_backToMain.setText("Back to main menu");
        btn_backToMain.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_backToMain.setMinimumSize(new java.awt.Dimension(80, 30));
        btn_backToMain.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_backToMain.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_backToMainActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new java.awt.Insets(70, 20, 20, 0);
        jPanel1.add(btn_backToMain, gridBagConstraints);

        btn_next1.setText("Next");
        // Stays disabled until propertyChange sees the PDF conversion finish, so the layout card
        // is reached from here only after images exist.
        btn_next1.setEnabled(false);
        btn_next1.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_next1.setMinimumSize(new java.awt.Dimension(80, 30));
        btn_next1.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_next1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_next1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new java.awt.Insets(70, 0, 20, 20);
        jPanel1.add(btn_next1, gridBagConstraints);

        pnl_targetRb.add(jPanel1, java.awt.BorderLayout.CENTER);

        pnl_main.add(pnl_targetRb, "card_targetRb");

        // Shows as a percentage the progress that the running worker reports, which propertyChange
        // copies into the bar.
        prb_progress1.setStringPainted(true);

        javax.swing.GroupLayout pnl_progressBarLayout = new javax.swing.GroupLayout(pnl_progressBar);
        pnl_progressBar.setLayout(pnl_progressBarLayout);
        pnl_progressBarLayout.setHorizontalGroup(
            pnl_progressBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_progressBarLayout.createSequentialGroup()
                .addContainerGap(302, Short.MAX_VALUE)
                .addComponent(prb_progress1, javax.swing.GroupLayout.DEFAULT_SIZE, 641, Short.MAX_VALUE)
                .addContainerGap(301, Short.MAX_VALUE))
        );
        pnl_progressBarLayout.setVerticalGroup(
            pnl_progressBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_progressBarLayout.createSequentialGroup()
                .addContainerGap(221, Short.MAX_VALUE)
                .addComponent(prb_progress1, javax.swing.GroupLayout.PREFERRED_SIZE, 54, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(501, Short.MAX_VALUE))
        );

        pnl_main.add(pnl_progressBar, "card_progressBar");

        pnl_selectLayout.setLayout(new java.awt.BorderLayout(10, 10));

        jPanel2.setLayout(new java.awt.GridBagLayout());

        jScrollPane5.setMaximumSize(new java.awt.Dimension(700, 400));
        jScrollPane5.setMinimumSize(new java.awt.Dimension(200, 80));
        jScrollPane5.setPreferredSize(new java.awt.Dimension(500, 170));
        jScrollPane5.setRequestFocusEnabled(false);

        txa_layoutInfo.setEditable(false);
        txa_layoutInfo.setLineWrap(true);
        txa_layoutInfo.setText("Select the profile matching your roadbook layout from the list.\nTo register a new profile select \"Acquire new layout\".\n\nUse the tolerance slider to change the software sensitivity when looking fo the tulips: try increasing the tolerance if some tulips are missing.\n\nFinally, you may select the last box to have the software add the sequential number to the tulip drawing: this is useful if the target roadbook has the numbers in the KM area.");
        txa_layoutInfo.setWrapStyleWord(true);
        txa_layoutInfo.setMaximumSize(new java.awt.Dimension(700, 400));
        txa_layoutInfo.setMinimumSize(new java.awt.Dimension(200, 80));
        txa_layoutInfo.setPreferredSize(new java.awt.Dimension(500, 160));
        jScrollPane5.setViewportView(txa_layoutInfo);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        jPanel2.add(jScrollPane5, gridBagConstraints);

        jScrollPane1.setMaximumSize(new java.awt.Dimension(500, 1000));
        jScrollPane1.setMinimumSize(new java.awt.Dimension(260, 130));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(260, 130));

        // Single selection makes getSelectedIndex name the one preset that delete and use act on.
        lst_presets.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lst_presets.setMaximumSize(new java.awt.Dimension(500, 1000));
        lst_presets.setMinimumSize(new java.awt.Dimension(100, 300));
        lst_presets.setPreferredSize(new java.awt.Dimension(200, 500));
        jScrollPane1.setViewportView(lst_presets);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        jPanel2.add(jScrollPane1, gridBagConstraints);

        btn_newLayout.setText("Acquire new layout");
        btn_newLayout.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_newLayout.setMinimumSize(new java.awt.Dimension(80, 30));
        btn_newLayout.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_newLayout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_newLayoutActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        jPanel2.add(btn_newLayout, gridBagConstraints);

        btn_deleteLayout.setText("Delete selected layout");
        btn_deleteLayout.setAlignmentX(0.5F);
        btn_deleteLayout.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btn_deleteLayout.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_deleteLayout.setMinimumSize(new java.awt.Dimension(80, 30));
        btn_deleteLayout.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_deleteLayout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_deleteLayoutActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        jPanel2.add(btn_deleteLayout, gridBagConstraints);

        btn_useLayout.setText("Use selected layout");
        btn_useLayout.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btn_useLayout.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_useLayout.setMinimumSize(new java.awt.Dimension(80, 30));
        btn_useLayout.setName(""); // NOI18N
        btn_useLayout.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_useLayout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_useLayoutActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        jPanel2.add(btn_useLayout, gridBagConstraints);

        lbl_layoutList.setText("Saved layouts:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        jPanel2.add(lbl_layoutList, gridBagConstraints);

        pnl_options.setLayout(new java.awt.GridBagLayout());

        lbl_toleranceVal.setText("25");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        pnl_options.add(lbl_toleranceVal, gridBagConstraints);

        // Range 5 to 50 with snap to ticks every 5, so the slider yields only multiples of 5 for
        // the tolerance.
        sld_pxTolerance.setMaximum(50);
        sld_pxTolerance.setMinimum(5);
        sld_pxTolerance.setMinorTickSpacing(5);
        sld_pxTolerance.setPaintTicks(true);
        sld_pxTolerance.setSnapToTicks(true);
        sld_pxTolerance.setValue(25);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        pnl_options.add(sld_pxTolerance, gridBagConstraints);

        lbl_tolerance.setText("Pixel tolerance:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        pnl_options.add(lbl_tolerance, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        jPanel2.add(pnl_options, gridBagConstraints);

        btn_prev2.setText("Back");
        btn_prev2.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_prev2.setMinimumSize(new java.awt.Dimension(80, 30));
        btn_prev2.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_prev2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_prev2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 40, 0);
        jPanel2.add(btn_prev2, gridBagConstraints);

        btn_next2.setText("Next");
        // Enabled by propertyChange only after a crop detects at least one tulip, and disabled by
        // btn_prev4 when every tulip entry has been deleted, so this button does not open an empty
        // tulip card.
        btn_next2.setEnabled(false);
        btn_next2.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_next2.setMinimumSize(new java.awt.Dimension(80, 30));
        btn_next2.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_next2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_next2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 40, 20);
        jPanel2.add(btn_next2, gridBagConstraints);

        pnl_selectLayout.add(jPanel2, java.awt.BorderLayout.CENTER);

        pnl_main.add(pnl_selectLayout, "card_selectLayout");

        pnl_modNote.setMaximumSize(new java.awt.Dimension(4096, 2160));
        pnl_modNote.setPreferredSize(new java.awt.Dimension(1260, 700));
        pnl_modNote.setRequestFocusEnabled(false);
        pnl_modNote.setLayout(new java.awt.BorderLayout());

        lbl_total.setText("Total Km:");

        // Default texts; PopulateModGui overwrites all three km fields for each tulip it shows.
        txt_totalKm.setText("1.0");
        // Losing focus redraws the preview so the typed km appear on it; the partial km and trip
        // fields do the same.
        txt_totalKm.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txt_totalKmFocusLost(evt);
            }
        });

        lbl_partial.setText("Partial Km:");

        txt_partialKm.setText("0.1");
        txt_partialKm.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txt_partialKmFocusLost(evt);
            }
        });

        chk_setTrip.setText("Set trip to:");
        chk_setTrip.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chk_setTripActionPerformed(evt);
            }
        });

        txt_tripToSet.setText("0.0");
        // Enabled only while chk_setTrip is ticked.
        txt_tripToSet.setEnabled(false);
        txt_tripToSet.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txt_tripToSetFocusLost(evt);
            }
        });

        // The line border outlines the preview area whose size UpdateImage uses for the drawn
        // image.
        lbl_note.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        // Add and swap are exclusive. PopulateModGui clears this group for a tulip not yet saved,
        // so the user has to choose one of them before forward or Continue is enabled again.
        btngrp_addSwap.add(radio_addNote);
        radio_addNote.setText("Add tulip");
        radio_addNote.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radio_addNoteActionPerformed(evt);
            }
        });

        btngrp_addSwap.add(radio_modNote);
        radio_modNote.setText("Swap tulip");
        radio_modNote.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radio_modNoteActionPerformed(evt);
            }
        });

        lbl_noteNumber.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_noteNumber.setText("Number");

        txt_targetNoteNumber.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // Defaults only; PopulateModGui sets both target fields for each tulip, blank for one not
        // yet saved.
        txt_targetNoteNumber.setText("1");
        txt_targetNoteNumber.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txt_targetNoteNumberFocusLost(evt);
            }
        });

        lbl_noteLetter.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_noteLetter.setText("Letter");

        txt_targetNoteLetter.setText("a");
        txt_targetNoteLetter.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txt_targetNoteLetterFocusLost(evt);
            }
        });

        lbl_modInfo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder; UpdateTargetNoteNameAndInfo replaces it with the name that will be added or
        // edited.
        lbl_modInfo.setText("New note will be named: NNNxx or tulip will be swapped");

        btn_next3.setText("Continue");
        btn_next3.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_next3.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_next3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_next3ActionPerformed(evt);
            }
        });

        btn_prev3.setText("Back");
        btn_prev3.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_prev3.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_prev3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_prev3ActionPerformed(evt);
            }
        });

        btn_cycleTulipBackward.setText("Previous tulip");
        // Disabled at start because the first tulip has no predecessor.
        btn_cycleTulipBackward.setEnabled(false);
        btn_cycleTulipBackward.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_cycleTulipBackward.setPreferredSize(new java.awt.Dimension(180, 50));
        btn_cycleTulipBackward.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_cycleTulipBackwardActionPerformed(evt);
            }
        });

        btn_cycleTulipForward.setText("Next tulip");
        btn_cycleTulipForward.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_cycleTulipForward.setPreferredSize(new java.awt.Dimension(180, 50));
        btn_cycleTulipForward.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_cycleTulipForwardActionPerformed(evt);
            }
        });

        jScrollPane7.setMaximumSize(new java.awt.Dimension(700, 400));
        jScrollPane7.setMinimumSize(new java.awt.Dimension(200, 80));
        jScrollPane7.setWheelScrollingEnabled(false);

        txa_modNoteInstructions.setEditable(false);
        txa_modNoteInstructions.setLineWrap(true);
        txa_modNoteInstructions.setText("Categorize each acquired image to be either a new tulip with its own trip value or a change of an existing tulip, with new drawing and altered trip.");
        txa_modNoteInstructions.setWrapStyleWord(true);
        txa_modNoteInstructions.setAutoscrolls(false);
        txa_modNoteInstructions.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        txa_modNoteInstructions.setFocusable(false);
        txa_modNoteInstructions.setMaximumSize(new java.awt.Dimension(700, 400));
        txa_modNoteInstructions.setMinimumSize(new java.awt.Dimension(200, 80));
        txa_modNoteInstructions.setPreferredSize(new java.awt.Dimension(300, 80));
        txa_modNoteInstructions.setRequestFocusEnabled(false);
        jScrollPane7.setViewportView(txa_modNoteInstructions);

        btn_addNoteNumber.setText("Add note number");
        btn_addNoteNumber.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_addNoteNumber.setPreferredSize(new java.awt.Dimension(180, 50));
        btn_addNoteNumber.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_addNoteNumberActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(161, 161, 161)
                        .addComponent(btn_cycleTulipBackward, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btn_cycleTulipForward, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(373, 373, 373)
                        .addComponent(jScrollPane7, javax.swing.GroupLayout.PREFERRED_SIZE, 497, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addGap(161, 161, 161)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(txt_partialKm, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txt_totalKm, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lbl_total, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lbl_partial, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(chk_setTrip, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txt_tripToSet, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(61, 61, 61))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addGap(147, 147, 147)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                        .addComponent(txt_manuallyAddNoteNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(71, 71, 71))
                                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                        .addComponent(btn_addNoteNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 126, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(58, 58, 58)))))
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lbl_note, javax.swing.GroupLayout.PREFERRED_SIZE, 772, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(radio_modNote, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(radio_addNote, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(84, 84, 84)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addGroup(jPanel3Layout.createSequentialGroup()
                                        .addComponent(txt_targetNoteNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(txt_targetNoteLetter, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jPanel3Layout.createSequentialGroup()
                                        .addComponent(lbl_noteNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(lbl_noteLetter, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addGap(69, 69, 69)
                                .addComponent(lbl_modInfo, javax.swing.GroupLayout.PREFERRED_SIZE, 361, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap(141, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addComponent(btn_prev3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btn_next3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(21, 21, 21))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane7, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(47, 47, 47)
                        .addComponent(lbl_note, javax.swing.GroupLayout.PREFERRED_SIZE, 234, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12)
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(lbl_noteNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lbl_noteLetter, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(lbl_modInfo, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(txt_targetNoteLetter, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(txt_targetNoteNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(62, 62, 62))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(91, 91, 91)
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(radio_addNote, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(lbl_total, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txt_totalKm, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(lbl_partial, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txt_partialKm, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(chk_setTrip, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txt_tripToSet, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(28, 28, 28)
                                .addComponent(btn_addNoteNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txt_manuallyAddNoteNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(6, 6, 6)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(radio_modNote, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_cycleTulipBackward, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btn_cycleTulipForward, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(119, 119, 119)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_prev3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btn_next3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(90, 90, 90))
        );

        pnl_modNote.add(jPanel3, java.awt.BorderLayout.CENTER);

        pnl_main.add(pnl_modNote, "card_modNote");

        jScrollPane6.setMaximumSize(new java.awt.Dimension(700, 400));
        jScrollPane6.setMinimumSize(new java.awt.Dimension(200, 80));
        jScrollPane6.setWheelScrollingEnabled(false);

        txa_remNoteInstructions.setEditable(false);
        txa_remNoteInstructions.setLineWrap(true);
        txa_remNoteInstructions.setText("See all previous mods in list; cannot change them, but can add more deletions and modifications.\nRemember to always cross validate ranges when adding new mods to existing mod array.");
        txa_remNoteInstructions.setWrapStyleWord(true);
        txa_remNoteInstructions.setAutoscrolls(false);
        txa_remNoteInstructions.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        txa_remNoteInstructions.setFocusable(false);
        txa_remNoteInstructions.setMaximumSize(new java.awt.Dimension(700, 400));
        txa_remNoteInstructions.setMinimumSize(new java.awt.Dimension(200, 80));
        txa_remNoteInstructions.setPreferredSize(new java.awt.Dimension(300, 80));
        txa_remNoteInstructions.setRequestFocusEnabled(false);
        jScrollPane6.setViewportView(txa_remNoteInstructions);

        lbl_listInfo.setText("List of changes that will be applied to roadbook:");

        // SyncModRecapList casts this model to DefaultListModel, so it has to stay that type.
        lst_modRecap.setModel(new javax.swing.DefaultListModel<String>());
        lst_modRecap.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(lst_modRecap);

        jPanel5.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel5.setLayout(new java.awt.GridBagLayout());

        // The modify panel's fields start disabled and are enabled together by
        // radio_modActionPerformed.
        txt_totalKmMod.setColumns(5);
        txt_totalKmMod.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        jPanel5.add(txt_totalKmMod, gridBagConstraints);

        txt_partialKmMod.setColumns(5);
        txt_partialKmMod.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 2, 10, 0);
        jPanel5.add(txt_partialKmMod, gridBagConstraints);

        txt_tripToSetMod.setColumns(5);
        txt_tripToSetMod.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 20, 0);
        jPanel5.add(txt_tripToSetMod, gridBagConstraints);

        chk_setTripMod.setText("Set trip to:");
        chk_setTripMod.setEnabled(false);
        chk_setTripMod.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chk_setTripModActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 20, 2);
        jPanel5.add(chk_setTripMod, gridBagConstraints);

        lbl_partialMod.setText("Partial Km:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 2);
        jPanel5.add(lbl_partialMod, gridBagConstraints);

        lbl_totalMod.setText("Total Km:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        jPanel5.add(lbl_totalMod, gridBagConstraints);

        txt_noteLetterMod.setColumns(5);
        txt_noteLetterMod.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 4, 50);
        jPanel5.add(txt_noteLetterMod, gridBagConstraints);

        lbl_noteLetterMod.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_noteLetterMod.setText("Letter");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 20);
        jPanel5.add(lbl_noteLetterMod, gridBagConstraints);

        lbl_noteNumberMod.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_noteNumberMod.setText("Number");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 20, 0, 5);
        jPanel5.add(lbl_noteNumberMod, gridBagConstraints);

        txt_noteNumberMod.setColumns(5);
        txt_noteNumberMod.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        txt_noteNumberMod.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 50, 4, 2);
        jPanel5.add(txt_noteNumberMod, gridBagConstraints);

        // Modify and remove share one group; choosing one enables its panel and disables the other
        // through the radio handlers.
        btngrp_swapDel.add(radio_mod);
        radio_mod.setText("Modify existing tulip");
        radio_mod.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radio_modActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel5.add(radio_mod, gridBagConstraints);

        btn_addMod.setText("<html><center>Add modification<br>to change list</center></html>");
        // Enabled by radio_modActionPerformed and disabled again after each added modification.
        btn_addMod.setEnabled(false);
        btn_addMod.setPreferredSize(new java.awt.Dimension(120, 50));
        btn_addMod.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_addModActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 50, 0, 20);
        jPanel5.add(btn_addMod, gridBagConstraints);

        jPanel6.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel6.setLayout(new java.awt.GridBagLayout());

        btngrp_swapDel.add(radio_del);
        radio_del.setText("Remove existing tulip");
        radio_del.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radio_delActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel6.add(radio_del, gridBagConstraints);

        // Single and range removal share their own group; each radio enables its own fields and
        // empties the other's.
        btngrp_deleteNotes.add(radio_deleteSingle);
        radio_deleteSingle.setText("Remove single:");
        radio_deleteSingle.setEnabled(false);
        radio_deleteSingle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radio_deleteSingleActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(9, 46, 0, 0);
        jPanel6.add(radio_deleteSingle, gridBagConstraints);

        btngrp_deleteNotes.add(radio_deleteRange);
        radio_deleteRange.setText("Remove from:");
        radio_deleteRange.setEnabled(false);
        radio_deleteRange.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radio_deleteRangeActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 46, 20, 0);
        jPanel6.add(radio_deleteRange, gridBagConstraints);

        txt_deleteNoteNumber.setColumns(5);
        txt_deleteNoteNumber.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        txt_deleteNoteNumber.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 5, 10, 2);
        jPanel6.add(txt_deleteNoteNumber, gridBagConstraints);

        txt_deleteNoteLetter.setColumns(5);
        txt_deleteNoteLetter.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 2, 10, 5);
        jPanel6.add(txt_deleteNoteLetter, gridBagConstraints);

        lbl_noteNumber2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_noteNumber2.setText("Number");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        jPanel6.add(lbl_noteNumber2, gridBagConstraints);

        lbl_noteLetter2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_noteLetter2.setText("Letter");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
        jPanel6.add(lbl_noteLetter2, gridBagConstraints);

        txt_deleteRangeStart.setColumns(5);
        txt_deleteRangeStart.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        txt_deleteRangeStart.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel6.add(txt_deleteRangeStart, gridBagConstraints);

        lbl_noteNumber4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_noteNumber4.setText("to");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel6.add(lbl_noteNumber4, gridBagConstraints);

        txt_deleteRangeEnd.setColumns(5);
        txt_deleteRangeEnd.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        txt_deleteRangeEnd.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel6.add(txt_deleteRangeEnd, gridBagConstraints);

        btn_addDel.setText("<html><center>Add deletion<br>to change list</center></html>");
        // Enabled once a removal mode is chosen, and disabled again after each added deletion.
        btn_addDel.setEnabled(false);
        btn_addDel.setPreferredSize(new java.awt.Dimension(120, 50));
        btn_addDel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_addDelActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 60, 0, 10);
        jPanel6.add(btn_addDel, gridBagConstraints);

        lbl_noteNumber5.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_noteNumber5.setText("Number");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        jPanel6.add(lbl_noteNumber5, gridBagConstraints);

        lbl_noteNumber6.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbl_noteNumber6.setText("Number");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        jPanel6.add(lbl_noteNumber6, gridBagConstraints);

        btn_prev4.setText("Back");
        btn_prev4.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_prev4.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_prev4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_prev4ActionPerformed(evt);
            }
        });

        btn_next4.setText("Finish");
        btn_next4.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_next4.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_next4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_next4ActionPerformed(evt);
            }
        });

        btn_deleteMod.setText("Delete entry");
        btn_deleteMod.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_deleteMod.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_deleteMod.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_deleteModActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnl_remNoteLayout = new javax.swing.GroupLayout(pnl_remNote);
        pnl_remNote.setLayout(pnl_remNoteLayout);
        pnl_remNoteLayout.setHorizontalGroup(
            pnl_remNoteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_remNoteLayout.createSequentialGroup()
                .addGap(143, 143, 143)
                .addGroup(pnl_remNoteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnl_remNoteLayout.createSequentialGroup()
                        .addGap(227, 227, 227)
                        .addComponent(jScrollPane6, javax.swing.GroupLayout.PREFERRED_SIZE, 497, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(pnl_remNoteLayout.createSequentialGroup()
                        .addGroup(pnl_remNoteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(lbl_listInfo, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, pnl_remNoteLayout.createSequentialGroup()
                                .addGap(29, 29, 29)
                                .addComponent(btn_deleteMod, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(51, 51, 51)
                        .addGroup(pnl_remNoteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addGap(0, 169, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnl_remNoteLayout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addComponent(btn_prev4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btn_next4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(23, 23, 23))
        );
        pnl_remNoteLayout.setVerticalGroup(
            pnl_remNoteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_remNoteLayout.createSequentialGroup()
                .addGap(65, 65, 65)
                .addComponent(jScrollPane6, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(86, 86, 86)
                .addComponent(lbl_listInfo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnl_remNoteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(pnl_remNoteLayout.createSequentialGroup()
                        .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(51, 51, 51)
                        .addComponent(jPanel6, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnl_remNoteLayout.createSequentialGroup()
                        .addComponent(jScrollPane2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btn_deleteMod, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 72, Short.MAX_VALUE)
                .addGroup(pnl_remNoteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_prev4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btn_next4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(62, 62, 62))
        );

        pnl_main.add(pnl_remNote, "card_remNote");

        btn_debugNext.setText("-DEBUG- next panel");
        btn_debugNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_debugNextActionPerformed(evt);
            }
        });

        btn_debugPrev.setText("-DEBUG- prev panel");
        btn_debugPrev.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_debugPrevActionPerformed(evt);
            }
        });

        // pnl_main gets a fixed preferred width of 1244, with the debug buttons in a row below it.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(185, 185, 185)
                .addComponent(btn_debugPrev)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btn_debugNext)
                .addGap(309, 309, 309))
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(pnl_main, javax.swing.GroupLayout.PREFERRED_SIZE, 1244, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(pnl_main, javax.swing.GroupLayout.DEFAULT_SIZE, 776, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_debugNext)
                    .addComponent(btn_debugPrev))
                .addGap(22, 22, 22))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The modal dialog fills newLayout, and only on a true result is it appended and the file
     * rewritten. SavePresetFile ends in UpdatePresetList, which selects row 0, so the new last row
     * has to be selected afterwards; swapping these two steps would leave the first preset
     * selected.
     */
    private void btn_newLayoutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_newLayoutActionPerformed
        LayoutPreset newLayout=new LayoutPreset();
        LayoutAcquisitionDialog dialog=new LayoutAcquisitionDialog(this, true);
        dialog.setLocationRelativeTo(null);
        if(dialog.RunDialog(newLayout)){
            if (Util.VERBOSE) {
                System.out.println(newLayout.name);
            }
            layoutPresetList.add(newLayout);
            SavePresetFile();
            lst_presets.setSelectedIndex(lst_presets.getModel().getSize()-1);
        }
    }//GEN-LAST:event_btn_newLayoutActionPerformed

    /**
     * Leftover preview.png and cropped.png are removed from the work directory whether or not a
     * preset is selected. With a selection, the output directory is emptied so only this crop's
     * images are in it, the progress card and wait cursor are shown, and the cropper runs with the
     * selected preset and the current tolerance. Its result arrives in propertyChange; with no
     * selection nothing else happens.
     */
    private void btn_useLayoutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_useLayoutActionPerformed
        File f;
        f = new File(Util.WORK_DIR + File.separator + "preview.png");
        if (f.exists()) {
            f.delete();
        }
        f = new File(Util.WORK_DIR + File.separator + "cropped.png");
        if (f.exists()) {
            f.delete();
        }
        int idx=lst_presets.getSelectedIndex();
        if(idx!=-1){
            Util.ClearDir(Util.OUTPUT_DIR);
            prb_progress1.setValue(0);
            
            CardLayout card=(CardLayout)pnl_main.getLayout();
            card.show(pnl_main, "card_progressBar");
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            imCropper=new ImageCropper(layoutPresetList.get(idx),pxTolerance);
            imCropper.addPropertyChangeListener(this);
            imCropper.execute();
        }
    }//GEN-LAST:event_btn_useLayoutActionPerformed

    private void btn_debugNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_debugNextActionPerformed
        NextPanel();
    }//GEN-LAST:event_btn_debugNextActionPerformed

    private void btn_debugPrevActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_debugPrevActionPerformed
        PrevPanel();
    }//GEN-LAST:event_btn_debugPrevActionPerformed

    /**
     * Removes the preset at the selected row, which is its list index, and saves the list; the
     * rebuild inside SavePresetFile then selects row 0. With nothing selected nothing happens.
     */
    private void btn_deleteLayoutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_deleteLayoutActionPerformed
        int idx=lst_presets.getSelectedIndex();
        if(idx!=-1){
            layoutPresetList.remove(idx);
            if (Util.VERBOSE) {
                System.out.println("index is " + idx);
            }
            SavePresetFile();
        }
    }//GEN-LAST:event_btn_deleteLayoutActionPerformed

    /**
     * Back to the first card; the converted images and the chosen PDF are kept.
     */
    private void btn_prev2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_prev2ActionPerformed
        CardLayout card=(CardLayout)pnl_main.getLayout();
        card.show(pnl_main, "card_targetRb");
    }//GEN-LAST:event_btn_prev2ActionPerformed

    /**
     * Returns to the tulip card as it was left, without repopulating it.
     */
    private void btn_next2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_next2ActionPerformed
        CardLayout card=(CardLayout)pnl_main.getLayout();
        card.show(pnl_main, "card_modNote");
    }//GEN-LAST:event_btn_next2ActionPerformed

    /**
     * Saves user settings, the slider tolerance included, when the frame is closed from its title
     * bar. dispose from the back button raises no windowClosing, so this save does not run on that
     * path.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        Settings.SaveUserSettings();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Back to the layout card; the tulip state is kept until a new crop from there replaces it.
     */
    private void btn_prev3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_prev3ActionPerformed
        CardLayout card = (CardLayout) pnl_main.getLayout();
        card.show(pnl_main, "card_selectLayout");
    }//GEN-LAST:event_btn_prev3ActionPerformed

    /**
     * A blank target number stops here with a red border, which is otherwise reset by copying the
     * letter field's border. SaveModNote then saves the tulip shown; if it refuses, on a blank
     * trip or a conflict, the card stays. Otherwise the change list is rebuilt, which also moves
     * currentModNoteIdx past the last entry, and the change-list card is shown.
     */
    private void btn_next3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_next3ActionPerformed
        if(txt_targetNoteNumber.getText().isBlank()){
            JOptionPane.showMessageDialog(this, "Please insert target note number.");
            txt_targetNoteNumber.setBorder(BorderFactory.createLineBorder(Color.RED,3));
            return;
        }else{
            txt_targetNoteNumber.setBorder(txt_targetNoteLetter.getBorder());
        }
        if(!SaveModNote())return;
        SyncModRecapList();
        CardLayout card = (CardLayout) pnl_main.getLayout();
        card.show(pnl_main, "card_remNote");
    }//GEN-LAST:event_btn_next3ActionPerformed

    /**
     * The tulip shown is saved first under the old index, and the index is then raised and the
     * next tulip filled in. For a next tulip not yet saved, PopulateModGui disables this button
     * until add or swap is chosen. The manual number field is emptied whether or not the move
     * happened.
     */
    private void btn_cycleTulipForwardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_cycleTulipForwardActionPerformed
        if(txt_targetNoteNumber.getText().isBlank()){
            JOptionPane.showMessageDialog(this, "Please insert target note number.");
            txt_targetNoteNumber.setBorder(BorderFactory.createLineBorder(Color.RED,3));
        }else{
            txt_targetNoteNumber.setBorder(txt_targetNoteLetter.getBorder());
            if(!SaveModNote())return;
            // Pre-increment: PopulateModGui gets the new index after SaveModNote has used the old
            // one. Example: on tulip 2 of 4, index 1 is saved and index 2 is shown, and only on
            // reaching index 3 is forward disabled here.
            PopulateModGui(++currentModNoteIdx);
            if(currentModNoteIdx==foundNotes.size()-1){
                btn_cycleTulipForward.setEnabled(false);
            }
        btn_cycleTulipBackward.setEnabled(true);
        }
        txt_manuallyAddNoteNumber.setText("");
    }//GEN-LAST:event_btn_cycleTulipForwardActionPerformed

    /**
     * Mirror of the forward move: save under the current index, then show the previous tulip,
     * which was saved on the way forward and so is filled from its entry. Backward is disabled on
     * reaching index 0, and forward is enabled again.
     */
    private void btn_cycleTulipBackwardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_cycleTulipBackwardActionPerformed
        if(txt_targetNoteNumber.getText().isBlank()){
            JOptionPane.showMessageDialog(this, "Please insert target note number.");
            txt_targetNoteNumber.setBorder(BorderFactory.createLineBorder(Color.RED,3));
        }else{
            txt_targetNoteNumber.setBorder(txt_targetNoteLetter.getBorder());
            if(!SaveModNote())return;
            PopulateModGui(--currentModNoteIdx);
        if(currentModNoteIdx==0){
            btn_cycleTulipBackward.setEnabled(false);
        }
        btn_cycleTulipForward.setEnabled(true);
        }
        txt_manuallyAddNoteNumber.setText("");
    }//GEN-LAST:event_btn_cycleTulipBackwardActionPerformed

    /**
     * The layout card; this button is enabled only after a finished conversion.
     */
    private void btn_next1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_next1ActionPerformed
        CardLayout card=(CardLayout)pnl_main.getLayout();
        card.show(pnl_main, "card_selectLayout");
    }//GEN-LAST:event_btn_next1ActionPerformed

    /**
     * Shows the main menu again and releases this frame.
     */
    private void btn_backToMainActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_backToMainActionPerformed
        parent.setVisible(true);
        dispose();
    }//GEN-LAST:event_btn_backToMainActionPerformed

    /**
     * The work directory is emptied, the chosen PDF is copied over Util.RB_TO_CONVERT_FILE, and
     * the converter runs on that copy; its end is handled in propertyChange. A failed copy shows
     * an error and leaves the first card up. With no file chosen in the chooser nothing happens.
     */
    private void btn_convertPdfActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_convertPdfActionPerformed
        if (selectedModFile!=null) {
            if (Util.VERBOSE) {
                System.out.println("Trying to convert pdf file: "+selectedModFile.getAbsolutePath());
            }
            try {
                Util.ClearDir(Util.WORK_DIR);
                Files.copy(selectedModFile.toPath(), Util.RB_TO_CONVERT_FILE.toPath(), StandardCopyOption.REPLACE_EXISTING);
                prb_progress1.setValue(0);

                CardLayout card = (CardLayout) pnl_main.getLayout();
                card.show(pnl_main, "card_progressBar");
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                imgMan = new PdfToPngConverter(new ArrayList<>(Arrays.asList(Util.RB_TO_CONVERT_FILE.getAbsoluteFile())));
                imgMan.addPropertyChangeListener(this);
                imgMan.execute();
            } catch (IOException ex) {
                System.out.println("I/O Exception while trying to convert pdf file: " + ex.getMessage());
                JOptionPane.showMessageDialog(this, "I/O Error: " + ex.getMessage());
            }
        }
    }//GEN-LAST:event_btn_convertPdfActionPerformed

    /**
     * Only .pdf files are offered, as the all-files filter is removed. The chooser starts from the
     * typed path if it exists: in that directory itself, or in the parent of a file. Cancelling
     * keeps the earlier selection.
     */
    private void btn_selectPdfActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_selectPdfActionPerformed
        JFileChooser jc=new JFileChooser();
        jc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jc.setMultiSelectionEnabled(false);
        jc.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF roadbook", "pdf");
        jc.addChoosableFileFilter(filter);
        File path=new File(txt_filePath.getText());
        if(path.exists()){
            if(path.isDirectory()){
                jc.setCurrentDirectory(path);
            }else{
                jc.setCurrentDirectory(path.getParentFile());
            }
        }
        int retVal=jc.showOpenDialog(this);
        if(retVal==JFileChooser.APPROVE_OPTION){
            selectedModFile=jc.getSelectedFile();
            txt_filePath.setText(selectedModFile.getAbsolutePath());
        }
    }//GEN-LAST:event_btn_selectPdfActionPerformed

    /**
     * Recomputes the names and the label for the chosen action. Unless this is the last tulip,
     * forward is enabled again, which is the step that unlocks it after PopulateModGui disabled it
     * for a tulip not yet saved.
     */
    private void radio_addNoteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radio_addNoteActionPerformed
        UpdateTargetNoteNameAndInfo();
        if (currentModNoteIdx < foundNotes.size() - 1) {
            btn_cycleTulipForward.setEnabled(true);
        }
    }//GEN-LAST:event_radio_addNoteActionPerformed

    /**
     * Same as for add, with the label naming the note that will be edited.
     */
    private void radio_modNoteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radio_modNoteActionPerformed
        UpdateTargetNoteNameAndInfo();
        if (currentModNoteIdx < foundNotes.size() - 1) {
            btn_cycleTulipForward.setEnabled(true);
        }
    }//GEN-LAST:event_radio_modNoteActionPerformed

    /**
     * Ticking or unticking empties the trip field, so a value typed before unticking is not kept.
     * The preview is redrawn, switching between total alone and total over trip.
     */
    private void chk_setTripActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chk_setTripActionPerformed
        txt_tripToSet.setEnabled(chk_setTrip.isSelected());
        txt_tripToSet.setText("");
        UpdateImage(currentImage);
    }//GEN-LAST:event_chk_setTripActionPerformed

    /**
     * Recomputes the names so the label and, at the last tulip, Continue follow the typed number.
     */
    private void txt_targetNoteNumberFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txt_targetNoteNumberFocusLost
        UpdateTargetNoteNameAndInfo();
    }//GEN-LAST:event_txt_targetNoteNumberFocusLost

    /**
     * Same recomputation when the letter changes, so number 12 with letter b becomes target 12b.
     */
    private void txt_targetNoteLetterFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txt_targetNoteLetterFocusLost
        UpdateTargetNoteNameAndInfo();
    }//GEN-LAST:event_txt_targetNoteLetterFocusLost

    /**
     * Same toggle for the modify panel, emptying its trip field each time.
     */
    private void chk_setTripModActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chk_setTripModActionPerformed
        txt_tripToSetMod.setEnabled(chk_setTripMod.isSelected());
        txt_tripToSetMod.setText("");
    }//GEN-LAST:event_chk_setTripModActionPerformed

    /**
     * SyncModRecapList moved the index past the end of the list, so it is put back on the last
     * detected tulip, shown from its entry, before the mod-note card is shown again. With every
     * tulip's entry deleted there is no tulip left, and the layout card is shown.
     */
    private void btn_prev4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_prev4ActionPerformed
        currentModNoteIdx=nTulips-1;
        CardLayout card=(CardLayout)pnl_main.getLayout();
        if(nTulips==0){
            btn_next2.setEnabled(false);
            card.show(pnl_main, "card_selectLayout");
            return;
        }
        PopulateModGui(currentModNoteIdx);
        btn_cycleTulipForward.setEnabled(false);
        // Backward is usable only when a tulip comes before the last; with a single tulip the
        // index is 0 and it stays off.
        btn_cycleTulipBackward.setEnabled(currentModNoteIdx>0);
        card.show(pnl_main, "card_modNote");
    }//GEN-LAST:event_btn_prev4ActionPerformed

    /**
     * A copy is sorted, so modNotes keeps the order that ties its leading entries to the tulips if
     * the user goes back. The sort order is ModNote's natural ordering. The text file is written
     * from the sorted copy, then the archive from the chosen PDF; pressing Finish again writes
     * both again.
     */
    private void btn_next4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_next4ActionPerformed
        ArrayList<ModNote> modNotesToWrite=new ArrayList<>(modNotes);
        Collections.copy(modNotesToWrite, modNotes);
        Collections.sort(modNotesToWrite);
        RoadbookWriter.WriteModTextFile(modNotesToWrite);
        RoadbookWriter.CreateArchive(selectedModFile, "", true);
        JOptionPane.showMessageDialog(this, "Check the PDF directory for the MOD folder.\nCopy the MOD folder to the USB key.");
    }//GEN-LAST:event_btn_next4ActionPerformed

    /**
     * The selected row index is used directly on modNotes, because SyncModRecapList builds the
     * rows in the same order. Entry i of a tulip is that of tulip i, so deleting a tulip's entry
     * drops that tulip too, and the tulips after it keep their entries. With no selection, the
     * list is just rebuilt.
     */
    private void btn_deleteModActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_deleteModActionPerformed
        if (!lst_modRecap.isSelectionEmpty()) {
            int idx=lst_modRecap.getSelectedIndex();
            modNotes.remove(idx);
            if(idx<nTulips){
                foundNotes.remove(idx);
                // Arrays.copyOf keeps the first nTulips flags after the count is lowered, so the
                // array length follows the tulip count.
                processedNote=Arrays.copyOf(processedNote, --nTulips);
            }
        }
        SyncModRecapList();
    }//GEN-LAST:event_btn_deleteModActionPerformed

    /**
     * Enables the modify fields other than the trip value, which waits for its box, and disables
     * the removal controls, clearing the single or range choice. The removal text fields keep
     * their text until a removal radio or an added deletion empties them.
     */
    private void radio_modActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radio_modActionPerformed
        txt_totalKmMod.setEnabled(true);
        txt_partialKmMod.setEnabled(true);
        chk_setTripMod.setEnabled(true);
        txt_noteNumberMod.setEnabled(true);
        txt_noteLetterMod.setEnabled(true);
        btn_addMod.setEnabled(true);

        txt_deleteNoteNumber.setEnabled(false);
        txt_deleteNoteLetter.setEnabled(false);
        txt_deleteRangeStart.setEnabled(false);
        txt_deleteRangeEnd.setEnabled(false);
        radio_deleteSingle.setEnabled(false);
        radio_deleteRange.setEnabled(false);
        btn_addDel.setEnabled(false);
        btngrp_deleteNotes.clearSelection();

    }//GEN-LAST:event_radio_modActionPerformed

    /**
     * Only the two removal modes are enabled here; their number fields wait until a mode is
     * chosen. The modify fields are disabled and emptied, and the trip box is unticked.
     */
    private void radio_delActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radio_delActionPerformed
        radio_deleteSingle.setEnabled(true);
        radio_deleteRange.setEnabled(true);

        txt_totalKmMod.setEnabled(false);
        txt_totalKmMod.setText("");
        txt_partialKmMod.setEnabled(false);
        txt_partialKmMod.setText("");
        txt_tripToSetMod.setEnabled(false);
        txt_tripToSetMod.setText("");
        chk_setTripMod.setEnabled(false);
        chk_setTripMod.setSelected(false);
        txt_noteNumberMod.setEnabled(false);
        txt_noteNumberMod.setText("");
        txt_noteLetterMod.setEnabled(false);
        txt_noteLetterMod.setText("");
        btn_addMod.setEnabled(false);
    }//GEN-LAST:event_radio_delActionPerformed

    /**
     * Single removal: its number and letter fields and the add button are enabled, and the range
     * fields are disabled and emptied, so only one mode's input remains.
     */
    private void radio_deleteSingleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radio_deleteSingleActionPerformed
        txt_deleteNoteNumber.setEnabled(true);
        txt_deleteNoteLetter.setEnabled(true);
        btn_addDel.setEnabled(true);
        txt_deleteRangeStart.setEnabled(false);
        txt_deleteRangeStart.setText("");
        txt_deleteRangeEnd.setEnabled(false);
        txt_deleteRangeEnd.setText("");
    }//GEN-LAST:event_radio_deleteSingleActionPerformed

    /**
     * Range removal: start and end are enabled, and the single number and letter are disabled and
     * emptied.
     */
    private void radio_deleteRangeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radio_deleteRangeActionPerformed
        txt_deleteRangeStart.setEnabled(true);
        txt_deleteRangeEnd.setEnabled(true);
        btn_addDel.setEnabled(true);
        txt_deleteNoteNumber.setEnabled(false);
        txt_deleteNoteNumber.setText("");
        txt_deleteNoteLetter.setEnabled(false);
        txt_deleteNoteLetter.setText("");
    }//GEN-LAST:event_radio_deleteRangeActionPerformed

    /**
     * A missing total, partial or number, or a ticked trip with no value, returns without a
     * message. The letter may be empty: number 15 with letter b targets 15b, and with no letter
     * just 15. No image name is set here, so SyncModRecapList labels the entry as a trip change.
     * After appending, the panel is reset and disabled until a radio is chosen again.
     */
    private void btn_addModActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_addModActionPerformed
        if(chk_setTripMod.isSelected() && txt_tripToSetMod.getText().isEmpty())return;
        if(txt_totalKmMod.getText().isEmpty() || txt_partialKmMod.getText().isEmpty() || txt_noteNumberMod.getText().isEmpty())return;
        ModNote newMod=new ModNote();
        newMod.opCode=ModNote.OPCODE_MODIFY;
        newMod.targetNote=txt_noteNumberMod.getText()+txt_noteLetterMod.getText();
        // On this card currentModNoteIdx equals modNotes.size(), as set by SyncModRecapList, an
        // index no entry has, so every entry is compared; with four entries the skipped index is
        // 4.
        if(TargetNoteConflict(newMod.targetNote))return;
        newMod.total=Float.parseFloat(txt_totalKmMod.getText());
        newMod.partial=Float.parseFloat(txt_partialKmMod.getText());
        if(chk_setTripMod.isSelected()){
            newMod.set=true;
            newMod.tripToSet=Float.parseFloat(txt_tripToSetMod.getText());
        }
        modNotes.add(newMod);
        SyncModRecapList();
        
        btngrp_swapDel.clearSelection();
        txt_totalKmMod.setEnabled(false);
        txt_totalKmMod.setText("");
        txt_partialKmMod.setEnabled(false);
        txt_partialKmMod.setText("");
        txt_tripToSetMod.setEnabled(false);
        txt_tripToSetMod.setText("");
        chk_setTripMod.setEnabled(false);
        chk_setTripMod.setSelected(false);
        txt_noteNumberMod.setEnabled(false);
        txt_noteNumberMod.setText("");
        txt_noteLetterMod.setEnabled(false);
        txt_noteLetterMod.setText("");
        btn_addMod.setEnabled(false);
    }//GEN-LAST:event_btn_addModActionPerformed

    /**
     * Single removal targets number plus letter. A range adds one entry per integer from start to
     * end inclusive, with no letter: 7 to 9 adds 7, 8 and 9. A start above the end adds nothing
     * but still resets the fields and the list.
     */
    private void btn_addDelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_addDelActionPerformed
        if(radio_deleteSingle.isSelected() && txt_deleteNoteNumber.getText().isEmpty())return;
        if(radio_deleteRange.isSelected() && (txt_deleteRangeStart.getText().isEmpty() || txt_deleteRangeEnd.getText().isEmpty()))return;
        if(radio_deleteSingle.isSelected()){
            ModNote newDel=new ModNote();
            newDel.opCode=ModNote.OPCODE_DELETE;
            newDel.targetNote=txt_deleteNoteNumber.getText()+txt_deleteNoteLetter.getText();
            if(TargetNoteConflict(newDel.targetNote))return;
            modNotes.add(newDel);
            txt_deleteNoteNumber.setEnabled(false);
            txt_deleteNoteNumber.setText("");
            txt_deleteNoteLetter.setEnabled(false);
            txt_deleteNoteLetter.setText("");
        }else if(radio_deleteRange.isSelected()){
            // A number of the range that already has a change refuses the whole range, before any
            // of it is added.
            for(int i=Integer.parseInt(txt_deleteRangeStart.getText());i<=Integer.parseInt(txt_deleteRangeEnd.getText());i++){
                if(TargetNoteConflict(Integer.toString(i)))return;
            }
            for(int i=Integer.parseInt(txt_deleteRangeStart.getText());i<=Integer.parseInt(txt_deleteRangeEnd.getText());i++){
                ModNote newDel=new ModNote();
                newDel.opCode=ModNote.OPCODE_DELETE;
                newDel.targetNote=Integer.toString(i);
                modNotes.add(newDel);
            }
            txt_deleteRangeStart.setEnabled(false);
            txt_deleteRangeStart.setText("");
            txt_deleteRangeEnd.setEnabled(false);
            txt_deleteRangeEnd.setText("");
        }
        SyncModRecapList();
        currentModNoteIdx=modNotes.size();
        btngrp_swapDel.clearSelection();
        btngrp_deleteNotes.clearSelection();
        radio_deleteSingle.setEnabled(false);
        radio_deleteRange.setEnabled(false);
        btn_addDel.setEnabled(false);
    }//GEN-LAST:event_btn_addDelActionPerformed

    /**
     * Redraws the preview with the typed trip value.
     */
    private void txt_tripToSetFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txt_tripToSetFocusLost
        UpdateImage(currentImage);
    }//GEN-LAST:event_txt_tripToSetFocusLost

    /**
     * Redraws the preview with the typed total.
     */
    private void txt_totalKmFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txt_totalKmFocusLost
        UpdateImage(currentImage);
    }//GEN-LAST:event_txt_totalKmFocusLost

    /**
     * Redraws the preview with the typed partial.
     */
    private void txt_partialKmFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txt_partialKmFocusLost
        UpdateImage(currentImage);
    }//GEN-LAST:event_txt_partialKmFocusLost

    /**
     * With an existing tulip file, the file and the typed text go to
     * ImageCropper.ManuallyAddNoteNumber, and the preview is then redrawn from that file. With no
     * current file nothing happens.
     */
    private void btn_addNoteNumberActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_addNoteNumberActionPerformed
        if(currentImage!=null && currentImage.exists()){
            ImageCropper.ManuallyAddNoteNumber(currentImage, txt_manuallyAddNoteNumber.getText());UpdateImage(currentImage);
        }
    }//GEN-LAST:event_btn_addNoteNumberActionPerformed

    /**
     * Selecting all on press lets a new path replace the old one by typing.
     */
    private void txt_filePathMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txt_filePathMousePressed
       txt_filePath.selectAll();
    }//GEN-LAST:event_txt_filePathMousePressed

    
    
    /**
     * Progress events move the bar. State events restore the cursor once a worker is done; the
     * worker that is set and done then picks the card. A finished conversion leads to the layout
     * card with Next enabled, and a finished crop loads the detected tulips. A STARTED event
     * matches neither branch and changes nothing.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equals("progress")){
            int progress=(Integer) evt.getNewValue();
            prb_progress1.setValue(progress);
        }else if(evt.getPropertyName().equals("state")){
            // The wait cursor stays until the worker is done
            if(evt.getNewValue()==SwingWorker.StateValue.DONE)this.setCursor(null);
            CardLayout card=(CardLayout)pnl_main.getLayout();
            // The converter is checked first; each branch clears its own field, so the same
            // finished worker is not handled twice.
            if(imgMan!=null && imgMan.getState()==SwingWorker.StateValue.DONE){
                imgMan=null;
                btn_next1.setEnabled(true);
                card.show(pnl_main, "card_selectLayout");
            }else if(imCropper!=null && imCropper.getState()==SwingWorker.StateValue.DONE){
                // The detected tulips are read once, before the cropper field is cleared.
                foundNotes=imCropper.GetRoadbook();
                imCropper = null;
                nTulips=foundNotes.size();
                // With no tulips a warning is shown and the layout card stays up, where another
                // preset or tolerance can be chosen; the earlier tulip state is left as it was.
                if(nTulips==0){
                    JOptionPane.showMessageDialog(this, "WARNING: no images found.");
                    card.show(pnl_main, "card_selectLayout");
                    return;
                }
                // Reports the count before the first tulip is shown.
                JOptionPane.showMessageDialog(this, "Detected "+nTulips+" tulips.");
                // A fresh flag array, all false, one per tulip.
                processedNote = new boolean[nTulips];
                // The tulip cards start afresh: no changes yet, tulip 1 current
                modNotes.clear();
                currentModNoteIdx=0;
                btn_cycleTulipBackward.setEnabled(false);
                // The first tulip is unsaved, so PopulateModGui shows it blank and locks forward
                // and Continue until an action is chosen.
                PopulateModGui(0);
                card.show(pnl_main, "card_modNote");
                // Lets the layout card's Next return to these tulips later.
                btn_next2.setEnabled(true);
            }
        }
    }

    /**
     * CardLayout next and previous wrap around in the order the cards were added; only the debug
     * buttons call these.
     */
    void NextPanel() {
        CardLayout card=(CardLayout)pnl_main.getLayout();
        card.next(pnl_main);
    }
    
    void PrevPanel(){
        CardLayout card=(CardLayout)pnl_main.getLayout();
        card.previous(pnl_main);
    }
    
    /**
     * Writes the whole preset list as one serialized object, replacing the file, then rebuilds
     * lst_presets from memory even when the write failed, so the list shows layoutPresetList
     * either way.
     */
    void SavePresetFile(){
        // The file is closed on every path, a write error included
        try (FileOutputStream presetFileOutStream=new FileOutputStream(Util.LAYOUT_PRESETS_FILE)) {
            if (Util.VERBOSE) {
                System.out.println("Saving presets file to " + Util.LAYOUT_PRESETS_FILE.getAbsolutePath());
            }
            // Closing the object stream flushes its buffer into the file before try-with-resources
            // closes the file stream.
            ObjectOutputStream presetFileObjOutStream = new ObjectOutputStream(presetFileOutStream);
            presetFileObjOutStream.writeObject(layoutPresetList);
            presetFileObjOutStream.close();
        } catch (FileNotFoundException ex) {
            System.out.println("File not found exception: " + ex.getMessage());
            JOptionPane.showMessageDialog(this, "File not found: " + ex.getMessage());
        } catch (IOException ex) {
            System.out.println("I/O exception: " + ex.getMessage());
            JOptionPane.showMessageDialog(this, "I/O Error: " + ex.getMessage());
        }
        UpdatePresetList();
    }
    
    /**
     * Reads serialized objects until a null object or the end of the file, and appends each one's
     * presets. A file from SavePresetFile holds one list, so the second read ends the loop with
     * EOFException, the normal exit. With no presets file nothing is read, and the list stays
     * empty.
     */
    void LoadPresetFile(){
        if(Util.LAYOUT_PRESETS_FILE.exists()){
            if (Util.VERBOSE) {
                System.out.println("Reading presets file " + Util.LAYOUT_PRESETS_FILE.getAbsolutePath());
            }
            // Declared outside the try so the end-of-file handler can close it.
            ObjectInputStream presetObjInStream=null;
            // The file is closed on every path, a read error included
            try (FileInputStream presetFileInStream=new FileInputStream(Util.LAYOUT_PRESETS_FILE)) {
                    presetObjInStream=new ObjectInputStream(presetFileInStream);
                while(true){
                    Object loaded=presetObjInStream.readObject();
                    if(loaded==null){
                        presetObjInStream.close();
                        break;
                    }else{
                        // Presets are appended in read order, so several lists in one file would
                        // be joined into one.
                        ArrayList<LayoutPreset> loadedPresets=(ArrayList<LayoutPreset>) loaded;
                        for(LayoutPreset preset:loadedPresets){
                            layoutPresetList.add(preset);
                        }
                    }
                }
            } catch (EOFException e) {
                if (Util.VERBOSE) {
                    System.out.println("Presets file: reached EOF");
                }
                try {
                    if (presetObjInStream != null) {
                        presetObjInStream.close();
                    }
                } catch (IOException ex) {
                    System.out.println("Presets file object input stream, I/O Exception: " + ex.getMessage());
                }
            } catch (FileNotFoundException ex) {
                System.out.println("Presets file not found Exception: " + ex.getMessage());
                JOptionPane.showMessageDialog(this, "File not found: " + ex.getMessage());
            } catch (IOException ex) {
                System.out.println("Presets file I/O Exception: " + ex.getMessage());
                JOptionPane.showMessageDialog(this, "I/O Error: " + ex.getMessage());
            } catch (ClassNotFoundException ex) {
                System.out.println("Presets file ClassNotFound Exception: " + ex.getMessage());
                JOptionPane.showMessageDialog(this, "ClassNotFoundException Error: " + ex.getMessage());
            }
            // Rebuilds the rows after any read, complete or failed.
            UpdatePresetList();
        }
    }
    
    /**
     * Row i holds the name of preset i. Row 0 is selected after each rebuild, so saving, deleting
     * or loading leaves the first preset selected, and revalidate lays the frame out again.
     */
    void UpdatePresetList(){
        // An empty list empties lst_presets too, so a deleted last preset is not listed
        int i=0;
        String[] names=new String[layoutPresetList.size()];
        for(LayoutPreset preset:layoutPresetList){
            names[i++]=preset.name;
        }
        lst_presets.setListData(names);
        lst_presets.setSelectedIndex(0);
        this.revalidate();
    }

    /**
     * Saves the tulip shown at currentModNoteIdx. Its first save builds a ModNote from the
     * detected tulip, gives its image a new time-based name, renames the file and appends the
     * entry; later saves update that entry in place and keep the image name. Returns false,
     * changing nothing, on a ticked trip with no value or a target already used by another entry,
     * and callers then stay on the tulip.
     */
    boolean SaveModNote(){
        ModNote newModNote;
        File currentNoteImageFile, currentNoteImageFileNewName;
        long number;
        // A ticked trip needs its value, checked before anything is renamed or saved
        if(chk_setTrip.isSelected() && txt_tripToSet.getText().isBlank()){
            JOptionPane.showMessageDialog(this, "Please insert the trip value.");
            return false;
        }
        // The new entry lands at index currentModNoteIdx because tulips are first saved in order,
        // one append each.
        if(!processedNote[currentModNoteIdx]){
            newModNote=new ModNote(foundNotes.get(currentModNoteIdx));
            String newImageName=dateTimeFormat.format(LocalDateTime.now());
            // Only an added note gets a note name; a swap keeps the target alone.
            if(radio_addNote.isSelected()){
                newModNote.opCode=ModNote.OPCODE_ADD;
                newModNote.noteName=newNoteName;
            }else if(radio_modNote.isSelected()){
                newModNote.opCode=ModNote.OPCODE_MODIFY;
            }
            newModNote.targetNote=targetNoteName;
            // Checked before any rename, so a refused target leaves file and list as they were.
            // This tulip's own entry does not exist yet, so the skipped index matches nothing and
            // every entry is compared.
            if(TargetNoteConflict(targetNoteName))return false;
            // The current file is named after the image name of the entry built from the detected
            // tulip.
            currentNoteImageFile=new File(Util.OUTPUT_DIR+File.separator+newModNote.imageName+".png");
            currentNoteImageFileNewName=new File(Util.OUTPUT_DIR+File.separator+newImageName+".png");
            // A name already taken is raised by one, and the list is checked again from the start
            for(int j=0;j<modNotes.size();j++){
                if(modNotes.get(j).imageName.equals(newImageName)){
                    number=Long.parseLong(newImageName)+1;
                    newImageName=Long.toString(number);
                    currentNoteImageFileNewName=new File(Util.OUTPUT_DIR+File.separator+newImageName+".png");
                    // j=-1 becomes 0 after the loop step, so the raised name is checked against
                    // all entries again. With names 100 and 101 taken, 100 becomes 101 and then
                    // 102.
                    j=-1;
                }
            }
            // The new name is stored before the rename, so PopulateModGui later builds the path of
            // the renamed file.
            newModNote.imageName=newImageName;
            if(currentNoteImageFile.exists())currentNoteImageFile.renameTo(currentNoteImageFileNewName);
            // Fields filled by PopulateModGui use a decimal point, which parseFloat reads back.
            newModNote.total=Float.parseFloat(txt_totalKm.getText());
            newModNote.partial=Float.parseFloat(txt_partialKm.getText());
            if(chk_setTrip.isSelected()){
                newModNote.set=true;
                newModNote.tripToSet=Float.parseFloat(txt_tripToSet.getText());
            }else{
                newModNote.set=false;
                // Unticked, the flag is cleared and the trip reset to 0, so a value from an
                // earlier save is dropped.
                newModNote.tripToSet=0.0f;
            }
            modNotes.add(newModNote);
            processedNote[currentModNoteIdx]=true;
        }else{
            // The update path: the conflict check skips the entry at currentModNoteIdx, this
            // tulip's own, so saving the same target again is accepted.
            if(TargetNoteConflict(targetNoteName))return false;
            if(radio_addNote.isSelected()){
                modNotes.get(currentModNoteIdx).opCode=ModNote.OPCODE_ADD;
                modNotes.get(currentModNoteIdx).noteName=newNoteName;
            }else if(radio_modNote.isSelected()){
                // Switching from add to swap changes only the action; the note name set earlier
                // stays on the entry.
                modNotes.get(currentModNoteIdx).opCode=ModNote.OPCODE_MODIFY;
            }
            modNotes.get(currentModNoteIdx).targetNote=targetNoteName;
            modNotes.get(currentModNoteIdx).total=Float.parseFloat(txt_totalKm.getText());
            modNotes.get(currentModNoteIdx).partial=Float.parseFloat(txt_partialKm.getText());
            if(chk_setTrip.isSelected()){
                modNotes.get(currentModNoteIdx).set=true;
                modNotes.get(currentModNoteIdx).tripToSet=Float.parseFloat(txt_tripToSet.getText());
            }else{
                modNotes.get(currentModNoteIdx).set=false;
                modNotes.get(currentModNoteIdx).tripToSet=0.0f;
            }
        }
        return true;
    }

    /**
     * Fills the tulip card for tulip n. A saved tulip is shown from its entry: its action, its
     * target split into number and letter, and the derived names. One not yet saved is shown from
     * the detected tulip with no action and an empty target, and forward and Continue are disabled
     * until an action is chosen. Both then set the km fields, the trip box and the image.
     */
    void PopulateModGui(int n) {
        ModNote sourceNote;
        if (processedNote[n]) {
            sourceNote = modNotes.get(n);
            radio_addNote.setSelected(sourceNote.opCode == ModNote.OPCODE_ADD);
            radio_modNote.setSelected(sourceNote.opCode == ModNote.OPCODE_MODIFY);
            // Splits between a digit and a following non-digit: 12b gives 12 and b, 12ab gives 12
            // and ab, and 12 gives only 12, so reading the missing letter throws and the catch
            // turns it into an empty letter.
            String[] targetNoteForGui = sourceNote.targetNote.split("(?<=\\d)(?=\\D)");
            txt_targetNoteNumber.setText(targetNoteForGui[0]);
            try {
                txt_targetNoteLetter.setText(targetNoteForGui[1]);
            } catch (Exception ex) {
                if (Util.VERBOSE) {
                    System.out.println("note letter not present");
                }
                txt_targetNoteLetter.setText("");
            }
            UpdateTargetNoteNameAndInfo();
        } else {
            sourceNote = new ModNote(foundNotes.get(n));
            btngrp_addSwap.clearSelection();
            txt_targetNoteNumber.setText("");
            txt_targetNoteLetter.setText("");
            lbl_modInfo.setText("");
            btn_cycleTulipForward.setEnabled(false);
            btn_next3.setEnabled(false);
        }
        // Locale.US keeps a decimal point whatever the default locale, so parseFloat reads the
        // text back; 1.5 is shown as 1.50.
        txt_totalKm.setText(String.format(Locale.US, "%.2f", sourceNote.total));
        txt_partialKm.setText(String.format(Locale.US, "%.2f", sourceNote.partial));
        // The trip field holds a value only when the entry sets one; it is enabled to match the
        // box just below.
        if (sourceNote.set) {
            txt_tripToSet.setText(String.format(Locale.US, "%.2f", sourceNote.tripToSet));
        } else {
            txt_tripToSet.setText("");
        }
        chk_setTrip.setSelected(sourceNote.set);
        txt_tripToSet.setEnabled(chk_setTrip.isSelected());
        // A saved tulip points at its renamed image, and one not yet saved at the cropper's image
        // name.
        currentImage = new File(Util.OUTPUT_DIR.getAbsolutePath() + File.separator + sourceNote.imageName + ".png");
        UpdateImage(currentImage);
    }
    
    /**
     * A blank number leaves both names and the label as they were. For add, the new name is the
     * number plus the letter after the typed one: 12 with no letter gives 12a, and 12 with b gives
     * 12c. Swap shows the target. With no action chosen it returns before Continue is touched, and
     * Continue is enabled only at the last tulip.
     */
    void UpdateTargetNoteNameAndInfo(){
        if (txt_targetNoteNumber.getText().isBlank()) return;
            targetNoteName = txt_targetNoteNumber.getText() + txt_targetNoteLetter.getText();
            if(radio_addNote.isSelected()){
                newNoteName=txt_targetNoteNumber.getText()+NewNoteLetter(txt_targetNoteLetter.getText());
                lbl_modInfo.setText("New note name will be "+newNoteName);
            }else if(radio_modNote.isSelected()){
                lbl_modInfo.setText("Will edit note number "+targetNoteName);
            }else{
                return;
            }
            if(currentModNoteIdx==foundNotes.size()-1)btn_next3.setEnabled(true);
    }
    
    /**
     * Builds the preview in lbl_note from the tulip file and the km fields. A fixed region of the
     * file is scaled into the right-hand part; the left-hand part gets the total, the trip to set
     * below a line when the box is ticked, and the partial in a box. Decimal points are drawn as
     * commas. A missing or unreadable file clears the icon.
     */
    void UpdateImage(File pngFile){
        if(pngFile.exists()){
            BufferedImage tulipWithKm;
            Graphics2D g2d;
            Image tulipImage;
            try {

                String ttsKm = "", totKm = txt_totalKm.getText(), parKm = txt_partialKm.getText();
                totKm = totKm.replace(".", ",");
                parKm = parKm.replace(".", ",");
                boolean set = chk_setTrip.isSelected();
                // With the 772 pixel width the layout gives lbl_note, the tulip is round(555.84) =
                // 556 wide and starts at round(216.16) = 216.
                int tulipScaledWidth = (int) Math.round(lbl_note.getWidth() * 0.72), //adjust scaled tulip size to be ~70% of new image
                        tulipXoffset = (int) Math.round(lbl_note.getWidth() * 0.28); //left area is kept free for the km values
                BufferedImage noteBuffImg = ImageIO.read(pngFile);
                // Takes the 1000 by 340 region starting at x 280 of the source image and scales it
                // to the tulip width and the label height.
                tulipImage = noteBuffImg.getSubimage(280, 0, 1000, 340).getScaledInstance(tulipScaledWidth, lbl_note.getHeight(), Image.SCALE_FAST);

                // One pixel smaller than the label in each direction; the white fill below covers
                // all of it.
                tulipWithKm = new BufferedImage(lbl_note.getWidth() - 1, lbl_note.getHeight() - 1, BufferedImage.TYPE_INT_RGB);
                g2d = tulipWithKm.createGraphics();
                g2d.setColor(Color.WHITE);
                g2d.fillRect(0, 0, lbl_note.getWidth(), lbl_note.getHeight());
                g2d.drawImage(tulipImage, tulipXoffset, 0, tulipScaledWidth, lbl_note.getHeight(), null);
                g2d.setColor(Color.BLACK);
                g2d.setStroke(new BasicStroke(2.0f));
                // The box spans x 0 to 102 and y 184 to 234; the partial is centred in its 102
                // width with baseline 222.
                g2d.drawRect(0, 184, 102, 50);
                g2d.drawLine(tulipXoffset, 0, tulipXoffset, lbl_note.getHeight());
                // With a trip to set, two lines share the left column: the total at baseline 54
                // and the trip at 136 with a line between them; otherwise a larger total sits
                // alone at baseline 62.
                if (set) {
                    ttsKm = txt_tripToSet.getText();
                    ttsKm = ttsKm.replace(".", ",");
                    g2d.setFont(new Font("Arial", Font.BOLD, 54));
                    // Centres the text in the left part: with offset 216 and a string 100 pixels
                    // wide, x is 58.
                    g2d.drawString(totKm, (tulipXoffset - g2d.getFontMetrics().stringWidth(totKm)) / 2, 54);
                    g2d.drawLine(26, 85, 190, 85);
                    g2d.drawString(ttsKm, (tulipXoffset - g2d.getFontMetrics().stringWidth(ttsKm)) / 2, 136);
                } else {
                    g2d.setFont(new Font("Arial", Font.BOLD, 62));
                    g2d.drawString(totKm, (tulipXoffset - g2d.getFontMetrics().stringWidth(totKm)) / 2, 62);
                }
                g2d.setFont(new Font("Arial", Font.BOLD, 34));
                g2d.drawString(parKm, (102 - g2d.getFontMetrics().stringWidth(parKm)) / 2, 222);
                g2d.dispose();

                // The preview is replaced as a whole each time, so the icon shows the latest field
                // values.
                lbl_note.setIcon(new ImageIcon(tulipWithKm));
                
            } catch (IOException ex) {
                lbl_note.setIcon(null);
                System.out.println("I/O exception: " + ex.getMessage());
            } catch (IndexOutOfBoundsException ex) {
                lbl_note.setIcon(null);
                System.out.println("array index out of bounds!: " + ex.getMessage());
            }
        }else{
            lbl_note.setIcon(null);
        }
    }
    
    /**
     * Returns the letter that follows initialLetter for a newly added note. Examples: "" gives
     * "a", "b" gives "c", "ab" gives "ac", "z" gives "aa" and "az" gives "ba". A last letter below
     * 'z' (code 122) is replaced by the next one, the letters before it kept. A last character at
     * or above 'z' rolls over to "a", and the rest of the string is handled recursively.
     */
    String NewNoteLetter(String initialLetter){
        String noteLetter;
        if(initialLetter.isEmpty()){
            noteLetter="a";
        }else{
            // The last character is compared by its code, so z itself takes the rollover branch.
            int lastCharAsASCII=initialLetter.charAt(initialLetter.length()-1);
            if(lastCharAsASCII<122){
                char newLetter=(char)(++lastCharAsASCII);
                noteLetter=initialLetter.substring(0, initialLetter.length()-1)+Character.toString(newLetter);               
            }else{
                // Each trailing z adds one level of recursion: zz gives NewNoteLetter of z plus a,
                // that is aa plus a, so aaa.
                noteLetter=NewNoteLetter(initialLetter.substring(0, initialLetter.length()-1))+"a";
            }
        }
        return noteLetter;
    }
    
    /**
     * Rebuilds the change list from modNotes, one row per entry in the same order, so a selected
     * row index is a modNotes index. A modify entry with a non-empty image name is a swapped
     * drawing, and otherwise a trip change. Afterwards currentModNoteIdx is modNotes.size(), past
     * every entry; the conflict checks on the change-list card rely on that, and btn_prev4 resets
     * it.
     */
    void SyncModRecapList(){
        DefaultListModel listModel=(DefaultListModel) lst_modRecap.getModel();
        listModel.removeAllElements();
        for(int i=0;i<modNotes.size();i++){
            switch(modNotes.get(i).opCode){
                case(ModNote.OPCODE_ADD):
                    listModel.add(i,"Add new tulip after n."+modNotes.get(i).targetNote+" with total "+modNotes.get(i).total);
                    break;
                case (ModNote.OPCODE_DELETE):
                    listModel.add(i, "Remove tulip n. " + modNotes.get(i).targetNote);
                    break;
                case (ModNote.OPCODE_MODIFY):
                    if(!modNotes.get(i).imageName.equals("")){
                        listModel.add(i, "Change tulip image n." + modNotes.get(i).targetNote+" and set total to "+modNotes.get(i).total);
                    }else{
                        listModel.add(i, "Modify trip of tulip n." + modNotes.get(i).targetNote + " to "+modNotes.get(i).total);
                    }
                    break;
            }
        }
        currentModNoteIdx=modNotes.size();
    }
    
    boolean TargetNoteConflict(String newModNoteName){
        for(ModNote n:modNotes){
            // Matching is on the whole target string, so 12 and 12a do not clash. The entry at
            // currentModNoteIdx is skipped, which on the tulip card is the tulip's own entry; the
            // first clash shows a message and returns true.
            if(n.targetNote.equals(newModNoteName) && modNotes.indexOf(n)!=currentModNoteIdx){
                JOptionPane.showMessageDialog(this, "Conflict: tulip no." + n.targetNote + " already has an associated modification.");
                return true;
            }
        }
        return false;
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.ButtonGroup btngrp_addSwap;
    /**
     * Groups single and range removal; cleared after each added deletion and when modify is
     * chosen.
     */
    private javax.swing.ButtonGroup btngrp_deleteNotes;
    /**
     * Groups modify and remove on the change-list card; cleared after each added change.
     */
    private javax.swing.ButtonGroup btngrp_swapDel;
    private javax.swing.JButton btn_addDel;
    private javax.swing.JButton btn_addMod;
    private javax.swing.JButton btn_addNoteNumber;
    private javax.swing.JButton btn_backToMain;
    private javax.swing.JButton btn_convertPdf;
    private javax.swing.JButton btn_cycleTulipBackward;
    private javax.swing.JButton btn_cycleTulipForward;
    private javax.swing.JButton btn_debugNext;
    private javax.swing.JButton btn_debugPrev;
    private javax.swing.JButton btn_deleteLayout;
    private javax.swing.JButton btn_deleteMod;
    private javax.swing.JButton btn_newLayout;
    private javax.swing.JButton btn_next1;
    private javax.swing.JButton btn_next2;
    private javax.swing.JButton btn_next3;
    private javax.swing.JButton btn_next4;
    private javax.swing.JButton btn_prev2;
    private javax.swing.JButton btn_prev3;
    private javax.swing.JButton btn_prev4;
    private javax.swing.JButton btn_selectPdf;
    private javax.swing.JButton btn_useLayout;
    private javax.swing.JCheckBox chk_setTrip;
    private javax.swing.JCheckBox chk_setTripMod;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JLabel lbl_layoutList;
    private javax.swing.JLabel lbl_listInfo;
    private javax.swing.JLabel lbl_modInfo;
    /**
     * Preview label; its current size sets the size of the image UpdateImage draws.
     */
    private javax.swing.JLabel lbl_note;
    private javax.swing.JLabel lbl_noteLetter;
    private javax.swing.JLabel lbl_noteLetter2;
    private javax.swing.JLabel lbl_noteLetterMod;
    private javax.swing.JLabel lbl_noteNumber;
    private javax.swing.JLabel lbl_noteNumber2;
    private javax.swing.JLabel lbl_noteNumber4;
    private javax.swing.JLabel lbl_noteNumber5;
    private javax.swing.JLabel lbl_noteNumber6;
    private javax.swing.JLabel lbl_noteNumberMod;
    private javax.swing.JLabel lbl_partial;
    private javax.swing.JLabel lbl_partialMod;
    private javax.swing.JLabel lbl_tolerance;
    private javax.swing.JLabel lbl_toleranceVal;
    private javax.swing.JLabel lbl_total;
    private javax.swing.JLabel lbl_totalMod;
    /**
     * Rows mirror modNotes by index and are rebuilt by SyncModRecapList.
     */
    private javax.swing.JList<String> lst_modRecap;
    /**
     * Rows mirror layoutPresetList by index and are rebuilt by UpdatePresetList.
     */
    private javax.swing.JList<String> lst_presets;
    private javax.swing.JPanel pnl_file;
    private javax.swing.JPanel pnl_main;
    private javax.swing.JPanel pnl_modNote;
    private javax.swing.JPanel pnl_options;
    private javax.swing.JPanel pnl_progressBar;
    private javax.swing.JPanel pnl_remNote;
    private javax.swing.JPanel pnl_selectLayout;
    private javax.swing.JPanel pnl_targetRb;
    /**
     * Shared by both workers and reset to 0 before each one starts.
     */
    private javax.swing.JProgressBar prb_progress1;
    private javax.swing.JRadioButton radio_addNote;
    private javax.swing.JRadioButton radio_del;
    private javax.swing.JRadioButton radio_deleteRange;
    private javax.swing.JRadioButton radio_deleteSingle;
    private javax.swing.JRadioButton radio_mod;
    private javax.swing.JRadioButton radio_modNote;
    private javax.swing.JSlider sld_pxTolerance;
    private javax.swing.JTextArea txa_layoutInfo;
    private javax.swing.JTextArea txa_modNoteInstructions;
    private javax.swing.JTextArea txa_remNoteInstructions;
    private javax.swing.JTextArea txa_targetFileInstructions;
    private FilteredJTextField txt_deleteNoteLetter;
    private FilteredJTextField txt_deleteNoteNumber;
    private FilteredJTextField txt_deleteRangeEnd;
    private FilteredJTextField txt_deleteRangeStart;
    private javax.swing.JTextField txt_filePath;
    private FilteredJTextField txt_manuallyAddNoteNumber;
    private FilteredJTextField txt_noteLetterMod;
    private FilteredJTextField txt_noteNumberMod;
    private FilteredJTextField txt_partialKm;
    private FilteredJTextField txt_partialKmMod;
    private FilteredJTextField txt_targetNoteLetter;
    private FilteredJTextField txt_targetNoteNumber;
    private FilteredJTextField txt_totalKm;
    private FilteredJTextField txt_totalKmMod;
    private FilteredJTextField txt_tripToSet;
    private FilteredJTextField txt_tripToSetMod;
    // End of variables declaration//GEN-END:variables
}
