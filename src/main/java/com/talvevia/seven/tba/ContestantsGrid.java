/*
 * Lists all contestants in a grid and opens a contestant's profile when a cell is tapped. onCreate
 * loads the contestant list from assets through TbaAPI and hands it to a ContestantAdapter on the
 * grid. It also sets up the action bar and the item-click listener. A tap passes the tapped cell's
 * view id on to ContestantProfile as the contestant id.
 */
package com.talvevia.seven.tba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talvevia.seven.tba.adapter.ContestantAdapter;
import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.base.CustomActionBarActivity;
import com.talvevia.seven.tba.model.Contestant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContestantsGrid extends CustomActionBarActivity implements View.OnClickListener{
    private String TAG = ContestantsGrid.class.getSimpleName();
    @Override
    protected void onCreate(
            Bundle savedInstanceState
    ){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contestants);

        // The grid field must be assigned here, before the callback below uses it.
        gridView = (GridView) this.findViewById(R.id.contestants_grid);

        TbaAPI.getInstance().getLocalContestants(getAssets(), new TbaAPI.GetContestantsCallback(){
            @Override
            public void onGetContestantsSuccess(Contestant[] contestants){
                final List<Contestant> contestantList = new ArrayList<Contestant>(Arrays.asList(contestants));

                //add all contestants to the grid
                gridView.setAdapter(new ContestantAdapter(ContestantsGrid.this, contestantList,getResources(),getPackageName()));
            }

            @Override
            public void onGetContestantsFailed(){
                // Load failure shows the base activity's error dialog and leaves the grid without
                // an adapter.
                showErrorDialog(true);
            }
        });

        //This is the Action Bar
        this.abSetButton(abButton.LEFT, R.drawable.btn_back);
        this.abSetButton(abButton.RIGHT, null);

        this.abSetTitle(R.id.ab_title_left, "Contestants");
        this.abSetTitle(R.id.ab_title_right, null);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Uses the cell view's id, not the position, as the contestant id, so it relies on
                // the id the adapter assigns to each cell.
                showProfile(view.getId());
            }
        });

    }

    GridView gridView;


    protected void showProfile(int id){
        Intent intent = new Intent(this, ContestantProfile.class);
        // ContestantProfile reads this extra under the same key with getInt.
        intent.putExtra("contestantId", id);

        startActivity(intent);
    }

    @Override
    public void onClick(
            View view
    ){
        super.onClick(view, leftButtonType.BACK, rightButtonType.NORMAL);
        switch(view.getId()) {
            case R.id.ab_btn_left:
                finish();
                break;
        }
    }
}
