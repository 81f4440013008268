package wellelio.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Class that manages user settings. Settings are saved and loaded from and to a
 * file in the program directory.
 */
public class Settings {

    // Properties manager for user settings
    private static final Properties propUserSettings = new Properties();
    // Properties file that saves user presets
    private static final File USER_SETTINGS = new File(Util.PROGRAM_DIR.getAbsolutePath() + File.separator + "user.cfg");

    // User settings identifiers
    public static final int SET_LANG = 0;
    public static final int SET_THEME = 1;
    public static final int SET_PX_TOLERANCE = 2;
    public static final int SET_GRAY_THRESH = 3;
    public static final int SET_ALGORITHM = 4;
    /**
     * N_SETTINGS sizes userSettings, and the identifiers 0..4 index it. A new setting needs an
     * index below N_SETTINGS and matching load and save entries.
     */
    public static final int N_SETTINGS = 5;

    // User settings container
    private static final int[] userSettings = new int[N_SETTINGS];

    // Language settings identifiers
    public static final int LANG_ENG = 0;
    public static final int LANG_ITA = 1;

    // Theme settings identifiers
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;
    public static final int THEME_NIMBUS = 2;
    public static final int THEME_METAL = 3;
    public static final int THEME_WINDOWS = 4;

    // Tolerance in pixels, default set to 25
    public static int PX_TOLERANCE = 25;

    /*
     * Function that loads user presets from a properties file if it exists. The
     * user presets are: language, theme, pixel tolerance, gray threshold and
     * algorithm.
     */
    public static void LoadUserSettings() {
        // When the file is missing or unreadable, the properties stay as they are and every
        // getProperty below falls back to its default.
        try (InputStream input = new FileInputStream(USER_SETTINGS)) {
            propUserSettings.load(input);
        } catch (FileNotFoundException ex) {
            System.out.println("User settings file not found: " + ex.getMessage());
        } catch (IOException ex) {
            System.out.println("Could not load user presets: " + ex.getMessage());
        }

        // If the key is not present, get property will apply the default in case the
        // properties file is empty
        String value = propUserSettings.getProperty("lang", "eng");
        // Any value other than "ita" selects English.
        if (value.equals("ita")) {
            userSettings[SET_LANG] = LANG_ITA;
        } else {
            userSettings[SET_LANG] = LANG_ENG;
        }

        value = propUserSettings.getProperty("theme", "metal");
        // Unknown or missing theme names fall back to metal.
        switch (value) {
            case "light":
                userSettings[SET_THEME] = THEME_LIGHT;
                break;
            case "dark":
                userSettings[SET_THEME] = THEME_DARK;
                break;
            case "nimbus":
                userSettings[SET_THEME] = THEME_NIMBUS;
                break;
            case "windows":
                userSettings[SET_THEME] = THEME_WINDOWS;
                break;
            default:
                userSettings[SET_THEME] = THEME_METAL;
                break;
        }

        value = propUserSettings.getProperty("tolerance", "25");
        // A non-numeric value throws NumberFormatException out of this method, and the settings
        // after it are not loaded.
        userSettings[SET_PX_TOLERANCE] = Integer.parseInt(value);

        value = propUserSettings.getProperty("grayThreshold", "150");
        userSettings[SET_GRAY_THRESH] = Integer.parseInt(value);
        
        value = propUserSettings.getProperty("algo", "1");
        userSettings[SET_ALGORITHM] = Integer.parseInt(value);
    }

    /*
     * Function that saves user presets into a properties file. Creates it if it
     * does not exists.
     */
    public static void SaveUserSettings() {
        if (userSettings[SET_LANG] == LANG_ITA) {
            propUserSettings.setProperty("lang", "ita");
        } else {
            propUserSettings.setProperty("lang", "eng");
        }

        // An id outside 0..4 sets no property, so the file keeps whatever theme was last loaded or
        // stored.
        switch (userSettings[SET_THEME]) {
            case THEME_LIGHT:
                propUserSettings.setProperty("theme", "light");
                break;
            case THEME_DARK:
                propUserSettings.setProperty("theme", "dark");
                break;
            case THEME_NIMBUS:
                propUserSettings.setProperty("theme", "nimbus");
                break;
            case THEME_METAL:
                propUserSettings.setProperty("theme", "metal");
                break;
            case THEME_WINDOWS:
                propUserSettings.setProperty("theme", "windows");
                break;
        }

        propUserSettings.setProperty("tolerance", Integer.toString(userSettings[SET_PX_TOLERANCE]));
        propUserSettings.setProperty("grayThreshold", Integer.toString(userSettings[SET_GRAY_THRESH]));
        
        propUserSettings.setProperty("algo", Integer.toString(userSettings[SET_ALGORITHM]));

        try (OutputStream output = new FileOutputStream(USER_SETTINGS)) {
            propUserSettings.store(output, "");
        } catch (FileNotFoundException ex) {
            System.out.println("User settings file not found: " + ex.getMessage());
        } catch (IOException ex) {
            System.out.println("Could not save user presets: " + ex.getMessage());
        } catch (ClassCastException ex) {
            // store throws this only for a non-String key or value. Every value set above is a
            // String.
            System.out.println("Saving a preference which is not a string: " + ex.getMessage());
        }
    }

    /**
     * Function that sets one of the user settings identifiers.
     *
     * @param setting One of the setting identifiers
     * @param value The value of the setting
     */
    public static void SetUserSetting(int setting, int value) {
        // No range check is done. setting must be 0..N_SETTINGS-1, or the array access throws.
        // value is stored as given.
        userSettings[setting] = value;
    }

    /**
     * Function that retrieves one of the user settings identifiers. Returns
     * integer values only, so will need to cast on a language-theme basis.
     *
     * @param setting One of the user preference's IDs
     * @return The value of the setting as integer. If other types are needed
     * the result will need to be casted.
     */
    public static int GetUserSetting(int setting) {
        return userSettings[setting];
    }
}
