/*
 * Holds the difficulty levels and the string keys shared across the game. Each Difficulty pairs a
 * drawable label with a number of digs: EASY 3, MEDIUM 6, HARD 10. DatabaseHelper matches stored
 * rows by the enum's ordinal, so reordering the constants would change which saved rows match.
 */
package com.talvevia.seven.tba.game;

import com.talvevia.seven.tba.R;

public interface GameConstants {

	public enum Difficulty {
		EASY(R.drawable.difficulty_easy, 3), MEDIUM(
			R.drawable.difficulty_medium, 6), HARD(R.drawable.difficulty_hard, 10);

		public final int labelId;
		public final int numberOfDigs;

		private Difficulty(int labelId, int numberOfDigs) {
			this.labelId = labelId;
			this.numberOfDigs = numberOfDigs;
		}

	}

	public static final String EXTRA_ACTIVE_GRID_NUM = "active_grid_num";

	public static final String EXTRA_DIFFICULTY = "difficulty";

	public static final String EXTRA_PRACTICE = "practice_mode";

	public static final String EXTRA_LAUCH_GAMEPLAY = "launch_gameplay";

	public static final String EXTRA_DIG_RESULT = "dig_result";

	public static final String EXTRA_DIG_TIME_REMAINING = "dig_time_remaining";

	public static final String EXTRA_EXIT_APP = "exit_app";

	public static final String EXTRA_SHOW_ACCEPT_ON_APP_TEMRS = "show_accept_on_app_terms";

	public static final String EXTRA_INDICATOR_STATES = "indicator_states";

}
