import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs TileMidlet in MicroEmulator with no window and presses the phone's keys on its canvas. */
public abstract class Phone {

    MIDlet midlet;
    PuzzleCanvas game;

    @Before
    public void startGame() {
        // --rms memory keeps the record stores in memory, not in files.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--device", "org/microemu/device/large/device.xml", "TileMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // The MIDlet sets its canvas after startup, so getCurrent is null for a while; the cast
        // fails if the first screen is not a PuzzleCanvas.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null, 5000);
        game = (PuzzleCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /**
     * The game loop never ends by itself, as on a phone: stop it, so that the next test's MIDlet has the cores,
     * and leave the game screen, so that hiding this canvas saves nothing into the next test's record stores.
     */
    @SuppressWarnings({"deprecation", "removal"})
    @After
    public void stopGame() {
        game.gameThread.stop();
        game.screenState = 0;
    }

    /** Waits until the menu is shown and its music has been started (or left off). */
    void toMenu() {
        // get returns a boxed value, so equals(1) holds only while menuInitialized is an int
        // field.
        waitFor(() -> game.screenState == 7 && get("menuInitialized").equals(1), 6000);
    }

    /** Presses each key in turn, each once the eggs stand still again. */
    void press(String keys) {
        for (char key : keys.toCharArray()) {
            // A char widens to its code, and MIDP's KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND
            // equal the codes of '0' to '9', '*' and '#'.
            game.keyPressed(key);
            // Waiting after each key stops the next key from arriving mid-move; keys that start no
            // move pass at once.
            waitFor(() -> !game.movingUp && !game.movingDown && !game.movingLeft && !game.movingRight, 3000);
        }
    }

    /** From the menu, with NEWGAME highlighted: opens the level select and starts the given level. */
    void play(int level) {
        press("5");
        // The hand starts on level 1, so level n takes n - 1 presses of 6, and the level must
        // already be unlocked.
        for (int i = 1; i < level; i++) {
            press("6");
        }
        press("5");
        waitFor(() -> game.screenState == 12, 2000);
    }

    Object get(String name) {
        try {
            Field field = PuzzleCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(game);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of giving back null.
            throw new AssertionError(e);
        }
    }

    int cell(int col, int row) {
        return ((TiledLayer) get("tileLayer")).getCell(col, row);
    }

    /** Orange's and blue's cells, as "col,row col,row". */
    String eggs() {
        return get("p1Col") + "," + get("p1Row") + " " + get("p2Col") + "," + get("p2Row");
    }

    static Vector store(String name) {
        RecordManager records = new RecordManager();
        records.openStore(name);
        // Vector is a List, so tests can compare it directly with Arrays.asList.
        Vector content = records.readRecords();
        records.closeStore();
        return content;
    }

    static void save(String name, String value) {
        RecordManager records = new RecordManager();
        records.openStore(name);
        records.addRecord(value);
        records.closeStore();
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so a condition that is already true passes
        // even with millis 0; it polls every 20 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
