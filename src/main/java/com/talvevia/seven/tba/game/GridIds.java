/*
 * Lists the 25 grid-square view ids in board order, so index i holds square i + 1. GameGridLayout
 * maps a stored position p to GRID_IDS[p - 1].
 */
package com.talvevia.seven.tba.game;

import com.talvevia.seven.tba.R;

public interface GridIds {

	public static final int[] GRID_IDS = { R.id.gridbox_1, R.id.gridbox_2, R.id.gridbox_3, R.id.gridbox_4, R.id.gridbox_5, R.id.gridbox_6, R.id.gridbox_7, R.id.gridbox_8, R.id.gridbox_9, R.id.gridbox_10, R.id.gridbox_11, R.id.gridbox_12, R.id.gridbox_13, R.id.gridbox_14, R.id.gridbox_15, R.id.gridbox_16, R.id.gridbox_17, R.id.gridbox_18, R.id.gridbox_19, R.id.gridbox_20, R.id.gridbox_21, R.id.gridbox_22, R.id.gridbox_23, R.id.gridbox_24, R.id.gridbox_25 };

}
