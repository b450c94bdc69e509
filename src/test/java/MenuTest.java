/*
 * Checks the menu and its screens by pressing phone keys on the emulated canvas and reading
 * private canvas fields through Phone's helpers. Keys 2 and 8 move the highlight up and down, 4
 * and 6 move left and right, 5 picks and # goes back. Each test starts a fresh MIDlet, so the
 * highlight begins on item 2 unless a level was left earlier in the same test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Phone {

    @Test
    public void startShowsLogoThenSplashThenMenuWithMusic() {
        // State 8 is asserted at once, then 9 must follow within 2.5 s and the menu state 7 within
        // 1.5 s more, and the music player gets a further 2 s to exist and reach STARTED.
        assertEquals(8, game.screenState);
        waitFor(() -> game.screenState == 9, 2500);
        waitFor(() -> game.screenState == 7, 1500);
        waitFor(() -> get("menuPlayer") != null && ((Player) get("menuPlayer")).getState() == Player.STARTED, 2000);
    }

    @Test
    public void menuMovesHighlightAndOpensItem() {
        toMenu();
        assertEquals(2, get("menuSelection"));
        press("8");
        assertEquals(3, get("menuSelection"));
        press("5");
        assertEquals(3, game.screenState);
    }

    @Test
    public void menuWrapsPastContinueUntilAGameIsLeft() {
        toMenu();
        // With no level left yet, item 1 is skipped: up from 2 wraps to the last item 6, and down
        // from 6 wraps back to 2.
        press("2");
        assertEquals(6, get("menuSelection"));
        press("8");
        assertEquals(2, get("menuSelection"));
        // Leaving a level with # sets fullMenu and keeps the highlight on 2, so up now reaches 1
        // and the wrap from 6 lands on 1.
        play(1);
        press("#");
        assertEquals(7, game.screenState);
        assertEquals(true, get("fullMenu"));
        press("2");
        assertEquals(1, get("menuSelection"));
        press("2");
        assertEquals(6, get("menuSelection"));
        press("8");
        assertEquals(1, get("menuSelection"));
    }

    @Test
    public void levelSelectStartsAnUnlockedLevel() {
        // With 3 saved as the highest level, the level select opens on level 3, two rights leave
        // it there, and 5 starts it on screen 12 with eggs at 0,0 and 5,0.
        save("puzzlegame1", "3");
        toMenu();
        press("5");
        assertEquals(2, game.screenState);
        assertEquals(3, get("level"));
        press("66");
        press("5");
        assertEquals(12, game.screenState);
        assertEquals(3, get("level"));
        assertEquals("0,0 5,0", eggs());
    }

    @Test
    public void levelSelectStartsAFreshLevelAfterALevelLeftWithHash() {
        toMenu();
        play(1);
        game.timeLeft = 1;
        waitFor(() -> (Boolean) get("failed"), 3000);
        press("#");
        toMenu();
        play(1);
        press("8");
        // The eggs keep the first move through 2.5 s, so the failed attempt does not reset the
        // board, and the clock is counting; 66 then solves level 1.
        sleep(2500);
        assertEquals("2,1 3,0", eggs());
        assertTrue(game.timeLeft < 60);
        press("66");
        waitFor(() -> (Boolean) get("levelSolved"), 3000);
        press("#");
        toMenu();
        play(1);
        game.timeLeft = 1;
        waitFor(() -> (Boolean) get("failed"), 3000);
    }

    @Test
    public void levelSelectHandStaysOnUnlockedLevels() {
        // With level 7 saved, down moves the hand to index 6 and then stops, right stops at 7, up
        // does nothing from index 3, and left stops at index 1.
        save("puzzlegame1", "7");
        toMenu();
        press("5");
        press("8");
        assertEquals(6, get("cursorIndex"));
        press("8");
        assertEquals(6, get("cursorIndex"));
        press("6");
        press("6");
        assertEquals(7, get("cursorIndex"));
        press("4444");
        assertEquals(3, get("cursorIndex"));
        press("2");
        assertEquals(3, get("cursorIndex"));
        press("44");
        assertEquals(1, get("cursorIndex"));
        press("4");
        assertEquals(1, get("cursorIndex"));
    }

    @Test
    public void helpAndAboutGoBackToMenu() {
        toMenu();
        press("85");
        assertEquals(3, game.screenState);
        press("#");
        assertEquals(7, game.screenState);
        // # returns with the highlight still on item 3, so two downs reach item 5, whose screen
        // closes on 5.
        press("885");
        assertEquals(5, game.screenState);
        press("5");
        assertEquals(7, game.screenState);
    }

    @Test
    public void soundScreenSetsVolume() {
        toMenu();
        press("885");
        assertEquals(4, game.screenState);
        // From item 2, 885 opens the sound screen, where volume starts at 5.
        press("44");
        assertEquals(3, get("volume"));
        press("6");
        assertEquals(4, get("volume"));
        press("#");
        assertEquals(7, game.screenState);
    }

    @Test
    public void volumeStaysWithinBoundsAndZeroTurnsSoundOff() {
        toMenu();
        press("885");
        press("666");
        assertEquals(5, get("volume"));
        // Four lefts from 5 give 1 with sound still on; the next left gives 0 and turns sound off,
        // and the one after stays at 0.
        press("4444");
        assertEquals(true, get("soundOn"));
        press("44");
        assertEquals(0, get("volume"));
        assertEquals(false, get("soundOn"));
        press("#");
        toMenu();
        Player music = (Player) get("menuPlayer");
        assertTrue(music == null || music.getState() != Player.STARTED);
        // The highlight is still on the sound item after #, so 5 reopens it, and one right from 0
        // gives 1 and turns sound back on.
        press("5");
        press("6");
        assertEquals(1, get("volume"));
        assertEquals(true, get("soundOn"));
    }

    @Test
    public void exitEndsTheMidlet() {
        toMenu();
        press("8888");
        assertEquals(6, get("menuSelection"));
        press("5");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 3000);
        assertFalse((Boolean) get("gameRunning"));
    }

    @Test
    public void eggsMoveAfterSecondsOnTheMenu() {
        toMenu();
        // Six idle seconds on the menu still leave level 1 taking its first move down to 2,1 and
        // 3,0.
        sleep(6000);
        play(1);
        press("8");
        assertEquals("2,1 3,0", eggs());
    }
}
