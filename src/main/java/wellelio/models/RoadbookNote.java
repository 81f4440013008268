/*
 * Holds one roadbook note's odometer values, flags and names, and lets generic code reach most of
 * them by numeric index: GetFieldAsObject reads and SetFieldAsObject writes the field selected by
 * the constants RESET through IMAGE_NAME. RbTableModel maps its table columns onto these indexes,
 * so both switches and N_FIELDS must stay in step with the constants.
 */
package wellelio.models;

public class RoadbookNote {
    public boolean set; // Set roadbook odometer
    public boolean reset; // Reset roadbook odometer
    public boolean hideNote;
    public float total, partial, tripToSet; // May vary, user provided
    public String noteName;
    public String imageName;
    /**
     * delay and speedCheckFlag have no field index, and no constructor sets them, so every new
     * note, copies included, starts with 0 and false.
     */
    public double delay = 0; // Ritardo

    // Speedcheck
    public boolean speedCheckFlag = false;
    
    // FIELDS descriptors to be easily handled
    
    public static final int RESET        = 0;
    public static final int SET          = 1;
    public static final int PARTIAL      = 2;
    public static final int TOTAL        = 3;
    public static final int TRIP_TO_SET   = 4;
    public static final int NOTE_NAME     = 5;
    public static final int ENCRYPT      = 6;
    public static final int IMAGE_NAME   = 7;

    public static final int N_FIELDS = 8;
    
    /**
     * Names start as empty strings rather than null; RbTableModel builds such a note as the
     * zero-total predecessor of its first row.
     */
    public RoadbookNote(){
        this.reset = false;
        this.set = false;
        this.partial = 0;
        this.total = 0;
        this.tripToSet = 0;
        this.noteName = "";
        this.hideNote = false;
        this.imageName = "";
    }
    
    public RoadbookNote(boolean reset, boolean set, float partial, float total, float tripToSet, String name, boolean hide, String imageName){
        this.reset = reset;
        this.set = set;
        this.partial = partial;
        this.total = total;
        this.tripToSet = tripToSet;
        this.noteName = name;
        this.hideNote = hide;
        this.imageName = imageName;
    }

    /**
     * Copies the eight indexed fields; the two String fields end up referring to the same
     * immutable objects as the source.
     */
    public RoadbookNote(RoadbookNote n){
        this.reset = n.reset;
        this.set = n.set;
        this.partial = n.partial;
        this.total = n.total;
        this.tripToSet = n.tripToSet;
        this.noteName = n.noteName;
        this.hideNote = n.hideNote;
        this.imageName = n.imageName;
    }
    
    /**
     * Returns the selected field boxed as Boolean, Float or String; an index outside 0 to 7
     * matches no case and yields null.
     */
    public Object GetFieldAsObject(int index){
        Object retVal = null;
        
        switch (index){
            case RESET:     
                retVal = this.reset;
                break;
            
            case SET:            
                retVal = this.set;
            break;
            
            case PARTIAL:
                retVal = this.partial;
            break;
            
            case TOTAL:
                retVal = this.total;
            break;
            
            case TRIP_TO_SET:        
                retVal = this.tripToSet;
            break;
            
            case NOTE_NAME:                        
                retVal = this.noteName;
            break;
            
            case ENCRYPT:
                retVal = this.hideNote;
            break;
                
            case IMAGE_NAME:
                retVal = this.imageName;
            break;
        }     
        
        return retVal;
    }
    
    /**
     * Boolean fields need a Boolean and name fields a String, while the three float fields take
     * text parsed by Float.valueOf, so a Float argument throws ClassCastException and text like
     * "abc" throws NumberFormatException. An unknown index changes nothing.
     */
    public void SetFieldAsObject(int index, Object obj){
        switch (index){
            case RESET:     
                this.reset = (boolean) obj;
            break;
            
            case SET:
                this.set = (boolean) obj;
            break;
            
            case PARTIAL:
                // For example "12.5" stores 12.5f, while "12,5" fails to parse.
                this.partial = Float.valueOf((String)obj);
            break;
            
            case TOTAL:
                this.total = Float.valueOf((String) obj);                
            break;
            
            case TRIP_TO_SET:
                this.tripToSet = Float.valueOf((String)obj);                
            break;
            
            case NOTE_NAME:
                this.noteName = (String) obj;                            
            break;

            case ENCRYPT:
                this.hideNote = (boolean) obj;                
            break;
                
            case IMAGE_NAME:
                this.imageName = (String) obj;                            
            break;
                        
        } 
    }    
}
