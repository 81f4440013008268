/*
 * Checks MainMenu in two ways. Each of three buttons hides the menu behind a new window whose back
 * button disposes that window and shows the menu again. The theme picked in SettingsDialog is
 * written to user.cfg as the theme property and applied at the next start through MainMenu.main.
 * tearDown deletes user.cfg and puts back Metal, so each test starts from the default theme.
 */
package wellelio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static wellelio.Gui.*;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import com.formdev.flatlaf.FlatDarkLaf;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import wellelio.functions.Util;

class MainMenuTest {

    static final File USER_CFG = new File(Util.PROGRAM_DIR, "user.cfg");

    @AfterEach
    void tearDown() throws Exception {
        disposeAll();
        USER_CFG.delete();
        // The look and feel is process-wide, so it must be reset or the next test would start in
        // the dark theme.
        UIManager.setLookAndFeel(new MetalLookAndFeel());
    }

    /**
     * Opens a window from the menu, waits for the menu to hide, then presses that window's back
     * button.
     */
    void opensAndComesBack(MainMenu menu, String button, Class<? extends Window> type, String back) {
        click(menu, button);
        Window w = window(type);
        await("the menu to hide", 10000, () -> !menu.isShowing());
        click(w, back);
        // isDisplayable turns false only once the window has been disposed, not merely hidden.
        await("the menu again", 10000, () -> menu.isShowing() && !w.isDisplayable());
    }

    @Test
    void menuOpensEachWindowAndBackReturnsToIt() {
        MainMenu[] menu = new MainMenu[1];
        onEdt(() -> {
            menu[0] = new MainMenu();
            menu[0].setVisible(true);
        });
        assertEquals("Roadbook WelleLio", menu[0].getTitle());
        opensAndComesBack(menu[0], "btn_convertRb", RBConversion.class, "btn_backToMain");
        opensAndComesBack(menu[0], "btn_createMod", ModConversion.class, "btn_backToMain");
        opensAndComesBack(menu[0], "btn_updateRb", RBv1Tov2Converter.class, "btn_back");
    }

    @Test
    void chosenThemeIsStoredAndInForceAtTheNextStart() throws Exception {
        // With no stored settings the program starts in Metal.
        USER_CFG.delete();
        MainMenu.main(new String[0]);
        MainMenu menu = window(MainMenu.class);
        assertInstanceOf(MetalLookAndFeel.class, UIManager.getLookAndFeel());

        click(menu, "btn_settings");
        SettingsDialog settings = window(SettingsDialog.class);
        click(settings, "radio_themeDark");
        await("the dark theme", 10000, () -> UIManager.getLookAndFeel() instanceof FlatDarkLaf);
        // Windows is refused off Windows: the dark theme stays
        click(settings, "radio_themeWindows");
        close(settings);
        await("the settings to close", 10000, () -> !settings.isShowing() && menu.isShowing());
        assertInstanceOf(FlatDarkLaf.class, UIManager.getLookAndFeel());
        // The menu is redrawn in the chosen theme
        assertTrue(((JButton) get(menu, "btn_settings")).getUI().getClass().getName().startsWith("com.formdev.flatlaf"));
        Properties stored = new Properties();
        try (InputStream in = new FileInputStream(USER_CFG)) {
            stored.load(in);
        }
        assertEquals("dark", stored.getProperty("theme"));

        // A restart: windows closed and Metal set by hand, so only the stored setting can bring
        // the dark theme back.
        disposeAll();
        UIManager.setLookAndFeel(new MetalLookAndFeel());
        MainMenu.main(new String[0]);
        MainMenu next = window(MainMenu.class);
        assertInstanceOf(FlatDarkLaf.class, UIManager.getLookAndFeel());
        assertTrue(((JButton) get(next, "btn_settings")).getUI().getClass().getName().startsWith("com.formdev.flatlaf"));
    }
}
