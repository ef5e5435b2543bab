/*
 * Supplies grid cells for a list of contestants. Each cell is newly inflated or recycled, then
 * filled with the upper-cased name, the age and the upper-cased description. The picture is found
 * at run time by building a drawable name from the contestant's name. Each cell's view id is then
 * replaced with that contestant's id.
 */
package com.talvevia.seven.tba.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvevia.seven.tba.R;
import com.talvevia.seven.tba.model.Contestant;

import java.util.List;

public class ContestantAdapter extends BaseAdapter {

	private String TAG = ContestantAdapter.class.getSimpleName();
	private Context context;
	/**
	 * The list is kept by reference, so getCount and getView always read the caller's current
	 * list.
	 */
	private final List<Contestant> contestants;
	private Resources resources;
	private String packageName;
	
	public ContestantAdapter(Context context, List<Contestant> contestants, Resources resources, String packageName){
		this.context = context;
		this.contestants = contestants;
		this.resources = resources;
		this.packageName = packageName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View gridView;

		//Inflates new view if convertView is null
		
		if(convertView == null){
			gridView = new View(context);
			gridView = inflater.inflate(R.layout.contestant_grid_item, null);
		}else{
			gridView = convertView;
		}
		
		//Gets contestant at selected position
		Contestant c = contestants.get(position);
		TextView name = (TextView) gridView.findViewById(R.id.contestant_name);
		// The name is upper-cased for display and lower-cased again below to build the drawable
		// name.
		String contestantName = c.getName().toUpperCase();
		name.setText(contestantName);
		
		TextView age = (TextView) gridView.findViewById(R.id.contestant_age);
		age.setText(String.valueOf(c.getAge()));
		
		TextView desc = (TextView) gridView.findViewById(R.id.contestant_desc);
		desc.setText(String.valueOf(c.getDescription().toUpperCase()));
				
		ImageView imageView = (ImageView)gridView.findViewById(R.id.contestant_pic);
		
		// For example, a contestant named "Amy" gives "contestant_grid_pic_amy"; getIdentifier
		// returns 0 when no drawable has that name.
		String pic = "contestant_grid_pic_" + contestantName.toLowerCase();
		int resID   = resources.getIdentifier(pic , "drawable", packageName);
		imageView.setImageResource(resID);
	
		// sets the contestants id for the view
		gridView.setId(c.getContestantId());
		
		return gridView;
	}
	
	@Override
	public int getCount() {
		return contestants.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
