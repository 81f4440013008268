package wellelio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

import wellelio.functions.Settings;
import wellelio.functions.Util;

/**
 * Drives the program's windows as a user would: clicks, modal dialogs and their answers.
 */
public final class Gui {

    private Gui() {
    }

    /** A private field of a window, such as one of its buttons. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Clicks without waiting, so a modal dialog the click opens can be answered. */
    public static void click(Object owner, String button) {
        AbstractButton b = get(owner, button);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Clicks and waits for what the click does, for buttons that open no modal dialog. */
    public static void press(Object owner, String button) {
        onEdt(() -> ((AbstractButton) get(owner, button)).doClick());
    }

    /** The entries a window's list shows. */
    public static List<Object> listed(Object owner, String list) {
        List<Object> entries = new ArrayList<>();
        onEdt(() -> {
            JList<?> l = get(owner, list);
            for (int i = 0; i < l.getModel().getSize(); i++) entries.add(l.getModel().getElementAt(i));
        });
        return entries;
    }

    /** Runs the program folder's 7-Zip with no console input; returns its exit code and output. */
    public static String[] sevenZip(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(new File(Util.PROGRAM_DIR, "7zz").getPath()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        return new String[]{"" + p.waitFor(), out};
    }

    public static void await(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            boolean[] ok = new boolean[1];
            onEdt(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The showing window of this class, waiting for it. */
    @SuppressWarnings("unchecked")
    public static <T extends Window> T window(Class<T> type) {
        Object[] found = new Object[1];
        await(type.getSimpleName(), 20000, () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) found[0] = w;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** Waits for a message, confirm or password dialog and returns its option pane. */
    public static JOptionPane optionPane(long millis) {
        JOptionPane[] found = new JOptionPane[1];
        await("a message", millis, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane p = find(w, JOptionPane.class);
                    if (p != null) found[0] = p;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Closes the next message with OK and returns its text. */
    public static String answer() {
        JOptionPane pane = optionPane(60000);
        String[] text = new String[1];
        onEdt(() -> {
            text[0] = String.valueOf(pane.getMessage());
            pane.setValue(JOptionPane.OK_OPTION);
        });
        return text[0];
    }

    /** Types a password into the next password dialog and confirms it. */
    public static void answerPassword(String password) {
        JOptionPane pane = optionPane(60000);
        onEdt(() -> {
            find(pane, JPasswordField.class).setText(password);
            pane.setValue(JOptionPane.OK_OPTION);
        });
    }

    /** Closes a window through its title bar. */
    public static void close(Window w) {
        onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    public static <T> T find(Component root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                T t = find(c, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** As the program starts: the user settings, with the detection ones as the tests' roadbooks want, and OpenCV. */
    public static void startProgram() {
        Settings.LoadUserSettings();
        Settings.SetUserSetting(Settings.SET_PX_TOLERANCE, 25);
        Settings.SetUserSetting(Settings.SET_GRAY_THRESH, 150);
        Settings.SetUserSetting(Settings.SET_ALGORITHM, 1);
        nu.pattern.OpenCV.loadLocally();
    }

    public static void disposeAll() {
        onEdt(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }
}
