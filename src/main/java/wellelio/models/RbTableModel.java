package wellelio.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import wellelio.functions.Util;

/**
 * Each column maps to a RoadbookNote field through TableIndexToNoteFieldIndex. Rows are kept in
 * roadbook order, because edits recompute partials from the neighbouring rows.
 */
public class RbTableModel extends AbstractTableModel{
    
    private final List<RoadbookNote> noteList;     // Elenco delle note da visualizzare
    private final String[] colNames = new String[TBL_N_FIELDS];

    /**
     * Constructor
     */
    public RbTableModel() {
        super();
        noteList = new ArrayList<RoadbookNote>();
        // The model starts non-empty: six notes named "1" to "6" with zero amounts.
        noteList.add(new RoadbookNote(false, false, 0, 0, 0, "1",false, "asd"));
        noteList.add(new RoadbookNote(false, false, 0, 0, 0, "2",false, "lol"));
        noteList.add(new RoadbookNote(false, false, 0, 0, 0, "3",false, "asd"));
        noteList.add(new RoadbookNote(false, false, 0, 0, 0, "4",false, "lol"));
        noteList.add(new RoadbookNote(false, false, 0, 0, 0, "5",false, "asd"));
        noteList.add(new RoadbookNote(false, false, 0, 0, 0, "6",false, "lol"));
        
        colNames[TBL_IMAGE_NAME]    = "Note No.";
        colNames[TBL_SET_TRIP]      = "Change trip value";
        colNames[TBL_TOTAL]         = "Total KM";
        colNames[TBL_PARTIAL]       = "Partial KM";
        colNames[TBL_TRIP_TO_SET]    = "Set trip to...";
        colNames[TBL_ENCRYPT]       = "Hide tulip";
    }
    
    /**
     * Called by the JTable to know the column names
     * @param column The column to be known
     * @return The name of the selected column
     */
    @Override
    public String getColumnName(int column) {
        return colNames[column];
    }
    
    /**
     * Called by the JTable to know how many rows are there
     * @return The amount of rows
     */
    @Override
    public int getRowCount() { return noteList.size(); }

    /**
     * Called by the JTable to know how many columns are there (well, duh...)
     * @return The amount of columns (oh!)
     */
    @Override
    public int getColumnCount() {
        return TBL_N_FIELDS;
    }
    
    /**
     * Retrieves the value for a particular cell of the 2D table
     * @param row Desired row
     * @param col Desired column
     * @return The requested value
     */
    @Override
    public Object getValueAt(int row, int col) {
        return noteList.get(row).GetFieldAsObject(TableIndexToNoteFieldIndex(col));        
    }

    /**
     * Imposta il valore di una cella della tabella
     * @param value il valore da impostare
     * @param row indice di riga
     * @param col indice di colonna
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        if (Util.VERBOSE)
            System.out.println("column: " + col + " row: " + row + "; obj.class: " + value.getClass().getName() + "; obj.value: " + value);

        if (col == TBL_IMAGE_NAME){ // Va modificato il valore dell'image path

            // La tabella è ordinata come l'array. Quindi cerco se il nuovo nome è uguale a quello di una riga precedente.
            String newImageName = (String) value;

            // Only earlier rows are checked for a duplicate name, because later rows get
            // renumbered below.
            for (int i=0; i<row; i++){
                RoadbookNote n = noteList.get(i);
                if (newImageName.equals(n.imageName)) {
                   return; // Qualcosa non va, percui non lo aggiungo
                }
            }

            // Tutto ok, ora lo aggiungo.

            String[] newNoteNameArray = newImageName.split("(?<=\\d)(?=\\D)");

            // An empty name yields one empty element and is rejected. The split falls between a
            // digit and a following non-digit, so "12b" gives "12" and "b".
            if (newNoteNameArray == null || newNoteNameArray[0].equals("")) return;
            else {
                int newImageNumber;
                try {
                    // A name starting with a non-digit stays whole, fails parsing and leaves the
                    // row unchanged.
                    newImageNumber = Integer.parseInt(newNoteNameArray[0]);
                } catch (Exception ex){
                    System.out.println("Invalid note name, fuck off... " + ex.getMessage());
                    return;
                }

                noteList.get(row).imageName = newImageName;
                noteList.get(row).noteName = newImageName;

                // Ora shifto le note dopo questa. Inutile shiftare le note precedenti
                int cascadeNewName = newImageNumber + 1;
                // Later rows are renumbered upward from the edited number. For example, "7b" on
                // row 2 makes rows 3 and 4 "8" and "9". NoteName always mirrors imageName.
                for (int i = row+1; i < getRowCount(); i++){
                    GetRow(i).imageName = Integer.toString(cascadeNewName++);
                    GetRow(i).noteName = GetRow(i).imageName;
                }
                this.fireTableRowsUpdated(row, getRowCount() - 1);
            }
        }
        else{
            // Float columns must arrive as String here, since SetFieldAsObject parses them with
            // Float.valueOf.
            noteList.get(row).SetFieldAsObject(TableIndexToNoteFieldIndex(col), value);

            // On the last row the value is stored, but neighbour recalculation and the update
            // event are skipped, because row+1 would be out of range. The first row counts from
            // a total of 0 before it.
            if (row > noteList.size() - 2) return; // Visto che vado a cambiare valori anche del precedente e del successivo, non posso rovinare nulla. Nemmeno la tabella

            RoadbookNote prevNote = row > 0 ? noteList.get(row-1) : new RoadbookNote();
            RoadbookNote currentNote = noteList.get(row);
            RoadbookNote nextNote = noteList.get(row+1);

            switch (col){
                // Amounts are compared in hundredths. A partial is realigned only when it is off
                // by exactly 0.01 from the gap between totals. For example, prev 10.00 with
                // partial 2.50 and total set to 12.51 gives 1251 == 1000+250+1, so partial becomes
                // 2.51. Larger gaps are left for RowHasToBeYellow to flag.
                case TBL_TOTAL:
                    // GESTIONE PARTIAL PRECEDENTE
                    if ((Math.round(currentNote.total * 100f) == Math.round(prevNote.total * 100f + currentNote.partial*100f + 1)) ||
                        (Math.round(currentNote.total * 100f) == Math.round(prevNote.total * 100f + currentNote.partial*100f - 1)) ) {
                        currentNote.partial = Math.round(currentNote.total * 100f - prevNote.total * 100f) / 100f;
                    }
                    
                    // GESTIONE PARTIAL SUCCESSIVO                    
                    if ((Math.round(nextNote.total * 100f) == Math.round(currentNote.total * 100f + nextNote.partial*100f + 1)) ||
                        (Math.round(nextNote.total * 100f) == Math.round(currentNote.total * 100f + nextNote.partial*100f - 1)) ) {
                        nextNote.partial = Math.round(nextNote.total * 100f - currentNote.total * 100f) / 100f;
                    }
                    
                    break;

                // A partial edit that lands 0.01 off the gap is snapped back to total minus
                // previous total.
                case TBL_PARTIAL:
                    // La modifica del partial implica doversi riallinare solo col total precedente
                    if ((Math.round(currentNote.total * 100f) == Math.round(prevNote.total * 100f + currentNote.partial*100f + 1)) ||
                        (Math.round(currentNote.total * 100f) == Math.round(prevNote.total * 100f + currentNote.partial*100f - 1)) ) {
                        currentNote.partial = Math.round(currentNote.total * 100f - prevNote.total * 100f) / 100f;
                    }
                break;

                // After a trip reset, the next partial counts from tripToSet instead of this row's
                // total.
                case TBL_TRIP_TO_SET:
                    // Effettua il calcolo del parziale successivo a questo
                    if ((Math.round(nextNote.total * 100f) == Math.round(currentNote.tripToSet * 100f + nextNote.partial*100f + 1)) ||
                        (Math.round(nextNote.total * 100f) == Math.round(currentNote.tripToSet * 100f + nextNote.partial*100f - 1)) ) {
                        nextNote.partial = Math.round(nextNote.total * 100f - currentNote.tripToSet * 100f) / 100f;
                    }
                    

                break;

                case TBL_SET_TRIP:
                    // Value must be a Boolean. Enabling sets tripToSet to next total minus next
                    // partial, e.g. 15.00 and 3.00 give 12.00, which makes the next row
                    // consistent.
                    if ((boolean)value == true){ // Set the trip to match the "next" note's partial
                        currentNote.tripToSet = Math.round(
                                (nextNote.total * 100f) - (nextNote.partial * 100f)) / 100f;
                    }
                    else {
                        currentNote.tripToSet = 0f;
                    }
                        
                break;
            }
            // end of switch for AbstractTableModel columns

            // Notifica la tabella delle righe modificate (precedente, attuale e successiva)
            this.fireTableRowsUpdated(Math.max(row-1, 0), row+1);
        }
    }

    /**
     * Permette di editare una cella della tabella
     *
     * @param row indice di riga
     * @param col indice di colonna
     * @return true o false - dipende da se si può editare la cella o meno
     */
    @Override
    public boolean isCellEditable(int row, int col) {
         
        // Trip-to-set is editable only on rows whose set flag is on.
        switch (col){
            case TBL_TRIP_TO_SET:
                return noteList.get(row).set;
            default:
                return true;
        }
        
    }
    
    /**
     * Gets what the column class is.
     * @param columnIndex The number of the column which it's checking
     * @return The casted class accorging to the column
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        // Boolean.class makes JTable render those columns as checkboxes.
        switch (columnIndex){
            case TBL_IMAGE_NAME:
                return String.class;            
            
            case TBL_SET_TRIP:
            case TBL_ENCRYPT:
                return Boolean.class;
                
            default:
                return float.class;            
        }
    }
    
    /**
     * Adds a row to the bottom of the list
     * @param n The note to be added
     */
    public void addRow(RoadbookNote n){
        noteList.add(n);
        // Only the appended last index is reported to listeners.
        fireTableRowsInserted(noteList.size() - 1, noteList.size() - 1);
    }

    
    /**
     * Removes a row from the list
     * @param row The row number to be removed
     */
    public void removeRow(int row){        
        // An invalid index throws before any event is fired.
        noteList.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Ritorna true se la riga non è congruente (ossia se il total + partial successivo != al total attuale)
     * @param row la riga da controllare
     */
    public boolean RowHasToBeYellow(int row){
        // Compares this row's reference (tripToSet when set or reset is on, otherwise total) with
        // next total minus next partial, in hundredths. For example, 10.00 against 12.50 - 2.50 is
        // consistent. The last row and negative indexes are never yellow.
        if (row > this.noteList.size() - 2 || row < 0) return false; // Impossibile calcolare il colore per l'ultima riga

        RoadbookNote thisNote = this.noteList.get(row);
        RoadbookNote nextNote = this.noteList.get(row+1);

        int thisTotal = Math.round( thisNote.set || thisNote.reset ? thisNote.tripToSet * 100f : thisNote.total * 100f);
        int nextTotal = Math.round(nextNote.total * 100f);
        int nextPartial = Math.round(nextNote.partial * 100f);

        return ! (thisTotal == (nextTotal - nextPartial));


    }

    /**
     * Ritorna true se la riga deve essere colorata di arancione
     * @param row riga da controllare
     * @return true se va colorata di arancione
     */
    public boolean RowHasToBeOrange(int row){
        if (row > this.noteList.size() - 2 || row < 0) return false; // Impossibile calcolare il colore per l'ultima riga

        // Arancione se il total della riga successiva coincide col suo partial, mentre il total (o tripToSet) attuale non è 0

        RoadbookNote thisNote = this.noteList.get(row);
        RoadbookNote nextNote = this.noteList.get(row+1);

        int thisTotal = Math.round( thisNote.set || thisNote.reset ? thisNote.tripToSet * 100f : thisNote.total * 100f);
        int nextTotal = Math.round(nextNote.total * 100f);
        int nextPartial = Math.round(nextNote.partial * 100f);

        // True when the next partial equals its own total, i.e. it counts from zero, while this
        // row's reference is not zero.
        return ((nextTotal == nextPartial) && (thisTotal != 0));
    }


    /**
     * Shortcut method of noteList.get()
     * @param index the index to be retrieved from the list
     * @return A reference to the object
     */
    public RoadbookNote GetRow(int index){
        return noteList.get(index);
    }
    
    /**
     * Converts the index of a AbstractTableModel column into the index of a RoadbookNote field array
     * @param index The table column index
     * @return The field index of the RoadbookNote[]
     */
    private int TableIndexToNoteFieldIndex(int index){
        // Unknown column indexes fall back to 0, which is RoadbookNote.RESET.
        int retVal = 0;
        
        switch (index){
            case TBL_IMAGE_NAME:
                retVal = RoadbookNote.IMAGE_NAME;
                break;
            
            case TBL_TOTAL:
                retVal = RoadbookNote.TOTAL;
                break;
            
            case TBL_PARTIAL:
                retVal = RoadbookNote.PARTIAL;
                break;
                
            case TBL_SET_TRIP:
                retVal = RoadbookNote.SET;
                break;
            
            case TBL_TRIP_TO_SET:
                retVal = RoadbookNote.TRIP_TO_SET;
                break;
            
            case TBL_ENCRYPT:
                retVal = RoadbookNote.ENCRYPT;
                break;
                
        }
        
        return retVal;
    }
    
    /**
     * Centralized constants to identify easily the columns
     */
    public static final int TBL_IMAGE_NAME    = 0;
    /**
     * Column indexes double as colNames positions and must stay below TBL_N_FIELDS, the array
     * length.
     */
    public static final int TBL_SET_TRIP      = 1;
    public static final int TBL_TOTAL         = 2;
    public static final int TBL_PARTIAL       = 3;
    public static final int TBL_TRIP_TO_SET    = 4;
    public static final int TBL_ENCRYPT       = 5;
    public static final int TBL_N_FIELDS      = 6;
}
