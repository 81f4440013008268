/*
 * Runs a roadbook conversion wizard in one window. A CardLayout switches between a file step, a
 * progress bar, a layout step and a review step. Chosen PDF or GPX files start a SwingWorker, and
 * its property events come back to propertyChange. That method picks the next card from convType
 * and from whichever worker field is non-null and done. For PDFs, a second worker built from the
 * selected layout preset then yields the roadbook list, which UpdateRbTable cleans and copies into
 * the table model. The table drives three preview labels and supplies the values the archive and
 * PDF writers use.
 */
package wellelio.gui;

import java.awt.BasicStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import wellelio.functions.ImageCropper;
import wellelio.functions.OpenrallyConverter;
import wellelio.functions.PdfToPngConverter;
import wellelio.functions.RoadbookWriter;
import wellelio.functions.Settings;
import wellelio.functions.Util;
import wellelio.models.LayoutPreset;
import wellelio.models.RbTableModel;
import wellelio.models.RoadbookNote;

/**
 * Implements PropertyChangeListener so that each worker started here can report to this window.
 * Every worker is registered with addPropertyChangeListener(this) right after it is built and
 * before execute, so no progress or state event is missed.
 */
public class RBConversion extends JFrame implements PropertyChangeListener
{
    /**
     * Values for convType. btn_selectPdf sets convType from the file filter that was active when
     * the chooser was approved. Both btn_convertPdf and propertyChange switch on it, so a finished
     * worker is looked for only among the kinds that belong to the current type.
     */
    final int CONVERT_PDF = 0;
    final int CONVERT_GPX = 1;
    /**
     * Window shown again by Back to main menu. Only the one-argument constructor sets it, so after
     * the no-argument constructor it stays null.
     */
    MainMenu parent;
    /**
     * Each worker field is non-null from the moment its worker is started until propertyChange
     * handles its DONE state and sets it back to null. That null test is how propertyChange tells
     * which job has just finished.
     */
    PdfToPngConverter imgMan;
    ImageCropper imCropper;
    OpenrallyConverter orConvert;
    /**
     * Notes from the last finished cropping or GPX worker, after PreprocessRb has adjusted them.
     * Preview images and PDF image names are looked up here by table row index, so its order and
     * length must match the table rows.
     */
    ArrayList<RoadbookNote> roadbook;

    /**
     * Presets in the same order as the names in lst_presets. Adding, deleting and using a preset
     * all go by one shared index into both, so the two must always be changed together.
     */
    ArrayList<LayoutPreset> layoutPresetList = new ArrayList<>();
    /**
     * Files picked in the chooser, in the order shown in lst_roadbookList. SwapRbInList and the
     * delete button keep both in step. The first entry also supplies the archive name, the archive
     * destination and the PDF output folder.
     */
    ArrayList<File> selectedFilesList = new ArrayList(); 
    
    /**
     * Expected tulip count. A value of 0 means no count check after cropping. It is set when a PDF
     * conversion starts with the checkbox ticked, and reset to 0 when the box is cleared.
     */
    int nTulips = 0;
    
    /**
     * Both defaults are replaced in the constructor by the saved settings. After that, the slider
     * listeners keep these fields, the value labels and the stored settings in step.
     */
    int pxTolerance = 25;
    int convType = CONVERT_PDF;
    int grayThresh = 150;
    /**
     * Assigned inside initComponents before the table is given its model, because the constructor
     * uses it for the column removal and the model listener as soon as initComponents returns.
     */
    RbTableModel tableModel;
    /**
     * Preview labels for the rows before, at and after the selected row. UpdateImageOnTableEdit
     * fills them by index in exactly this order.
     */
    final JLabel[] lbl_tulipLabel = new JLabel[3];
    
    /**
     * Builds the components first, then wires renderers, editors and listeners. The column removal
     * and the listeners rely on tableModel and the labels that initComponents creates, so that
     * call must stay first.
     */
    public RBConversion()
    {
        initComponents();
        List<Image> icons = Util.CreateIconList();
        setIconImages(icons);
        
        lbl_tulipLabel[0] = lbl_prevImg;
        lbl_tulipLabel[1] = lbl_actImg;
        lbl_tulipLabel[2] = lbl_nextImg;
        
        // Renderers are chosen by the column class the model reports. String and Boolean cells get
        // the colouring wrapper around the stock renderer for that class. Primitive float cells
        // get the centred two-decimal renderer, so those columns must report Float.TYPE rather
        // than Float.class to be matched.
        tbl_rbCorrection.setDefaultRenderer(String.class, new RbTableGenericRenderer(tbl_rbCorrection.getDefaultRenderer(String.class)));
        tbl_rbCorrection.setDefaultRenderer(Float.TYPE, new RbTableFloatRenderer());
        tbl_rbCorrection.setDefaultRenderer(Boolean.class, new RbTableGenericRenderer(tbl_rbCorrection.getDefaultRenderer(Boolean.class)));
        // Each editor gets its own new text field from GetTextFieldForStyle, with a red border and
        // no transfer handler. A cell being edited therefore looks like a focused cell, which the
        // renderers also draw with a red border.
        tbl_rbCorrection.setDefaultEditor(String.class, new DefaultCellEditor(GetTextFieldForStyle()));
        tbl_rbCorrection.setDefaultEditor(Float.TYPE, new DefaultCellEditor(GetTextFieldForStyle()));
        // The hide tulip column starts out hidden. removeColumn only takes it out of the view, and
        // the model keeps its data. It is shown and hidden again from the Hide Tulips checkbox.
        tbl_rbCorrection.removeColumn(tbl_rbCorrection.getColumn(tableModel.getColumnName(RbTableModel.TBL_ENCRYPT)));
        
        // Selecting a row redraws the three previews around it. With no selection, getSelectedRow
        // gives -1, so rows -2, -1 and 0 are tried. The first two throw out-of-range errors and
        // clear their labels, and row 0 then shows in the last label.
        tbl_rbCorrection.getSelectionModel().addListSelectionListener(new ListSelectionListener() { 
            @Override
            public void valueChanged(ListSelectionEvent evt)
            {
                UpdateImageOnTableEdit(tbl_rbCorrection.getSelectedRow());
            }
        });
        
        // Any model change, including a single cell edit, redraws the previews around the selected
        // row. The km text painted beside each tulip therefore follows values the user types into
        // the table.
        tableModel.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e) {
                UpdateImageOnTableEdit(tbl_rbCorrection.getSelectedRow());
            }
        });
        
        // Reads the saved presets and fills lst_presets before any user action. This keeps each
        // list index aligned with layoutPresetList from the start.
        LoadPresetFile();
        
        // A double click on the presets list acts like pressing Use selected layout, which reads
        // the selected index rather than the clicked one. locationToIndex returns -1 only for an
        // empty list. On a non-empty list it gives the nearest cell, so a double click below the
        // last name still starts cropping.
        MouseListener mouseListener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent mouseEvent)
            {
                JList<String> theList = (JList) mouseEvent.getSource();
                if (mouseEvent.getClickCount() == 2)
                {
                    int index = theList.locationToIndex(mouseEvent.getPoint());
                    if (index >= 0)
                    {
                        btn_useLayout.doClick();
                    }
                }
            }
        };
        lst_presets.addMouseListener(mouseListener);
        
        // The saved value goes into the field, slider and label before the change listener is
        // attached, so this setup never writes the setting back. After that, every slider move
        // updates the field and label and stores the setting, which SaveUserSettings persists when
        // the window closes.
        pxTolerance = Settings.GetUserSetting(Settings.SET_PX_TOLERANCE);        
        sld_pxTolerance.setValue(pxTolerance);
        lbl_pxToleranceVal.setText(Integer.toString(pxTolerance));
        sld_pxTolerance.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                pxTolerance = sld_pxTolerance.getValue();
                lbl_pxToleranceVal.setText(Integer.toString(pxTolerance));
                Settings.SetUserSetting(Settings.SET_PX_TOLERANCE, pxTolerance);
            }
        });
        
        // Same order as for the tolerance: the stored value is applied first and the listener is
        // attached after, so loading the threshold does not fire a store.
        grayThresh = Settings.GetUserSetting(Settings.SET_GRAY_THRESH);
        sld_grayThresh.setValue(grayThresh);
        lbl_grayThreshVal.setText(Integer.toString(grayThresh));
        sld_grayThresh.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                grayThresh = sld_grayThresh.getValue();
                lbl_grayThreshVal.setText(Integer.toString(grayThresh));
                Settings.SetUserSetting(Settings.SET_GRAY_THRESH, grayThresh);
            }
        });
        
        
        // A stored algorithm of 1 selects logic A. Any other stored value falls through to logic
        // B, which also sets the static detection field to 2. The radio buttons and ImageCropper
        // therefore always start out agreeing.
        if(Settings.GetUserSetting(Settings.SET_ALGORITHM) == 1)
        {
            ImageCropper.detectionAlgorithm = 1;
            radio_algorithmA.setSelected(true);
        }
        else
        {
            ImageCropper.detectionAlgorithm = 2;
            radio_algorithmB.setSelected(true);
        }
        // The buttons that step through the cards with NextPanel and PrevPanel are shown only when
        // Util.RELEASE is false.
        btn_debugPrev.setVisible(!Util.RELEASE);
        btn_debugNext.setVisible(!Util.RELEASE);
    }

    /**
     * Constructor for a window opened from the main menu. Back to main menu calls
     * parent.setVisible, so it needs the parent stored here after the normal setup has run.
     */
    public RBConversion(MainMenu parent)
    {
        this();
        this.parent = parent;
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every component and places the four cards into pnl_main. Some fields get extra
        // setup right after creation, such as the filtered text fields, and tableModel is created
        // before tbl_rbCorrection so the table can be given it as its model.
        btngrp_algorithm = new javax.swing.ButtonGroup();
        pnl_main = new javax.swing.JPanel();
        pnl_targetRb = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        txa_targetFileInstructions = new javax.swing.JTextArea();
        pnl_file = new javax.swing.JPanel();
        txt_filePath = new javax.swing.JTextField();
        btn_selectPdf = new javax.swing.JButton();
        pnl_nTulips = new javax.swing.JPanel();
        chk_numberOfTulips = new javax.swing.JCheckBox();
        txt_numberOfTulips = new wellelio.gui.FilteredJTextField();
        txt_numberOfTulips.SetFilter(2);
        // With the transfer handler set to null, paste and drag-and-drop into this field are
        // turned off, so the user can only type into it.
        txt_numberOfTulips.setTransferHandler(null);
        btn_convertPdf = new javax.swing.JButton();
        btn_backToMain = new javax.swing.JButton();
        btn_next1 = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        lst_roadbookList = new javax.swing.JList<>();
        btn_rbListMoveUp = new javax.swing.JButton();
        btn_rbListMoveDown = new javax.swing.JButton();
        btn_rbListDelete = new javax.swing.JButton();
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
        pnl_pxTolerance = new javax.swing.JPanel();
        lbl_pxToleranceVal = new javax.swing.JLabel();
        sld_pxTolerance = new javax.swing.JSlider();
        lbl_pxTolerance = new javax.swing.JLabel();
        pnl_grayThresh = new javax.swing.JPanel();
        lbl_grayThreshVal = new javax.swing.JLabel();
        sld_grayThresh = new javax.swing.JSlider();
        lbl_grayThresh = new javax.swing.JLabel();
        btn_prev2 = new javax.swing.JButton();
        btn_next2 = new javax.swing.JButton();
        btn_testOpenCV = new javax.swing.JButton();
        pnl_algorithm = new javax.swing.JPanel();
        radio_algorithmA = new javax.swing.JRadioButton();
        radio_algorithmB = new javax.swing.JRadioButton();
        pnl_checkRb = new javax.swing.JPanel();
        btn_createArchive = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        // The table model is created here, ahead of the table, and is shared by the renderers, the
        // listeners and every button that reads or rebuilds rows.
        tableModel = new RbTableModel();
        tbl_rbCorrection = new javax.swing.JTable();
        lbl_prevImg = new javax.swing.JLabel();
        lbl_actImg = new javax.swing.JLabel();
        lbl_nextImg = new javax.swing.JLabel();
        chk_archivePwd = new javax.swing.JCheckBox();
        txt_archivePwd = new wellelio.gui.FilteredJTextField();
        txt_archivePwd.SetFilter(2);
        txt_archivePwd.setTransferHandler(null);
        chk_hideNotesPwd = new javax.swing.JCheckBox();
        txt_hideNotesPwd = new wellelio.gui.FilteredJTextField();
        txt_hideNotesPwd.SetFilter(2);
        txt_hideNotesPwd.setTransferHandler(null);
        btn_prev3 = new javax.swing.JButton();
        btn_createPDF = new javax.swing.JButton();
        btn_addTulipNumbers = new javax.swing.JButton();
        btn_debugNext = new javax.swing.JButton();
        btn_debugPrev = new javax.swing.JButton();

        // Closing the window exits the application. formWindowClosing, registered just below,
        // saves the user settings as the window closes.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Roadbook WelleLio");
        setMinimumSize(new java.awt.Dimension(640, 480));
        setPreferredSize(new java.awt.Dimension(1284, 840));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        pnl_main.setMaximumSize(new java.awt.Dimension(4096, 2160));
        pnl_main.setPreferredSize(new java.awt.Dimension(800, 600));
        // Card order follows the add calls below: targetRb, progressBar, selectLayout, then
        // checkRb. show goes by these names, while NextPanel and PrevPanel step through this
        // order.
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
        txa_targetFileInstructions.setText("This functions is used to acquire a roadbook in order to make it available for conversion in a different file format.\n\nFirst off you need to select the roadbook file you want to read; you may enter the total number of tulips, if you so desire, and the software will use it to check whether all are found when the conversion operation has finished.");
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
        pnl_file.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 40, 10));

        // Placeholder text only. btn_selectPdf uses the field as a starting folder just when it
        // names an existing path, so the placeholder is passed over.
        txt_filePath.setText("Insert file path here....");
        txt_filePath.setMaximumSize(new java.awt.Dimension(450, 50));
        txt_filePath.setPreferredSize(new java.awt.Dimension(350, 22));
        // Pressing in the field selects all of its text, so a typed path replaces the old one
        // instead of being added to it.
        txt_filePath.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                txt_filePathMousePressed(evt);
            }
        });
        pnl_file.add(txt_filePath);

        btn_selectPdf.setText("Select file or files");
        btn_selectPdf.setPreferredSize(new java.awt.Dimension(150, 50));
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
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        jPanel1.add(pnl_file, gridBagConstraints);

        pnl_nTulips.setMaximumSize(new java.awt.Dimension(700, 400));
        pnl_nTulips.setMinimumSize(new java.awt.Dimension(200, 80));
        pnl_nTulips.setLayout(new java.awt.GridBagLayout());

        chk_numberOfTulips.setText("Enable total tulip number check");
        chk_numberOfTulips.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chk_numberOfTulipsActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        pnl_nTulips.add(chk_numberOfTulips, gridBagConstraints);

        // Disabled until the tulip count checkbox is ticked. Clearing the box disables the field
        // again and empties it.
        txt_numberOfTulips.setEnabled(false);
        txt_numberOfTulips.setMaximumSize(new java.awt.Dimension(50, 30));
        txt_numberOfTulips.setMinimumSize(new java.awt.Dimension(50, 22));
        txt_numberOfTulips.setPreferredSize(new java.awt.Dimension(50, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        pnl_nTulips.add(txt_numberOfTulips, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        jPanel1.add(pnl_nTulips, gridBagConstraints);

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
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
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
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 20, 0);
        jPanel1.add(btn_backToMain, gridBagConstraints);

        btn_next1.setText("Next");
        // Next stays disabled until the PDF worker finishes or a GPX conversion succeeds. Both
        // cases are enabled in propertyChange.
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
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 20, 20);
        jPanel1.add(btn_next1, gridBagConstraints);

        jScrollPane3.setPreferredSize(new java.awt.Dimension(270, 190));

        // The list model holds only file names. The matching File objects live in
        // selectedFilesList at the same indices.
        lst_roadbookList.setModel(new javax.swing.DefaultListModel<>());
        lst_roadbookList.setPreferredSize(new java.awt.Dimension(260, 180));
        jScrollPane3.setViewportView(lst_roadbookList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 20, 0);
        jPanel1.add(jScrollPane3, gridBagConstraints);

        btn_rbListMoveUp.setText("^");
        btn_rbListMoveUp.setPreferredSize(new java.awt.Dimension(55, 55));
        btn_rbListMoveUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_rbListMoveUpActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(37, 0, 37, 95);
        jPanel1.add(btn_rbListMoveUp, gridBagConstraints);

        btn_rbListMoveDown.setText("v");
        btn_rbListMoveDown.setPreferredSize(new java.awt.Dimension(55, 55));
        btn_rbListMoveDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_rbListMoveDownActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(37, 0, 37, 95);
        jPanel1.add(btn_rbListMoveDown, gridBagConstraints);

        btn_rbListDelete.setText("Delete selected");
        btn_rbListDelete.setPreferredSize(new java.awt.Dimension(109, 50));
        btn_rbListDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_rbListDeleteActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        jPanel1.add(btn_rbListDelete, gridBagConstraints);

        pnl_targetRb.add(jPanel1, java.awt.BorderLayout.CENTER);

        pnl_main.add(pnl_targetRb, "card_targetRb");

        // Draws the percentage as text on the bar. The values come from worker progress events
        // handled in propertyChange.
        prb_progress1.setStringPainted(true);

        javax.swing.GroupLayout pnl_progressBarLayout = new javax.swing.GroupLayout(pnl_progressBar);
        pnl_progressBar.setLayout(pnl_progressBarLayout);
        pnl_progressBarLayout.setHorizontalGroup(
            pnl_progressBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_progressBarLayout.createSequentialGroup()
                .addContainerGap(300, Short.MAX_VALUE)
                .addComponent(prb_progress1, javax.swing.GroupLayout.DEFAULT_SIZE, 644, Short.MAX_VALUE)
                .addContainerGap(300, Short.MAX_VALUE))
        );
        pnl_progressBarLayout.setVerticalGroup(
            pnl_progressBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_progressBarLayout.createSequentialGroup()
                .addContainerGap(231, Short.MAX_VALUE)
                .addComponent(prb_progress1, javax.swing.GroupLayout.PREFERRED_SIZE, 54, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(509, Short.MAX_VALUE))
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
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        jPanel2.add(jScrollPane5, gridBagConstraints);

        jScrollPane1.setMaximumSize(new java.awt.Dimension(500, 1000));
        jScrollPane1.setMinimumSize(new java.awt.Dimension(260, 130));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(260, 130));

        // Single selection keeps it to one selected index, and that index maps to one preset in
        // layoutPresetList.
        lst_presets.setModel(new javax.swing.DefaultListModel<>());
        lst_presets.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lst_presets.setMaximumSize(new java.awt.Dimension(500, 1000));
        lst_presets.setMinimumSize(new java.awt.Dimension(100, 300));
        lst_presets.setPreferredSize(new java.awt.Dimension(200, 470));
        jScrollPane1.setViewportView(lst_presets);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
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
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        jPanel2.add(btn_useLayout, gridBagConstraints);

        lbl_layoutList.setText("Saved layouts:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        jPanel2.add(lbl_layoutList, gridBagConstraints);

        pnl_pxTolerance.setLayout(new java.awt.GridBagLayout());

        lbl_pxToleranceVal.setText("25");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        pnl_pxTolerance.add(lbl_pxToleranceVal, gridBagConstraints);

        // The tolerance runs from 5 to 50 and snaps to steps of 5. The 25 set here is overwritten
        // in the constructor with the saved value.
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
        pnl_pxTolerance.add(sld_pxTolerance, gridBagConstraints);

        lbl_pxTolerance.setText("Pixel tolerance:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        pnl_pxTolerance.add(lbl_pxTolerance, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        jPanel2.add(pnl_pxTolerance, gridBagConstraints);

        pnl_grayThresh.setLayout(new java.awt.GridBagLayout());

        lbl_grayThreshVal.setText("150");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        pnl_grayThresh.add(lbl_grayThreshVal, gridBagConstraints);

        // The grey threshold runs from the slider's default minimum of 0 up to 255 and snaps to
        // multiples of 10. The 150 set here is replaced by the saved value in the constructor.
        sld_grayThresh.setMaximum(255);
        sld_grayThresh.setMinorTickSpacing(10);
        sld_grayThresh.setPaintTicks(true);
        sld_grayThresh.setSnapToTicks(true);
        sld_grayThresh.setValue(150);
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
        pnl_grayThresh.add(sld_grayThresh, gridBagConstraints);

        lbl_grayThresh.setText("Grey threshold");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        pnl_grayThresh.add(lbl_grayThresh, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        jPanel2.add(pnl_grayThresh, gridBagConstraints);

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
        // Enabled in propertyChange after the first cropping run, so the review card is only
        // reachable by Next once the table holds a result.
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
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 40, 20);
        jPanel2.add(btn_next2, gridBagConstraints);

        btn_testOpenCV.setText("Test shape recognition");
        btn_testOpenCV.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_testOpenCV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_testOpenCVActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel2.add(btn_testOpenCV, gridBagConstraints);

        pnl_algorithm.setPreferredSize(new java.awt.Dimension(230, 50));
        pnl_algorithm.setLayout(new java.awt.GridBagLayout());

        // Both radio buttons share this group, so selecting one deselects the other.
        btngrp_algorithm.add(radio_algorithmA);
        radio_algorithmA.setText("Square detection logic A");
        radio_algorithmA.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radio_algorithmAActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        pnl_algorithm.add(radio_algorithmA, gridBagConstraints);

        btngrp_algorithm.add(radio_algorithmB);
        radio_algorithmB.setText("Square detection logic B");
        radio_algorithmB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radio_algorithmBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        pnl_algorithm.add(radio_algorithmB, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        jPanel2.add(pnl_algorithm, gridBagConstraints);

        pnl_selectLayout.add(jPanel2, java.awt.BorderLayout.CENTER);

        pnl_main.add(pnl_selectLayout, "card_selectLayout");

        pnl_checkRb.setMaximumSize(new java.awt.Dimension(4096, 2160));
        pnl_checkRb.setPreferredSize(new java.awt.Dimension(1260, 700));
        pnl_checkRb.setRequestFocusEnabled(false);

        btn_createArchive.setText("Create roadbook file");
        btn_createArchive.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_createArchive.setMinimumSize(null);
        btn_createArchive.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_createArchive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_createArchiveActionPerformed(evt);
            }
        });

        // The table shows tableModel. The hide tulip column of that model is taken out of the view
        // in the constructor, right after initComponents returns.
        tbl_rbCorrection.setModel(tableModel);
        tbl_rbCorrection.setMaximumSize(new java.awt.Dimension(520, 2000));
        tbl_rbCorrection.setSelectionBackground(new java.awt.Color(255, 255, 255));
        tbl_rbCorrection.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tbl_rbCorrection.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(tbl_rbCorrection);

        lbl_prevImg.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        lbl_actImg.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        lbl_nextImg.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        chk_archivePwd.setText("Encrypt Archive");
        chk_archivePwd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chk_archivePwdActionPerformed(evt);
            }
        });

        // Both password fields start disabled. Their checkboxes enable them when ticked, and
        // disable and empty them when unticked.
        txt_archivePwd.setEnabled(false);

        chk_hideNotesPwd.setText("Hide Tulips");
        chk_hideNotesPwd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chk_hideNotesPwdActionPerformed(evt);
            }
        });

        txt_hideNotesPwd.setEnabled(false);

        btn_prev3.setText("Back");
        btn_prev3.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_prev3.setMinimumSize(null);
        btn_prev3.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_prev3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_prev3ActionPerformed(evt);
            }
        });

        btn_createPDF.setText("Create PDF file");
        btn_createPDF.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_createPDF.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_createPDF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_createPDFActionPerformed(evt);
            }
        });

        btn_addTulipNumbers.setText("Add tulip numbers");
        btn_addTulipNumbers.setMaximumSize(new java.awt.Dimension(230, 50));
        btn_addTulipNumbers.setPreferredSize(new java.awt.Dimension(230, 50));
        btn_addTulipNumbers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_addTulipNumbersActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnl_checkRbLayout = new javax.swing.GroupLayout(pnl_checkRb);
        pnl_checkRb.setLayout(pnl_checkRbLayout);
        pnl_checkRbLayout.setHorizontalGroup(
            pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_checkRbLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(btn_createPDF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addGroup(pnl_checkRbLayout.createSequentialGroup()
                            .addComponent(btn_prev3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(btn_createArchive, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGroup(pnl_checkRbLayout.createSequentialGroup()
                            .addGroup(pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addGroup(pnl_checkRbLayout.createSequentialGroup()
                                    .addComponent(txt_archivePwd, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addGap(306, 306, 306)
                                    .addComponent(txt_hideNotesPwd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 518, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addGroup(pnl_checkRbLayout.createSequentialGroup()
                                        .addComponent(chk_archivePwd)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(chk_hideNotesPwd, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE))))
                            .addGroup(pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(pnl_checkRbLayout.createSequentialGroup()
                                    .addGap(30, 30, 30)
                                    .addGroup(pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(lbl_prevImg, javax.swing.GroupLayout.PREFERRED_SIZE, 659, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lbl_actImg, javax.swing.GroupLayout.PREFERRED_SIZE, 659, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lbl_nextImg, javax.swing.GroupLayout.PREFERRED_SIZE, 659, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addGroup(pnl_checkRbLayout.createSequentialGroup()
                                    .addGap(459, 459, 459)
                                    .addComponent(btn_addTulipNumbers, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))))
                .addGap(20, 20, 20))
        );

        // The three preview labels share one width here and, further down, one height of 175.
        // UpdateImageOnTableEdit reads that size to build and place the drawn preview.
        pnl_checkRbLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {lbl_actImg, lbl_nextImg, lbl_prevImg});

        pnl_checkRbLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {chk_hideNotesPwd, txt_hideNotesPwd});

        pnl_checkRbLayout.setVerticalGroup(
            pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnl_checkRbLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnl_checkRbLayout.createSequentialGroup()
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 525, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(chk_archivePwd)
                            .addComponent(chk_hideNotesPwd))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(txt_archivePwd, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(txt_hideNotesPwd, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(pnl_checkRbLayout.createSequentialGroup()
                        .addComponent(lbl_prevImg, javax.swing.GroupLayout.PREFERRED_SIZE, 175, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(lbl_actImg, javax.swing.GroupLayout.PREFERRED_SIZE, 175, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(lbl_nextImg, javax.swing.GroupLayout.PREFERRED_SIZE, 175, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btn_addTulipNumbers, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(12, 12, 12)
                .addComponent(btn_createPDF, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnl_checkRbLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_prev3, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btn_createArchive, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(59, 59, 59))
        );

        pnl_checkRbLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {lbl_actImg, lbl_nextImg, lbl_prevImg});

        pnl_main.add(pnl_checkRb, "card_checkRb");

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

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(pnl_main, javax.swing.GroupLayout.PREFERRED_SIZE, 1244, Short.MAX_VALUE)
                .addContainerGap(20, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(275, 275, 275)
                .addComponent(btn_debugPrev)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btn_debugNext)
                .addGap(253, 253, 253))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(pnl_main, javax.swing.GroupLayout.DEFAULT_SIZE, 794, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btn_debugPrev)
                    .addComponent(btn_debugNext))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        // pack sizes the window from the preferred sizes, starting from the 1284 by 840 set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The modal dialog fills newLayout and RunDialog reports whether to keep it. A kept preset is
     * appended to both layoutPresetList and the list model, so their shared index stays valid. The
     * file is then rewritten and the new name selected.
     */
    private void btn_newLayoutActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_newLayoutActionPerformed
    {//GEN-HEADEREND:event_btn_newLayoutActionPerformed
        LayoutPreset newLayout = new LayoutPreset();

        LayoutAcquisitionDialog dialog = new LayoutAcquisitionDialog(this, true);
        // A null argument centres the dialog on the screen rather than on this window.
        dialog.setLocationRelativeTo(null);
        if(dialog.RunDialog(newLayout))
        {
            if(Util.VERBOSE) System.out.println(newLayout.name);
            layoutPresetList.add(newLayout);
            // The whole preset list is written out again, not just the new entry.
            SavePresetFile();

            DefaultListModel lm = (DefaultListModel) lst_presets.getModel();
            lm.addElement(newLayout.name);
            lst_presets.setSelectedIndex(lm.getSize()-1);
        }
    }//GEN-LAST:event_btn_newLayoutActionPerformed

    /**
     * Deletes preview.png and cropped.png from the work folder and sets the grey threshold before
     * checking the selection. Both steps therefore happen even when no preset is selected and no
     * cropping starts.
     */
    private void btn_useLayoutActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_useLayoutActionPerformed
    {//GEN-HEADEREND:event_btn_useLayoutActionPerformed
        File f = new File(Util.WORK_DIR + File.separator + "preview.png");
        if(f.exists()) f.delete();
        f = new File(Util.WORK_DIR + File.separator + "cropped.png");
        if(f.exists()) f.delete();
        // The threshold reaches ImageCropper through a static field rather than the constructor,
        // so it has to be set before the worker is started.
        ImageCropper.grayThreshold = grayThresh;
        
        int idx = lst_presets.getSelectedIndex(); //get selected index
        if(idx != -1)
        { //make sure item is selected
            // The output folder is emptied before cropping starts, so files from an earlier run
            // are gone when the previews look them up.
            Util.ClearDir(Util.OUTPUT_DIR);
            prb_progress1.setValue(0);

            final CardLayout card = (CardLayout)(pnl_main.getLayout());
            card.show(pnl_main, "card_progressBar");
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // The worker gets the preset at the list's selected index and the current tolerance.
            // Its DONE state is handled in propertyChange, which fills the table from GetRoadbook
            // and shows the review card.
            imCropper = new ImageCropper(layoutPresetList.get(idx), pxTolerance);
            imCropper.addPropertyChangeListener(this);
            imCropper.execute();
        }
    }//GEN-LAST:event_btn_useLayoutActionPerformed

    private void btn_debugNextActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_debugNextActionPerformed
    {//GEN-HEADEREND:event_btn_debugNextActionPerformed
        NextPanel();
    }//GEN-LAST:event_btn_debugNextActionPerformed

    private void btn_debugPrevActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_debugPrevActionPerformed
    {//GEN-HEADEREND:event_btn_debugPrevActionPerformed
        PrevPanel();
    }//GEN-LAST:event_btn_debugPrevActionPerformed

    /**
     * Removes the same index from layoutPresetList and the list model, then reselects the first
     * name if any remain. The preset file is rewritten without the deleted entry.
     */
    private void btn_deleteLayoutActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_deleteLayoutActionPerformed
    {//GEN-HEADEREND:event_btn_deleteLayoutActionPerformed
        int idx = lst_presets.getSelectedIndex(); //get selected index
        if(Util.VERBOSE) System.out.println("index is " + idx);
        if(idx != -1)
        { //make sure item is selected
            layoutPresetList.remove(idx);
            DefaultListModel listModel = (DefaultListModel) lst_presets.getModel();

            listModel.remove(idx); //remove selected item

            if(listModel.size()>0) lst_presets.setSelectedIndex(0);
            SavePresetFile();
        }
    }//GEN-LAST:event_btn_deleteLayoutActionPerformed

    private void btn_prev2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_prev2ActionPerformed
    {//GEN-HEADEREND:event_btn_prev2ActionPerformed
        // Back on the layout card returns to the file card by name.
        CardLayout card = (CardLayout)(pnl_main.getLayout());
        card.show(pnl_main, "card_targetRb");
    }//GEN-LAST:event_btn_prev2ActionPerformed

    private void btn_next2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_next2ActionPerformed
    {//GEN-HEADEREND:event_btn_next2ActionPerformed
        // Next on the layout card jumps straight to the review card by name.
        CardLayout card = (CardLayout)(pnl_main.getLayout());
        card.show(pnl_main, "card_checkRb");
    }//GEN-LAST:event_btn_next2ActionPerformed
    
    private void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        // Settings changed during the session through SetUserSetting are handed to
        // SaveUserSettings here as the window closes.
        Settings.SaveUserSettings();
    }//GEN-LAST:event_formWindowClosing

    private void btn_prev3ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_prev3ActionPerformed
    {//GEN-HEADEREND:event_btn_prev3ActionPerformed
        // Back on the review card returns to the layout card, where another preset can be tried.
        CardLayout card = (CardLayout)(pnl_main.getLayout());
        card.show(pnl_main, "card_selectLayout");
    }//GEN-LAST:event_btn_prev3ActionPerformed

    private void chk_hideNotesPwdActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_chk_hideNotesPwdActionPerformed
    {//GEN-HEADEREND:event_chk_hideNotesPwdActionPerformed
        // Ticking the box enables the password field and shows the hide tulip column. Unticking it
        // removes the column from view and empties the password, so WriteRbTextFile then receives
        // an empty text from this field.
        if(chk_hideNotesPwd.isSelected())
        {
            txt_hideNotesPwd.setEnabled(true);
            // The new TableColumn points at the model's hide tulip column. JTable.addColumn fills an
            // empty header from the model's column name, and that header also acts as the
            // identifier that getColumn(name) looks up when the column is removed again.
            tbl_rbCorrection.addColumn(new TableColumn(RbTableModel.TBL_ENCRYPT));
        }
        else
        {
            // This lookup goes by the model's column name. It only works while the hide tulip
            // column is present in the view, which the checkbox state keeps true.
            tbl_rbCorrection.removeColumn(tbl_rbCorrection.getColumn(tableModel.getColumnName(RbTableModel.TBL_ENCRYPT)));
            txt_hideNotesPwd.setEnabled(false);
            txt_hideNotesPwd.setText("");
        }
    }//GEN-LAST:event_chk_hideNotesPwdActionPerformed

    private void chk_archivePwdActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_chk_archivePwdActionPerformed
    {//GEN-HEADEREND:event_chk_archivePwdActionPerformed
        // Unticking disables the field and empties it, so CreateArchive then receives an empty
        // text from this field.
        if(chk_archivePwd.isSelected())
        {
            txt_archivePwd.setEnabled(true);
        }
        else
        {
            txt_archivePwd.setEnabled(false);
            txt_archivePwd.setText("");
        }
    }//GEN-LAST:event_chk_archivePwdActionPerformed

    private void btn_createArchiveActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_createArchiveActionPerformed
    {//GEN-HEADEREND:event_btn_createArchiveActionPerformed
        // The roadbook is rebuilt from the table rows so that manual edits are included in the
        // written files. It is a list of its own: the window's roadbook keeps the names the images
        // have on disk, which Add tulip numbers renames from.
        ArrayList<RoadbookNote> roadbook = new ArrayList<>();
        // One note per table row, in row order, so the checks below and the row selections they
        // make use table indices.
        for(int i = 0; i < tableModel.getRowCount(); i++) roadbook.add(tableModel.GetRow(i));
        
        //Quick sanity check before we create files
        for(int i = 0; i < roadbook.size(); i++)
        {
            // A negative total, partial or trip-to-set on any row stops the write. That row is
            // selected and named in the message with 1-based numbering. Row i is checked for
            // negatives before the pair i and i+1 is checked for a mismatch, and the last row gets
            // only the negative check.
            if(roadbook.get(i).total<0 || roadbook.get(i).partial<0 || roadbook.get(i).tripToSet<0)
            {
                tbl_rbCorrection.setRowSelectionInterval(i,i);
                JOptionPane.showMessageDialog (this, "Found negative value on tulip n." +(i+1)+"\nPlease fix.");
                return;
            }
            else if (i < roadbook.size()-1 && Math.round(roadbook.get(i+1).total*100) != Math.round(((roadbook.get(i).set) ? roadbook.get(i).tripToSet : roadbook.get(i).total)*100) + Math.round(roadbook.get(i+1).partial*100))
            {
                // Reached when the next total, in hundredths, differs from this row's base plus
                // the next partial. The base is tripToSet if this row is set, otherwise its total.
                // For example, total 12.30 not set, next partial 0.50 and next total 12.81 gives
                // 1281 against 1280, which stops the write on that pair. Rounding each value to
                // whole hundredths keeps float error out of the comparison.
                JOptionPane.showMessageDialog (this, "Total/partial mismatch.\nPlease check tulip n." +(i+1)+" and " + (i+2));
                tbl_rbCorrection.setRowSelectionInterval(i,i);
                return;
            }
        }
        
        String roadbookName = "";
        File destFileFolder = null;
        // Without a chosen file the name stays empty and null is passed to CreateArchive.
        // Otherwise the first chosen file gives the name, and the file itself is the first
        // argument of CreateArchive.
        if(selectedFilesList.size()>0 && selectedFilesList.get(0) != null)
        {
            roadbookName = selectedFilesList.get(0).getName();
            destFileFolder = selectedFilesList.get(0);
        }
        
        // The notes text file is written first with the hide password, and the archive is built
        // afterwards with the archive password. This order holds whether or not either box is
        // ticked.
        RoadbookWriter.WriteRbTextFile(roadbook, txt_hideNotesPwd.getText(), roadbookName);
        RoadbookWriter.CreateArchive(destFileFolder, txt_archivePwd.getText(), false);
        
        JOptionPane.showMessageDialog (this, "Check the PDF directory for the RB folder.\nCopy the RB folder to the USB key.");
        
    }//GEN-LAST:event_btn_createArchiveActionPerformed

    private void btn_next1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_next1ActionPerformed
    {//GEN-HEADEREND:event_btn_next1ActionPerformed
        CardLayout card = (CardLayout)(pnl_main.getLayout());
        card.show(pnl_main, "card_selectLayout");
    }//GEN-LAST:event_btn_next1ActionPerformed

    private void btn_backToMainActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_backToMainActionPerformed
    {//GEN-HEADEREND:event_btn_backToMainActionPerformed
        // Shows the main menu again and releases this window. This depends on parent having been
        // set by the one-argument constructor.
        parent.setVisible(true);
        dispose();
    }//GEN-LAST:event_btn_backToMainActionPerformed

    private void btn_convertPdfActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_convertPdfActionPerformed
    {//GEN-HEADEREND:event_btn_convertPdfActionPerformed
        // Does nothing unless at least one file is chosen. For PDFs, the files are copied into the
        // work folder under progressive names before the worker starts. For GPX, the work folder
        // is cleared and the output folder made ready first.
        if(selectedFilesList.size()>0 && selectedFilesList.get(0) != null)
        {
            switch(convType)
            {
                case CONVERT_PDF:
                    
                    // With the count check on, an empty count field stops the start with a
                    // message. Otherwise the trimmed text becomes nTulips for the check after
                    // cropping. With the check off, nTulips keeps the 0 it got when the box was
                    // cleared, or its initial 0.
                    if(chk_numberOfTulips.isSelected())
                    {
                        if(txt_numberOfTulips.getText().equals(""))
                        {
                            JOptionPane.showMessageDialog (this, "Please enter the number of tulips");
                            return;
                        }
                        else
                        {
                            nTulips = Integer.parseInt(txt_numberOfTulips.getText().trim());
                        }
                    }
                    if(Util.VERBOSE) System.out.println("Trying to convert pdf files: " + selectedFilesList);

                    try
                    {
                        // The work folder is created if it is missing, and otherwise emptied, so
                        // copies from an earlier run do not remain beside the new ones.
                        if(!Util.WORK_DIR.exists()) Util.WORK_DIR.mkdir();
                        else Util.ClearDir(Util.WORK_DIR);
                        
                        // Copies are numbered in list order starting at 0, so the order set with
                        // the arrow buttons decides the numbering. An existing target file is
                        // overwritten.
                        int nPDFs = 0;
                        for(File f : selectedFilesList)
                        {
                            Files.copy(f.toPath(), Util.GetProgressivePdfName(nPDFs++).toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        // The progress card and wait cursor appear only after every copy has
                        // succeeded. A failed copy leaves the file card showing, with an error
                        // message.
                        prb_progress1.setValue(0);
                        final CardLayout card = (CardLayout)(pnl_main.getLayout());
                        card.show(pnl_main, "card_progressBar");
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        
                        // The worker is given the chosen files themselves. When it is DONE,
                        // propertyChange enables Next and shows the layout card.
                        imgMan = new PdfToPngConverter(selectedFilesList);
                        imgMan.addPropertyChangeListener(this);
                        imgMan.execute();
                    }
                    catch(IOException ex)
                    {
                        System.out.println("I/O Exception while trying to convert pdf file: " + ex.getMessage());
                        JOptionPane.showMessageDialog(this, "I/O Error: " + ex.getMessage());
                    }
                    break;
                    
                case CONVERT_GPX:
                
                    if(Util.VERBOSE) System.out.println("Trying to convert pdf files: " + selectedFilesList);

                    // Here the work folder is only cleared, not created. The output folder is
                    // created or cleared before the GPX worker starts, because a successful run
                    // goes straight to the review card.
                    Util.ClearDir(Util.WORK_DIR);
                    prb_progress1.setValue(0);
                    final CardLayout card = (CardLayout)(pnl_main.getLayout());
                    card.show(pnl_main, "card_progressBar");
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    if(!Util.OUTPUT_DIR.exists()) Util.OUTPUT_DIR.mkdir();
                    else Util.ClearDir(Util.OUTPUT_DIR);

                    orConvert = new OpenrallyConverter(selectedFilesList);
                    orConvert.addPropertyChangeListener(this);
                    orConvert.execute();
                    break;
            }
        }
    }//GEN-LAST:event_btn_convertPdfActionPerformed

    private void chk_numberOfTulipsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_chk_numberOfTulipsActionPerformed
    {//GEN-HEADEREND:event_chk_numberOfTulipsActionPerformed
        // Ticking enables the count field and moves focus into it. Unticking empties it and sets
        // nTulips to 0, which turns off the count check after cropping.
        if(chk_numberOfTulips.isSelected())
        {
            txt_numberOfTulips.setEnabled(true);
            txt_numberOfTulips.requestFocus();
        }
        else
        {
            txt_numberOfTulips.setEnabled(false);
            txt_numberOfTulips.setText("");
            nTulips = 0;
        }
    }//GEN-LAST:event_chk_numberOfTulipsActionPerformed

    private void btn_selectPdfActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_selectPdfActionPerformed
    {//GEN-HEADEREND:event_btn_selectPdfActionPerformed
        // Opens a multi-select chooser with a PDF filter and a GPX filter and no accept-all
        // filter. Approved files are appended to selectedFilesList, so repeated choices add up.
        // The list model is then rebuilt from the whole list.
        JFileChooser jc = new JFileChooser();
        jc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jc.setMultiSelectionEnabled(true);
        jc.setAcceptAllFileFilterUsed(false);
        
        FileNameExtensionFilter pdfFilter = new FileNameExtensionFilter("PDF roadbook", "pdf");
        jc.addChoosableFileFilter(pdfFilter);
        FileNameExtensionFilter gpxFilter = new FileNameExtensionFilter("OpenRally GPX", "gpx");
        jc.addChoosableFileFilter(gpxFilter);
        // The chooser starts in the folder named by the path field, or in the parent folder of the
        // file it names. A path that does not exist leaves the chooser at its default folder.
        File path = new File(txt_filePath.getText());
        if(path.exists())
        {
            if(path.isDirectory()) jc.setCurrentDirectory(path);
            else jc.setCurrentDirectory(path.getParentFile());
        }

        int retVal = jc.showOpenDialog(this);
        if (retVal == JFileChooser.APPROVE_OPTION)
        {
            for(File f: jc.getSelectedFiles())
            {
                selectedFilesList.add(f);
            }
            int i = 0;
            String[] names = new String[selectedFilesList.size()];
            for(File file : selectedFilesList)
            {
                names[i++] = file.getName();
            }
            DefaultListModel listModel = (DefaultListModel) lst_roadbookList.getModel();
            listModel.removeAllElements();
            listModel.addAll(Arrays.asList(names));
            
            // The path field shows the first file in the list, which may come from an earlier
            // choice rather than from this one.
            txt_filePath.setText(selectedFilesList.get(0).getAbsolutePath());
            // convType follows the filter shown when the dialog was approved, not the extensions
            // of the chosen files.
            if(jc.getFileFilter()==pdfFilter) convType = CONVERT_PDF;
            else if(jc.getFileFilter()==gpxFilter) convType = CONVERT_GPX;
        }
    }//GEN-LAST:event_btn_selectPdfActionPerformed

    private void btn_rbListMoveUpActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_rbListMoveUpActionPerformed
    {//GEN-HEADEREND:event_btn_rbListMoveUpActionPerformed
        // A selected index of 0 cannot move up, and no selection gives -1. Both stop at the guard.
        int rowIdx = lst_roadbookList.getSelectedIndex();
        if(rowIdx <= 0) return;
        SwapRbInList(rowIdx, rowIdx-1);
        lst_roadbookList.setSelectedIndex(rowIdx-1);
    }//GEN-LAST:event_btn_rbListMoveUpActionPerformed

    private void btn_rbListMoveDownActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_rbListMoveDownActionPerformed
    {//GEN-HEADEREND:event_btn_rbListMoveDownActionPerformed
        // Stops when nothing is selected or the last row is selected. With three files, index 2 is
        // rejected because it is not below 3 minus 1.
        int rowIdx = lst_roadbookList.getSelectedIndex();
        if(rowIdx < 0 || rowIdx >= lst_roadbookList.getModel().getSize()-1) return;
        SwapRbInList(rowIdx, rowIdx + 1);
        lst_roadbookList.setSelectedIndex(rowIdx + 1);
    }//GEN-LAST:event_btn_rbListMoveDownActionPerformed

    private void btn_rbListDeleteActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_rbListDeleteActionPerformed
    {//GEN-HEADEREND:event_btn_rbListDeleteActionPerformed
        // Removes the same index from selectedFilesList and the list model, so the two keep
        // matching. The first entry is then reselected if any remain.
        int idx = lst_roadbookList.getSelectedIndex(); //get selected index
        if(idx != -1)
        { //make sure item is selected
            selectedFilesList.remove(idx);
            DefaultListModel listModel = (DefaultListModel) lst_roadbookList.getModel();

            listModel.remove(idx); //remove selected item

            if(listModel.size()>0) lst_roadbookList.setSelectedIndex(0);
        }
    }//GEN-LAST:event_btn_rbListDeleteActionPerformed

    private void btn_createPDFActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_createPDFActionPerformed
    {//GEN-HEADEREND:event_btn_createPDFActionPerformed
        // Writes converted_RB.pdf next to the first chosen file, or into the work folder when no
        // file is chosen.
        String outputDir;
        if(selectedFilesList.size()>0 && selectedFilesList.get(0) != null)
        {
            outputDir = selectedFilesList.get(0).getParent() + File.separator;
        }
        else
        {
            outputDir = Util.WORK_DIR + File.separator;
        }
        
        // The values come from the table, where the user corrects them; each note is drawn from
        // its image as it is named on disk
        ArrayList<RoadbookNote> pdfRoadbook = new ArrayList<>();
        // The loop runs over roadbook but reads table rows at the same index, which relies on both
        // having the same length, as UpdateRbTable leaves them. A new RoadbookNote is built from
        // each row before its image name is replaced with the roadbook's.
        for(int i = 0; i < roadbook.size(); i++)
        {
            pdfRoadbook.add(new RoadbookNote(tableModel.GetRow(i)));
            pdfRoadbook.get(i).imageName = roadbook.get(i).imageName;
        }
        RoadbookWriter.CreatePDF(pdfRoadbook, outputDir + "converted_RB.pdf");
    }//GEN-LAST:event_btn_createPDFActionPerformed

    private void btn_addTulipNumbersActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_addTulipNumbersActionPerformed
    {//GEN-HEADEREND:event_btn_addTulipNumbersActionPerformed
        // Collects the image name of every table row, one per row in row order.
        String[] newImageNames = new String[tableModel.getRowCount()];
        for(int i = 0; i < tableModel.getRowCount(); i++) newImageNames[i] = tableModel.GetRow(i).imageName;
        // ManuallyAddNoteNumbers receives the roadbook as it stands, together with the image names
        // now in the table.
        ImageCropper.ManuallyAddNoteNumbers(roadbook, newImageNames);
        // The roadbook is then replaced by the table rows, so later previews and the PDF use the
        // table's image names. UpdateRbTable then preprocesses the roadbook and rebuilds the table
        // from it.
        roadbook.clear();
        for(int i = 0; i < tableModel.getRowCount(); i++)
        {
            newImageNames[i] = tableModel.GetRow(i).imageName;
            roadbook.add(tableModel.GetRow(i));
        }
        UpdateRbTable();
    }//GEN-LAST:event_btn_addTulipNumbersActionPerformed

    private void txt_filePathMousePressed(java.awt.event.MouseEvent evt)//GEN-FIRST:event_txt_filePathMousePressed
    {//GEN-HEADEREND:event_txt_filePathMousePressed
        txt_filePath.selectAll();
    }//GEN-LAST:event_txt_filePathMousePressed

    private void btn_testOpenCVActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btn_testOpenCVActionPerformed
    {//GEN-HEADEREND:event_btn_testOpenCVActionPerformed
        // The current threshold is copied into ImageCropper before the test, as the cropping run
        // also does.
        ImageCropper.grayThreshold = grayThresh;
        ImageCropper.TestOpenCV();
    }//GEN-LAST:event_btn_testOpenCVActionPerformed

    private void radio_algorithmAActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radio_algorithmAActionPerformed
    {//GEN-HEADEREND:event_radio_algorithmAActionPerformed
        // Only the newly selected button acts. It sets the static detection field and stores the
        // same number, so the choice is restored by the constructor next time.
        if(radio_algorithmA.isSelected())
        {
            ImageCropper.detectionAlgorithm = 1;
            Settings.SetUserSetting(Settings.SET_ALGORITHM, 1);
        }
    }//GEN-LAST:event_radio_algorithmAActionPerformed

    private void radio_algorithmBActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radio_algorithmBActionPerformed
    {//GEN-HEADEREND:event_radio_algorithmBActionPerformed
        if(radio_algorithmB.isSelected())
        {
            ImageCropper.detectionAlgorithm = 2;
            Settings.SetUserSetting(Settings.SET_ALGORITHM, 2);
        }
    }//GEN-LAST:event_radio_algorithmBActionPerformed

    private void SwapRbInList(int from, int to)
    {
        // Swaps two entries in both the visible list model and selectedFilesList so their indices
        // keep matching. The callers check that both indices are in range before calling.
        DefaultListModel listModel = (DefaultListModel) lst_roadbookList.getModel();
        Object temp1 = listModel.getElementAt(to);
        listModel.set(to, listModel.getElementAt(from));
        listModel.set(from, temp1);
        File temp2 = selectedFilesList.get(to);
        selectedFilesList.set(to, selectedFilesList.get(from));
        selectedFilesList.set(from, temp2);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btn_addTulipNumbers;
    private javax.swing.JButton btn_backToMain;
    private javax.swing.JButton btn_convertPdf;
    private javax.swing.JButton btn_createArchive;
    private javax.swing.JButton btn_createPDF;
    private javax.swing.JButton btn_debugNext;
    private javax.swing.JButton btn_debugPrev;
    private javax.swing.JButton btn_deleteLayout;
    private javax.swing.JButton btn_newLayout;
    private javax.swing.JButton btn_next1;
    private javax.swing.JButton btn_next2;
    private javax.swing.JButton btn_prev2;
    private javax.swing.JButton btn_prev3;
    private javax.swing.JButton btn_rbListDelete;
    private javax.swing.JButton btn_rbListMoveDown;
    private javax.swing.JButton btn_rbListMoveUp;
    private javax.swing.JButton btn_selectPdf;
    private javax.swing.JButton btn_testOpenCV;
    private javax.swing.JButton btn_useLayout;
    private javax.swing.ButtonGroup btngrp_algorithm;
    private javax.swing.JCheckBox chk_archivePwd;
    private javax.swing.JCheckBox chk_hideNotesPwd;
    private javax.swing.JCheckBox chk_numberOfTulips;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JLabel lbl_actImg;
    private javax.swing.JLabel lbl_grayThresh;
    private javax.swing.JLabel lbl_grayThreshVal;
    private javax.swing.JLabel lbl_layoutList;
    private javax.swing.JLabel lbl_nextImg;
    private javax.swing.JLabel lbl_prevImg;
    private javax.swing.JLabel lbl_pxTolerance;
    private javax.swing.JLabel lbl_pxToleranceVal;
    private javax.swing.JList<String> lst_presets;
    private javax.swing.JList<String> lst_roadbookList;
    private javax.swing.JPanel pnl_algorithm;
    private javax.swing.JPanel pnl_checkRb;
    private javax.swing.JPanel pnl_file;
    private javax.swing.JPanel pnl_grayThresh;
    private javax.swing.JPanel pnl_main;
    private javax.swing.JPanel pnl_nTulips;
    private javax.swing.JPanel pnl_progressBar;
    private javax.swing.JPanel pnl_pxTolerance;
    private javax.swing.JPanel pnl_selectLayout;
    private javax.swing.JPanel pnl_targetRb;
    private javax.swing.JProgressBar prb_progress1;
    private javax.swing.JRadioButton radio_algorithmA;
    private javax.swing.JRadioButton radio_algorithmB;
    private javax.swing.JSlider sld_grayThresh;
    private javax.swing.JSlider sld_pxTolerance;
    private javax.swing.JTable tbl_rbCorrection;
    private javax.swing.JTextArea txa_layoutInfo;
    private javax.swing.JTextArea txa_targetFileInstructions;
    private wellelio.gui.FilteredJTextField txt_archivePwd;
    private javax.swing.JTextField txt_filePath;
    private wellelio.gui.FilteredJTextField txt_hideNotesPwd;
    private wellelio.gui.FilteredJTextField txt_numberOfTulips;
    // End of variables declaration//GEN-END:variables
    
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Property names are compared by reference. This matches the string literals SwingWorker
        // uses, because equal string literals are interned and so share one object.
        if ("progress" == evt.getPropertyName())
        {
            // A SwingWorker's progress arrives as an Integer from 0 to 100 and is unboxed by the
            // cast.
            int progress = (int) evt.getNewValue();
            prb_progress1.setValue(progress);
        }
        else if("state" == evt.getPropertyName())
        {
            // The wait cursor set when the worker started is cleared once it is done.
            if(evt.getNewValue() == SwingWorker.StateValue.DONE) setCursor(null);
            // This runs on every state change, STARTED included. Each branch acts only once a
            // worker reports DONE, and only the workers that belong to the current convType are
            // checked.
            switch(convType)
            {
                case CONVERT_PDF:
                    final CardLayout card = (CardLayout)(pnl_main.getLayout());
                    // The conversion worker is checked first and set to null once handled. Without
                    // that reset, when the cropping worker finished later, this first test would
                    // match the old worker again and show the layout card instead of the review
                    // card.
                    if(imgMan != null && imgMan.getState() == SwingWorker.StateValue.DONE)
                    {
                        imgMan = null;
                        btn_next1.setEnabled(true);
                        card.show(pnl_main, "card_selectLayout");
                    }
                    else if(imCropper != null && imCropper.getState() == SwingWorker.StateValue.DONE)
                    {
                        // The cropping result becomes the roadbook. UpdateRbTable preprocesses it
                        // and refills the table before the review card is shown.
                        roadbook = imCropper.GetRoadbook();
                        imCropper = null;
                        UpdateRbTable();
                        card.show(pnl_main, "card_checkRb");
                        btn_next2.setEnabled(true);
                        // Count check, for example with nTulips 40: finding 40 shows the match
                        // message, 42 the more-tulips warning and 38 the fewer-tulips one. A value
                        // of 0 skips the check.
                        if(nTulips !=0)
                        {
                            if(nTulips == roadbook.size()) JOptionPane.showMessageDialog(this, "The expected number of tulips was found");
                            else if(nTulips < roadbook.size()) JOptionPane.showMessageDialog(this, "WARNING: the software found more tulips: " + roadbook.size() + " vs. the expected " + nTulips);
                            else if(nTulips > roadbook.size()) JOptionPane.showMessageDialog(this, "WARNING: the software found less tulips: " + roadbook.size() + " vs. the expected " + nTulips);
                        }
                    }
                    break;
                    
                case CONVERT_GPX:
                    final CardLayout card2 = (CardLayout)(pnl_main.getLayout());
                    if(orConvert != null && orConvert.getState() == SwingWorker.StateValue.DONE)
                    {
                        // A failed GPX job goes back to the file card. On success the roadbook
                        // goes straight to the review card, skipping the layout step.
                        if(orConvert.error)
                        {
                            card2.show(pnl_main, "card_targetRb");
                        }
                        else
                        {
                            roadbook = orConvert.GetRoadbook();
                            UpdateRbTable();
                            card2.show(pnl_main, "card_checkRb");
                            btn_next1.setEnabled(true);
                        }
                        // The GPX worker is set to null on both outcomes, so a later state event
                        // does not handle it again.
                        orConvert = null;
                    }
                    break;
            }
        }
    }
    
    void NextPanel()
    {
        // CardLayout wraps around. Next on the review card returns to the file card, and previous
        // on the file card goes to the review card.
        final CardLayout card = (CardLayout)(pnl_main.getLayout());
        card.next(pnl_main);
    }
    
    void PrevPanel()
    {
        final CardLayout card = (CardLayout)(pnl_main.getLayout());
        card.previous(pnl_main);
    }
    
    void SavePresetFile()
    {
        // The file is closed on every path, a write error included
        try(FileOutputStream presetFileOutStream = new FileOutputStream(Util.LAYOUT_PRESETS_FILE))
        {
            // Writes layoutPresetList as one serialized object and replaces whatever the file held
            // before.
            if(Util.VERBOSE) System.out.println("Saving presets file to "+ Util.LAYOUT_PRESETS_FILE.getAbsolutePath());
            ObjectOutputStream presetFileObjOutStream = new ObjectOutputStream(presetFileOutStream);
                presetFileObjOutStream.writeObject(layoutPresetList);
            // Closing the object stream flushes its buffered data into the file stream before
            // try-with-resources closes that stream as well.
            presetFileObjOutStream.close();
        }
        catch(FileNotFoundException ex)
        {
            System.out.println("File not found exception: " + ex.getMessage());
            JOptionPane.showMessageDialog(this, "File not found: " + ex.getMessage());
        }
        catch(IOException ex)
        {
            System.out.println("I/O exception: " + ex.getMessage());
            JOptionPane.showMessageDialog(this, "I/O Error: " + ex.getMessage());
        }
    }
    
    void LoadPresetFile()
    {
        // Reads only when the file exists, so with no file the list and the list model stay empty.
        if(Util.LAYOUT_PRESETS_FILE.exists())
        {
            if(Util.VERBOSE) System.out.println("Reading presets file " + Util.LAYOUT_PRESETS_FILE.getAbsolutePath());
            ObjectInputStream presetObjInStream = null;
            
            // The file is closed on every path, a read error included
            try(FileInputStream presetFileInStream = new FileInputStream(Util.LAYOUT_PRESETS_FILE))
            {
                // Reads serialized objects until the stream ends and appends the presets of every
                // list read. A file written by SavePresetFile holds one list, so the second
                // readObject ends in EOFException, which is the normal way out.
                presetObjInStream = new ObjectInputStream(presetFileInStream);
                while(true)
                {
                    Object obj = presetObjInStream.readObject();
                    // A null object also ends the loop and closes the stream.
                    if(obj == null)
                    {
                        presetObjInStream.close();
                        break;
                    }
                    // Each object read is taken as a list of presets, and its elements are
                    // appended in the order they were saved.
                    ArrayList<LayoutPreset> presets = (ArrayList<LayoutPreset>)obj;
                    for(LayoutPreset preset : presets)
                    {
                        layoutPresetList.add(preset);
                    }
                }
            }
            catch (EOFException e)
            { //Reached the end of the presets file
                // Reaching the end of the file is not an error here. The object stream is closed,
                // and the presets read so far are kept.
                if(Util.VERBOSE) System.out.println("Presets file: reached EOF");
                try 
                {
                    if (presetObjInStream != null)
                       presetObjInStream.close();
                }
                catch (IOException ex)
                {
                    System.out.println("Presets file object input stream, I/O Exception: " + ex.getMessage());
                }

            }
            catch (FileNotFoundException ex)
            {
                System.out.println("Presets file not found Exception: " + ex.getMessage());
                JOptionPane.showMessageDialog(this, "File not found: " + ex.getMessage());
            }
            catch(IOException ex)
            {
                System.out.println("Presets file I/O Exception: " + ex.getMessage());
                JOptionPane.showMessageDialog(this, "I/O Error: " + ex.getMessage());
            }
            catch(ClassNotFoundException ex)
            {
                System.out.println("Presets file ClassNotFound Exception: " + ex.getMessage());
                JOptionPane.showMessageDialog(this, "ClassNotFoundException Error: " + ex.getMessage());
            }

            // Runs after every outcome, so the list shows whatever presets were read before any
            // error.
            UpdatePresetList();
        }
    }
    
    void UpdatePresetList()
    {
        // Appends names to whatever the list model holds. It runs from LoadPresetFile in the
        // constructor while the model is still empty, so each name appears once and at the index
        // of its preset.
        if(!layoutPresetList.isEmpty())
        {
            int i = 0;
            String[] names = new String[layoutPresetList.size()];
            for(LayoutPreset preset : layoutPresetList)
            {
                names[i++] = preset.name;
            }
            DefaultListModel listModel = (DefaultListModel) lst_presets.getModel();
            listModel.addAll(Arrays.asList(names));
        }
    }
    
    void UpdateImageOnTableEdit(int tableRow)
    {
        // For the three labels, the rows tableRow-1, tableRow and tableRow+1 are used twice: as
        // roadbook indices for the image name and as table rows for the km values. Out-of-range
        // rows and missing files clear the label.
        for(int i=0; i<3; i++)
        {
            File pngFile = null;
            try
            {
                // The image is OUTPUT_DIR plus the note's image name plus ".png". On the first
                // row, index -1 throws here and the previous label is cleared. On the last row,
                // the next label is cleared the same way.
                pngFile = new File(Util.OUTPUT_DIR.getAbsolutePath()+File.separator + roadbook.get(tableRow-1+i).imageName + ".png");
            }
            catch(IndexOutOfBoundsException ex)
            {
                System.out.println("Update image failed: " + ex.getMessage());
                lbl_tulipLabel[i].setIcon(null);
                continue;
            }

            if(pngFile.exists())
            {
                try
                {
                    // These are view column indices, equal to the model's while the columns keep
                    // their order.
                    // Formatting with Locale.US fixes the separator as a dot before it is swapped
                    // for a comma, so the preview reads "12,30" under any default locale.
                    String totKm = String.format(Locale.US, "%.2f", tbl_rbCorrection.getValueAt(tableRow-1+i,RbTableModel.TBL_TOTAL)).replace(".", ",");
                    // The partial is formatted the same way as the total, with two decimals and a
                    // comma separator.
                    String parKm = String.format(Locale.US, "%.2f", tbl_rbCorrection.getValueAt(tableRow-1+i,RbTableModel.TBL_PARTIAL)).replace(".", ",");
                    // The set flag chooses between the two-value and one-value layouts of the km
                    // area drawn below.
                    boolean set  = (boolean)tbl_rbCorrection.getValueAt(tableRow-1+i,RbTableModel.TBL_SET_TRIP);
                    // The label width is split 28 to 72. With the 659-pixel width from the layout,
                    // the km area is round(184.52) = 185 pixels and the tulip gets round(474.48) =
                    // 474.
                    final int tulipScaledWidth = (int) Math.round(0.72*lbl_tulipLabel[i].getWidth());
                    final int tulipXoffset = (int)Math.round(0.28*lbl_tulipLabel[i].getWidth());
                    BufferedImage noteBuffImg = ImageIO.read(pngFile);
                    // A fixed 1000 by 340 region, starting 280 pixels from the left of the note
                    // image, is scaled to the tulip area at the full label height.
                    Image tulipImage = noteBuffImg.getSubimage(280,0, 1000, 340).getScaledInstance(tulipScaledWidth, lbl_tulipLabel[i].getHeight(), Image.SCALE_FAST);
                    // The canvas is one pixel smaller than the label in each direction.
                    BufferedImage tulipWithKm = new BufferedImage(lbl_tulipLabel[i].getWidth()-1, lbl_tulipLabel[i].getHeight()-1, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = tulipWithKm.createGraphics();
                    g2d.setColor(Color.WHITE);
                    // The white fill covers the whole canvas before the tulip and text are drawn
                    // over it.
                    g2d.fillRect(0, 0, lbl_tulipLabel[i].getWidth(), lbl_tulipLabel[i].getHeight());
                    g2d.drawImage(tulipImage, tulipXoffset, 0, tulipScaledWidth, lbl_tulipLabel[i].getHeight(), null);
                    g2d.setColor(Color.BLACK);
                    g2d.setStroke(new BasicStroke(2));
                    // The 90 by 38 box at the lower left starts at y 137, so with the 175-pixel
                    // label height it reaches the bottom edge. The partial is drawn inside it.
                    g2d.drawRect(0, 137, 90, 38);
                    // A vertical line at the offset separates the km area from the tulip.
                    g2d.drawLine(tulipXoffset, 0, tulipXoffset, lbl_tulipLabel[i].getHeight());
                    if(set)
                    {
                        String ttsKm = String.format(Locale.US, "%.2f", tbl_rbCorrection.getValueAt(tableRow-1+i,RbTableModel.TBL_TRIP_TO_SET)).replace(".", ",");
                        g2d.setFont(new Font("Arial",Font.BOLD,48));
                        // For a set note, the total sits at baseline 48 and the trip-to-set at
                        // baseline 120, split by a line at y 75. Each text is centred by halving
                        // the leftover width: a 125-pixel text in the 185-pixel area starts at x
                        // 30.
                        g2d.drawString(totKm, (tulipXoffset - g2d.getFontMetrics().stringWidth(totKm))/2, 48);
                        g2d.drawLine(25, 75, 165, 75);
                        g2d.drawString(ttsKm, (tulipXoffset - g2d.getFontMetrics().stringWidth(ttsKm))/2, 120);    
                    }
                    else
                    {
                        g2d.setFont(new Font("Arial",Font.BOLD,55));
                        // A note that is not set shows only its total, in a larger font at
                        // baseline 55, centred the same way.
                        g2d.drawString(totKm, (tulipXoffset - g2d.getFontMetrics().stringWidth(totKm))/2, 55);
                        
                    }
                    g2d.setFont(new Font("Arial",Font.BOLD,30));
                    // The partial is centred in the 90-pixel box at baseline 165: a 60-pixel text
                    // starts at x 15.
                    g2d.drawString(parKm, (90 - g2d.getFontMetrics().stringWidth(parKm))/2, 165);
                    g2d.dispose();
                    
                    // The finished canvas replaces the label's icon. The catches below clear the
                    // icon instead when reading the file or indexing fails.
                    lbl_tulipLabel[i].setIcon(new ImageIcon(tulipWithKm));
                }
                catch (IOException ex)
                {
                    lbl_tulipLabel[i].setIcon(null);
                    System.out.println("I/O exception: " + ex.getMessage());
                }
                catch(IndexOutOfBoundsException ex)
                {
                    lbl_tulipLabel[i].setIcon(null);
                    System.out.println(ex.getMessage()+ " when trying to show image n. "+ i);
                }
            }
            else // if there's no image
            {
                lbl_tulipLabel[i].setIcon(null);
            }
        }
    }
    
    /**
     * Adjusts the notes in place and returns the same list. The first pass fixes partials, and the
     * second marks trip resets using the partials the first pass may have changed.
     */
    ArrayList<RoadbookNote> PreprocessRb(ArrayList<RoadbookNote> rb)
    {
        // Correct partials that are off by one hundredth from the total difference
        for(int i = 0; i <rb.size()-1; i++)
        {
            // Compares in hundredths. With total 12.30, next partial 0.50 and next total 12.81,
            // 1281 equals 1230 + 50 + 1, so the next partial becomes round(1281 - 1230) / 100 =
            // 0.51. A gap of two hundredths or more is left as it is.
            if(Math.round(rb.get(i+1).total * 100) == Math.round(rb.get(i).total * 100 +rb.get(i+1).partial * 100 + 1)
                    || Math.round(rb.get(i+1).total * 100) == Math.round(rb.get(i).total * 100 + rb.get(i+1).partial * 100 - 1))
            {
                rb.get(i+1).partial = Math.round(rb.get(i+1).total * 100- rb.get(i).total * 100) / 100F;
            }
        }
        // With fewer than two notes nothing is marked. The loop starts at 1, so the first note
        // never becomes set.
        if(rb.size()>=2)
        {
            // A partial equal to its total marks the previous note as a trip reset
            for(int i = 1; i <rb.size()-1; i++)
            {
                // Note i becomes set when the next partial is within 0.01 of the next total and
                // note i's own total is non-zero. The next partial is then made exactly equal to
                // its total. For example, totals 5.00 and 7.20 with a partial of 7.19 mark the
                // 5.00 note as set, and the partial becomes 7.20.
                if(rb.get(i+1).partial >= rb.get(i+1).total - 0.01 && rb.get(i+1).partial <= rb.get(i+1).total + 0.01 && rb.get(i).total != 0F)
                {
                    rb.get(i).set = true;
                    rb.get(i+1).partial = rb.get(i+1).total;
                }
            }
        }
        return rb;
    }
    
    void UpdateRbTable()
    {
        // The roadbook is preprocessed before the table is rebuilt, so the table and the roadbook
        // hold the same adjusted values.
        roadbook = PreprocessRb(roadbook);
        for(int i = tableModel.getRowCount() - 1; i >= 0; i--)
        {
            // Rows are removed from the last one down, so each removal leaves the indices still to
            // be removed unchanged.
            tableModel.removeRow(i);
        }
        if(roadbook==null || roadbook.isEmpty())
        {
            // With no notes, a single placeholder row with the text "no data" is added instead,
            // and the method returns early.
            tableModel.addRow(new RoadbookNote(false, false, 0, 0,0, "999", false, "no data"));
            return;
        }
        else
        {
            for(RoadbookNote n: roadbook)
            {
                // The table rows are separate RoadbookNote objects built from each note. Edits
                // reach the roadbook only when it is rebuilt from the table, as the tulip-number
                // button does; the archive and PDF buttons read the table themselves.
                tableModel.addRow(new RoadbookNote(n));
            }
        }
    }
    
    /**
     * Wraps the stock renderer for a column class and recolours its component. That renderer hands
     * out one reused component, so foreground and background are set on every call; otherwise a
     * colour from an earlier cell would carry over.
     */
    class RbTableGenericRenderer implements TableCellRenderer
    {
        private final TableCellRenderer renderer;
        
        public RbTableGenericRenderer(TableCellRenderer renderer)
        {
            this.renderer = renderer;
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The view row is passed to the model's colour checks as a model row, so those checks
            // and the striping go by display order.
            JComponent jc = (JComponent)renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            jc.setForeground(Color.BLACK);
            // Background priority runs orange first, then yellow, then the striped palette. The
            // dark theme selects the gray stripes and gray text.
            if(tableModel.RowHasToBeOrange(row))
            {
                jc.setBackground(Color.ORANGE);
            }
            else if (tableModel.RowHasToBeYellow(row))
            {
                jc.setBackground(Color.YELLOW);
            }
            else if(Settings.GetUserSetting(Settings.SET_THEME) == Settings.THEME_DARK)
            {
                jc.setBackground((row %2 == 0) ? Util.MID_GRAY : Util.DARK_GREY);
                jc.setForeground(Util.TEXT_GRAY);
            }
            else
            {
                jc.setBackground((row %2 == 0) ? Util.LIGHT_GRAY : Color.WHITE);
            }
            // The red border marks the focused cell. Other cells keep the border the wrapped
            // renderer set.
            if(hasFocus) jc.setBorder(new LineBorder(Color.RED));
            return jc;
        }
       
    }
    
    /**
     * Renderer for float columns. It formats and centres the value and applies the same row
     * colours as the generic renderer.
     */
    class RbTableFloatRenderer extends DefaultTableCellRenderer
    {
        public RbTableFloatRenderer()
        {
            super();
            setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
        {
            // The value is formatted before the stock renderer sees it. 12.3 becomes "12.30" with
            // a dot separator under any default locale, unlike the comma used in the previews.
            Component c = super.getTableCellRendererComponent(table, String.format(Locale.US, "%.02f", value), isSelected, hasFocus, row, column);
            c.setForeground(Color.BLACK);
            if(tableModel.RowHasToBeOrange(row))
            {
                // Orange takes priority over yellow and over the striped palettes, matching the
                // generic renderer, so a flagged row has one colour across all of its columns.
                c.setBackground(Color.ORANGE);
                // On rows that are not set, the trip-to-set text is painted in the background colour.
                // This hides the trip-to-set value without changing the model.
                if(column == RbTableModel.TBL_TRIP_TO_SET && !tableModel.GetRow(row).set) c.setForeground(Color.ORANGE);
            }
            else if (tableModel.RowHasToBeYellow(row))
            {
                c.setBackground(Color.YELLOW);
                if(column == RbTableModel.TBL_TRIP_TO_SET && !tableModel.GetRow(row).set) c.setForeground(Color.YELLOW);
            }
            else if(Settings.GetUserSetting(Settings.SET_THEME) == Settings.THEME_DARK)
            {
                c.setBackground((row %2 == 0) ? Util.MID_GRAY : Util.DARK_GREY);
                // The trip-to-set column follows the same hiding rule under the gray palette. Rows that are set
                // show its value in the gray text colour.
                if(column != RbTableModel.TBL_TRIP_TO_SET) c.setForeground(Util.TEXT_GRAY);
                else if(!tableModel.GetRow(row).set) c.setForeground(c.getBackground());
                else c.setForeground(Util.TEXT_GRAY);
            }
            else
            {
                // Light striping alternates light grey on even rows and white on odd rows. Other
                // columns are reset to black text, since this component is reused from cell to
                // cell.
                c.setBackground((row %2 == 0) ? Util.LIGHT_GRAY : Color.WHITE);
                // The trip-to-set column follows the same hiding rule on the light palette.
                if(column != RbTableModel.TBL_TRIP_TO_SET) c.setForeground(Color.BLACK);
                else if(!tableModel.GetRow(row).set) c.setForeground(c.getBackground());
            }
            // The focused cell gets the red border, like the cells drawn by the generic renderer.
            if(hasFocus) ((JComponent) c).setBorder(new LineBorder(Color.RED));
            return c;
        }
    }
    
    private JTextField GetTextFieldForStyle()
    {
        // A new field is created for each editor, so the String and float editors never share one
        // component.
        JTextField jtf = new JTextField();
        jtf.setBorder(BorderFactory.createLineBorder(Color.RED));
        // With the transfer handler removed, paste and drag-and-drop into the cell editor are
        // turned off, as they are in the window's filtered fields.
        jtf.setTransferHandler(null);
        return jtf;
    }
}
