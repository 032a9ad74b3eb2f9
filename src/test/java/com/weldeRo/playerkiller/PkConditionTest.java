/*
 * Drives the scoring screen by building it directly from an intent that carries a game id and a
 * requery flag. The creator enters one inning, moves on to the next, ends the game and types a
 * remark in the window started for a result. The second player then opens the same screen for the
 * same game and agrees. The in-memory game object is read after each step to check its innings,
 * status and remark.
 */
package com.weldeRo.playerkiller;

import static com.weldeRo.playerkiller.PkTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.drateRen.application.R;
import com.weldeRo.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Accounts;
import standin.Games;

/** CompetitionCondition (started by nothing in the app) and AnalyseWindow, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class PkConditionTest {
	@After
	public void closeScreens() throws Exception {
		leaveDevice();
	}

	/**
	 * Builds and fully sets up the activity with the two extras it reads; the game id is passed as
	 * a string.
	 */
	private static Activity condition(Games.Game game) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionCondition.class)
				.putExtra("GAME_ID", String.valueOf(game.id)).putExtra("REQUERY", true);
		return Robolectric.buildActivity(CompetitionCondition.class, intent).setup().get();
	}

	@Test
	public void theCreatorScoresThereAndEndsTheGameWithARemark() throws Exception {
		Accounts.User a = user("13967810001", "甲"), b = user("13967810002", "乙");
		Games.Game game = started(a, b);
		home(a);
		Activity scoring = condition(game);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(scoring).contains("下一局"));
		enterScore(scoring.findViewById(R.id.competitionScoreLv), 21, 14);
		scoring.findViewById(R.id.restartBtn).performClick();
		// The button saves the entered 21:14 inning. The game's innings list reaching one confirms
		// that the save happened.
		AppTestSupport.waitFor(() -> game.innings.size() == 1);
		scoring.findViewById(R.id.overBtn).performClick();

		// Ending the game starts the remark window for a result from the scoring activity.
		Activity remark = startedForResult(scoring, AnalyseWindow.class);
		((EditText) remark.findViewById(R.id.analyse_et)).getText().append("发球要练"); // typed after the prefix
		remark.findViewById(R.id.actionBar_rightIcon).performClick();
		// The remark window closes itself after saving. The stored remark must equal only the
		// typed words, and the status must become 5.
		waitLong(remark::isFinishing);
		assertEquals(5, game.status);
		assertEquals("发球要练", game.remark);
		// Once the remark window's result is handed back, the scoring screen is expected to
		// finish.
		answer(scoring, remark);
		AppTestSupport.waitFor(scoring::isFinishing);

		home(b);
		Activity sure = condition(game);
		AppTestSupport.waitFor(() -> AppTestSupport.screenText(sure).contains("同意"));
		sure.findViewById(R.id.agreenBtn).performClick();
		AppTestSupport.waitFor(sure::isFinishing);
		// The second player's agreement on the same screen moves the status from 5 to 2.
		assertEquals(2, game.status);
	}
}
