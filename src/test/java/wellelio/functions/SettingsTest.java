/*
 * Checks how Settings reads and writes user.cfg in the program folder. It writes a file that mixes
 * unknown and known values, loads it, changes some settings, saves, and then reads the file back
 * both as plain properties and through Settings. tearDown deletes user.cfg after each test so the
 * file written here does not carry into other tests.
 */
package wellelio.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SettingsTest {

    static final File USER_CFG = new File(Util.PROGRAM_DIR, "user.cfg");

    @AfterEach
    void tearDown() {
        USER_CFG.delete();
    }

    @Test
    void unknownValuesLoadAsDefaultsAndSavingStoresEverySetting() throws Exception {
        // lang=fr and theme=solarized are values Settings has no constant for, while the three
        // numbers are ordinary values.
        Files.writeString(USER_CFG.toPath(), "lang=fr\ntheme=solarized\ntolerance=35\ngrayThreshold=120\nalgo=2\n");
        Settings.LoadUserSettings();
        // The unknown language and theme load as LANG_ENG and THEME_METAL, and the numbers load as
        // written.
        assertEquals(Settings.LANG_ENG, Settings.GetUserSetting(Settings.SET_LANG));
        assertEquals(Settings.THEME_METAL, Settings.GetUserSetting(Settings.SET_THEME));
        assertEquals(35, Settings.GetUserSetting(Settings.SET_PX_TOLERANCE));
        assertEquals(120, Settings.GetUserSetting(Settings.SET_GRAY_THRESH));
        assertEquals(2, Settings.GetUserSetting(Settings.SET_ALGORITHM));

        Settings.SetUserSetting(Settings.SET_LANG, Settings.LANG_ITA);
        Settings.SetUserSetting(Settings.SET_THEME, Settings.THEME_NIMBUS);
        Settings.SetUserSetting(Settings.SET_GRAY_THRESH, 90);
        // Tolerance and algo were never set in this test, so finding 35 and 2 in the file shows
        // that saving stores every setting, not only the changed ones.
        Settings.SaveUserSettings();
        Properties stored = new Properties();
        try (InputStream in = new FileInputStream(USER_CFG)) {
            stored.load(in);
        }
        assertEquals("ita", stored.getProperty("lang"));
        assertEquals("nimbus", stored.getProperty("theme"));
        assertEquals("35", stored.getProperty("tolerance"));
        assertEquals("90", stored.getProperty("grayThreshold"));
        assertEquals("2", stored.getProperty("algo"));
        // Loading again must give back the saved language and theme.
        Settings.LoadUserSettings();
        assertEquals(Settings.LANG_ITA, Settings.GetUserSetting(Settings.SET_LANG));
        assertEquals(Settings.THEME_NIMBUS, Settings.GetUserSetting(Settings.SET_THEME));
    }
}
