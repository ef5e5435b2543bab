/*
 * Shared constant names for the database, the shared preferences keys, activity request and result
 * codes, the active grid key and the grid count.
 */
package com.talvevia.seven.tba;

public interface Constants {
	
	public static final String DB_NAME = "tba_db";
	public static final String KEY_DB_CREATED = "db_created";
	
	public static final String PREFS_NAME = "tba_prefs";
	public static final String REGISTRATION_DETAILS = "registration_details";
	public static final String REGISTRATION_DETAILS_TEMP = "registration_details_temp";
	public static final String REGISTRATION_COMPLETE = "registration_complete";
	
	public static final int REQUEST_CODE_GAMEPLAY = 1000;
	public static final int REQUEST_CODE_MY_GRIDS = 999;
	public static final int RESULT_SHOW_PLAY_DIALOG = 1001;
	public static final int RESULT_SHOW_MY_GRIDS = 1002;
	
	public static final String ACTIVE_GRID_NUMBER = "grid";
	
	public static final int TOTAL_GRIDS = 10;
	
	public enum DigForPrizeResult {
		INCOMPLETE(0),
		COMPLETE(1),
		KEY(2),
		PRIZE(3);
			
		/**
		 * resultId follows declaration order, from 0 for INCOMPLETE up to 3 for PRIZE, which gives
		 * each outcome a fixed integer.
		 */
		public final int resultId;
		
		private DigForPrizeResult(int id) {
			resultId = id;
		}	
	}
}
