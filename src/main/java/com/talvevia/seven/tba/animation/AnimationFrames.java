/*
 * Holds the drawable resource id sequences, one public array per animation, in the form
 * AnimatingImageView.create takes. The position of an id in an array is its frame index, so array
 * order is play order, whatever the numbers in the resource names. Each leaves array puts its
 * "initial" frames before its "loop" frames in one list, so an animation that repeats plays the
 * initial frames again on every pass. LEAVES_TOP and LEAVES_BOTTOM hold 24 ids each, and
 * DIGGING_ANIM holds 17.
 */
package com.talvevia.seven.tba.animation;

import com.talvevia.seven.tba.R;

/**
 * In DIGGING_ANIM the initial frames are played as 00, 08 to 15, 01 to 07, then 16, not in name
 * order. Passing LEAVES_BOTTOM (16 initial plus 8 loop ids) with a 2400 ms duration shows each
 * frame for about 100 ms, with the loop frames covering the last 800 ms of each pass.
 */
public class AnimationFrames {

    /**
     * Frames of the upper leaves animation
     */
    public static final int[] LEAVES_TOP = new int[]{
            R.drawable.leaves_top_initial_00,
            R.drawable.leaves_top_initial_01,
            R.drawable.leaves_top_initial_12,
            R.drawable.leaves_top_initial_17,
            R.drawable.leaves_top_initial_18,
            R.drawable.leaves_top_initial_19,
            R.drawable.leaves_top_initial_20,
            R.drawable.leaves_top_initial_21,
            R.drawable.leaves_top_initial_22,
            R.drawable.leaves_top_initial_23,
            R.drawable.leaves_top_loop_00,
            R.drawable.leaves_top_loop_01,
            R.drawable.leaves_top_loop_02,
            R.drawable.leaves_top_loop_03,
            R.drawable.leaves_top_loop_04,
            R.drawable.leaves_top_loop_05,
            R.drawable.leaves_top_loop_06,
            R.drawable.leaves_top_loop_07,
            R.drawable.leaves_top_loop_08,
            R.drawable.leaves_top_loop_09,
            R.drawable.leaves_top_loop_10,
            R.drawable.leaves_top_loop_11,
            R.drawable.leaves_top_loop_12,
            R.drawable.leaves_top_loop_13,
    };

    /**
     * Frames of the lower leaves animation
     */
    public static final int[] LEAVES_BOTTOM = new int[]{
            R.drawable.leaves_bottom_initial_00,
            R.drawable.leaves_bottom_initial_01,
            R.drawable.leaves_bottom_initial_02,
            R.drawable.leaves_bottom_initial_03,
            R.drawable.leaves_bottom_initial_04,
            R.drawable.leaves_bottom_initial_05,
            R.drawable.leaves_bottom_initial_06,
            R.drawable.leaves_bottom_initial_07,
            R.drawable.leaves_bottom_initial_08,
            R.drawable.leaves_bottom_initial_09,
            R.drawable.leaves_bottom_initial_10,
            R.drawable.leaves_bottom_initial_11,
            R.drawable.leaves_bottom_initial_12,
            R.drawable.leaves_bottom_initial_13,
            R.drawable.leaves_bottom_initial_14,
            R.drawable.leaves_bottom_initial_15,
            R.drawable.leaves_bottom_loop_00,
            R.drawable.leaves_bottom_loop_01,
            R.drawable.leaves_bottom_loop_02,
            R.drawable.leaves_bottom_loop_03,
            R.drawable.leaves_bottom_loop_04,
            R.drawable.leaves_bottom_loop_05,
            R.drawable.leaves_bottom_loop_06,
            R.drawable.leaves_bottom_loop_07,
    };

    /**
     * Frames of the digging animation
     */
    public static final int[] DIGGING_ANIM = new int[]{
            R.drawable.anim_dig_initial_00,
            R.drawable.anim_dig_initial_08,
            R.drawable.anim_dig_initial_09,
            R.drawable.anim_dig_initial_10,
            R.drawable.anim_dig_initial_11,
            R.drawable.anim_dig_initial_12,
            R.drawable.anim_dig_initial_13,
            R.drawable.anim_dig_initial_14,
            R.drawable.anim_dig_initial_15,
            R.drawable.anim_dig_initial_01,
            R.drawable.anim_dig_initial_02,
            R.drawable.anim_dig_initial_03,
            R.drawable.anim_dig_initial_04,
            R.drawable.anim_dig_initial_05,
            R.drawable.anim_dig_initial_06,
            R.drawable.anim_dig_initial_07,
            R.drawable.anim_dig_initial_16,
    };

}
