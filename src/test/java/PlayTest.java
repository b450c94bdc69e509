/*
 * Plays levels through key presses and checks egg cells, the clock, tiles and the record stores.
 * The eggs mirror each other: from level 1's start at 2,0 and 3,0, down moves orange to 2,1 while
 * blue, which would go up, stays on row 0, and right then gives 3,1 and 2,0. Levels are unlocked
 * by saving the highest level into puzzlegame1 before reaching the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest extends Phone {

    @Test
    public void eggsMoveInMirrorAndSolvingLoadsTheNextLevel() {
        toMenu();
        play(1);
        ((TileMidlet) midlet).pauseApp();
        ((TileMidlet) midlet).startApp();
        // Keys still move the eggs after the MIDlet was paused and started again.
        press("8");
        assertEquals("2,1 3,0", eggs());
        press("6");
        assertEquals("3,1 2,0", eggs());
        press("6");
        waitFor(() -> (Boolean) get("levelComplete"), 4000);
        waitFor(() -> get("level").equals(2), 5000);
        // Half a second more must not advance the level again; level 2 starts with eggs at 2,0 and
        // 3,0.
        sleep(500);
        assertEquals(2, get("level"));
        assertEquals("2,0 3,0", eggs());
        assertEquals(12, game.screenState);
    }

    @Test
    public void clockRunsOutIntoTryAgainAndZeroRestarts() {
        toMenu();
        play(1);
        sleep(1000);
        assertTrue(game.timeLeft < 60);
        game.timeLeft = 2;
        waitFor(() -> (Boolean) get("failed"), 3000);
        // After failing, the level restarts by itself with the clock back near 60; 0 later returns
        // the eggs to their start cells and refills the clock.
        waitFor(() -> game.timeLeft >= 59 && !(Boolean) get("failed"), 4000);
        press("8");
        sleep(2000);
        press("0");
        assertEquals("2,0 3,0", eggs());
        assertTrue(game.timeLeft >= 59);
    }

    @Test
    public void starPausesAndResumesTheClock() {
        toMenu();
        play(1);
        press("*");
        assertEquals(true, get("paused"));
        int time = game.timeLeft;
        sleep(2000);
        assertEquals(time, game.timeLeft);
        press("*");
        assertEquals(false, get("paused"));
        sleep(2000);
        assertTrue(game.timeLeft < time);
    }

    @Test
    public void hashSavesProgressAndContinueResumes() {
        toMenu();
        play(1);
        press("866");
        waitFor(() -> get("level").equals(2), 10000);
        press("8");
        press("#");
        assertEquals(7, game.screenState);
        // # stores the current level in puzzlegame and the highest in puzzlegame1; 2 then 5 picks
        // continue, and the eggs are back where the move down left them.
        assertEquals(Arrays.asList("2"), store("puzzlegame"));
        assertEquals(Arrays.asList("2"), store("puzzlegame1"));
        press("2");
        press("5");
        waitFor(() -> game.screenState == 12, 2000);
        assertEquals(2, get("level"));
        assertEquals("2,1 3,0", eggs());
    }

    @Test
    public void progressKeepsTheHighestLevelAndContinuesOnlyUpToLevel29() {
        save("puzzlegame1", "30");
        toMenu();
        play(3);
        press("#");
        // Leaving level 3 keeps 30 as the highest, and leaving level 30 leaves puzzlegame empty,
        // so nothing is stored to continue.
        assertEquals(Arrays.asList("30"), store("puzzlegame1"));
        assertEquals(Arrays.asList("3"), store("puzzlegame"));
        play(30);
        press("#");
        assertEquals(Arrays.asList("30"), store("puzzlegame1"));
        assertEquals(0, store("puzzlegame").size());
    }

    @Test
    public void solvingLevel30ShowsCongratulationsThenMenu() {
        save("puzzlegame1", "30");
        toMenu();
        play(30);
        // This sequence solves level 30; afterwards the menu shows no continue and a new level 1
        // still runs its clock.
        press("284444424");
        waitFor(() -> (Boolean) get("levelComplete"), 4000);
        waitFor(() -> game.screenState == 7, 5000);
        assertEquals(false, get("fullMenu"));
        toMenu();
        play(1);
        sleep(1000);
        assertTrue(game.timeLeft < 60);
    }

    @Test
    public void hashOnTheCongratulationsShowsTheMenuWithoutContinue() {
        save("puzzlegame1", "30");
        toMenu();
        play(30);
        // #25 leaves level 30 and continues it at once; # on the congratulations then gives the
        // menu without continue and the highlight on 2.
        press("#25");
        waitFor(() -> game.screenState == 12, 2000);
        press("284444424");
        waitFor(() -> (Boolean) get("levelComplete"), 4000);
        press("#");
        assertEquals(false, get("fullMenu"));
        assertEquals(2, get("menuSelection"));
    }

    @Test
    public void hiddenGameSavesAndAsksToExit() {
        toMenu();
        play(1);
        // Hiding the canvas during play saves level 1 and opens the exit dialog; * closes it but
        // leaves the game paused, and after hiding again # ends the MIDlet.
        game.hideNotify();
        assertEquals(true, get("exitDialog"));
        assertEquals(Arrays.asList("1"), store("puzzlegame"));
        press("*");
        assertEquals(false, get("exitDialog"));
        assertEquals(true, get("paused"));
        game.hideNotify();
        press("#");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 3000);
    }

    @Test
    public void crackedTileTurnsIntoAHoleThatStopsAnEgg() {
        save("puzzlegame1", "3");
        toMenu();
        play(3);
        press("8");
        // Level 3 starts at 0,0 and 5,0; once orange steps off 0,1 that cell holds tile 14, and
        // the next down leaves orange at 0,0 while blue still moves.
        assertEquals("0,1 5,0", eggs());
        press("2");
        assertEquals("0,0 5,1", eggs());
        assertEquals(14, cell(0, 1));
        press("8");
        assertEquals("0,0 5,0", eggs());
    }

    @Test
    public void bonusTileAddsTenSecondsAndTurnsToFloor() {
        save("puzzlegame1", "2");
        toMenu();
        play(2);
        press("8");
        int time = game.timeLeft;
        press("4");
        // Orange steps onto 1,1, which becomes tile 1, and the clock gains at least 9 s, leaving
        // room for a tick during the move.
        assertEquals("1,1 4,0", eggs());
        assertEquals(1, cell(1, 1));
        assertTrue(game.timeLeft >= time + 9);
    }

    @Test
    public void wallStopsAnEggUntilTheKeyOpensIt() {
        save("puzzlegame1", "5");
        toMenu();
        play(5);
        press("6");
        assertEquals("1,0 5,3", eggs());
        // Blue stops at 5,3 beside the wall tile 15 at 4,3; after 48 the wall becomes tile 1
        // within a second and the key sprite is hidden.
        assertEquals(15, cell(4, 3));
        press("48");
        waitFor(() -> cell(4, 3) == 1, 1000);
        assertFalse(((Sprite) get("keySprite")).isVisible());
    }

    @Test
    public void readRecordsReturnsARecordLongerThanItsFirstBuffer() {
        // A nine-character record must come back whole from readRecords.
        save("puzzlegame", "123456789");
        assertEquals(Arrays.asList("123456789"), store("puzzlegame"));
    }
}
