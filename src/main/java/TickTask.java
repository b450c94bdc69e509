/*
 * Runs periodically (as a TimerTask) and advances counters and flags on the shared PuzzleCanvas. A
 * once-per-eight-ticks cycle drives the slower counters and the countdown of timeLeft.
 */
import java.util.TimerTask;

final class TickTask
	extends TimerTask
{

	private final PuzzleCanvas game;

	TickTask(PuzzleCanvas game)
	{
		this.game = game;
	}

	public final void run()
	{
		// counters only advance while the game screen is active
		if(game.screenState == 12)
		{
			if(game.movingUp || game.movingDown || game.movingRight || game.movingLeft)
				game.moveRequest++;
			game.tickCounter++;
			game.frameDelayCounter++;
			// After the increment, tickCounter runs 1 to 8 before being reset, so the bonus timers
			// advance on four of every eight ticks.
			if(game.tickCounter > 4)
			{
				if(game.bonus1Shown)
					game.bonus1Timer++;
				if(game.bonus2Shown)
					game.bonus2Timer++;
			}
			if(game.eggsOnGoals)
				game.solvedFlag++;
			if(game.tickCounter > 7)
			{
				game.bonusTileFlag++;
				game.blueGoalTileFlag++;
				game.keyMoveFlag++;
				game.orangeGoalTileFlag++;
				game.crackedTileFlag++;
				if(game.timeUp)
					game.restartFlag++;
				if(game.timerActive)
					game.timeLeft--;
				// Resetting here makes this block fire once per eight ticks.
				game.tickCounter = 0;
			}
			// frameDelayCounter is never reset in this task, so from the fifth tick on this check
			// passes every tick.
			if(game.frameDelayCounter > 4)
				if(game.eggsLocked)
					game.frameDelay++;
		}
	}
}
