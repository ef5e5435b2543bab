/*
 * Builds a PrizeAdapter over two prizes, gets the view for position 0 from scratch, then passes
 * that same cell back as the recycled view for position 1, as a scrolling grid does. The test
 * expects the reused cell's ImageView to have no drawable afterwards, so the icon from the earlier
 * position must not stay.
 */
package com.talvevia.seven.tba.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talvevia.seven.tba.R;
import com.talvevia.seven.tba.model.Prize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prize grids of My Prizes and the Prize Board recycle their cells as the grid scrolls.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizeAdapterTest {

    @Test
    public void aRecycledCellShowsNoOtherPrizesIcon() {
        Context app = RuntimeEnvironment.getApplication();
        PrizeAdapter adapter = new PrizeAdapter(app, Arrays.asList(prize("Car", "prize_icon_car"),
                prize("Mystery Box", "prize_icon_mystery_box")), app.getResources(), app.getPackageName(),
                PrizeAdapter.PrizeGridViewType.MY_PRIZES, false);

        // A null recycled view makes the adapter create a new cell.
        View cell = adapter.getView(0, null, null);
        ImageView pic = (ImageView) cell.findViewById(R.id.prize_pic);
        // The icon name "prize_icon_car" was resolved to its drawable through the resources and
        // package name.
        assertEquals(R.drawable.prize_icon_car, shadowOf(pic.getDrawable()).getCreatedFromResId());
        // pic still refers to the same ImageView, now inside the reused cell.
        adapter.getView(1, cell, null);
        assertNull(pic.getDrawable());
    }

    private static Prize prize(String name, String icon) {
        Prize prize = new Prize();
        prize.setName(name);
        prize.setIcon(icon);
        return prize;
    }
}
