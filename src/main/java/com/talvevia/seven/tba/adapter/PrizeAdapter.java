/*
 * Supplies grid cells for prizes, both for a user's own prizes and for the prize board. Each cell
 * shows the upper-cased prize name and an optional quantity, which gets " LEFT" added on the prize
 * board. It shows an icon only when the prize's icon name is one of the known names. Quantity
 * visibility is set on every call, and an unknown icon clears the picture, so a recycled cell does
 * not keep the previous prize's quantity view or icon.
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
import com.talvevia.seven.tba.model.Prize;

import java.util.Arrays;
import java.util.List;

public class PrizeAdapter extends BaseAdapter {

	private String TAG = PrizeAdapter.class.getSimpleName();
	private Context context;
	private final List<Prize> prizes;
	private Resources resources;
	private String packageName;
	private PrizeGridViewType gridType;
	private boolean showQty;
	
	//LIST OF ICONS WITHOUT EXTENSION
	public static String[] icons = {"prize_icon_camera", "prize_icon_car", "prize_icon_concert_ticket", "prize_icon_holidays", "prize_icon_meal_voucher", "prize_icon_movie_voucher"};
	/**
	 * Only these names are looked up as drawables. Any other icon value shows no picture.
	 */
	public static List<String> iconsList = Arrays.asList(icons);
	
	
	/**
	 * Selects the quantity wording: PRIZE_BOARD adds " LEFT", and MY_PRIZES shows the bare number.
	 */
	public enum PrizeGridViewType {
		MY_PRIZES,
		PRIZE_BOARD,
	}
	
	public PrizeAdapter(Context context, List<Prize> prizes, Resources resources, String packageName, PrizeGridViewType gridType, boolean showQty){
		this.context = context;
		this.prizes = prizes;
		this.resources = resources;
		this.packageName = packageName;
		this.gridType = gridType;
		this.showQty = showQty;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Prize p = prizes.get(position);
		
		View gridView;

		//Inflates new view if convertView is null
		//Otherwise recycles old view
		
		if(convertView == null){
			gridView = new View(context);
			gridView = inflater.inflate(R.layout.my_prize_grid_item, null);
		}else{
			gridView = convertView;
		}
		
		TextView name = (TextView) gridView.findViewById(R.id.prize_name);
		String prizeName = p.getName().toUpperCase();
		
		// Trimming applies only to the comparison, so "holiday" or " Holiday " both become
		// "HOLIDAYS", while other names keep any spaces they have.
		if (prizeName.trim().equals("HOLIDAY")){
			prizeName = "HOLIDAYS";
		}
		
		name.setText(prizeName);
		
		TextView qty = (TextView) gridView.findViewById(R.id.prize_qty);
		if (showQty){
			// For example, a quantity of 4 shows "4 LEFT" on the prize board and "4" under
			// MY_PRIZES.
			String qtyString = String.valueOf(p.getQuantity());
			if (gridType == PrizeGridViewType.PRIZE_BOARD)
				qtyString += " LEFT";
			
			qty.setText(qtyString);
			qty.setVisibility(View.VISIBLE);
		}else{
			qty.setVisibility(View.GONE);
		}

		ImageView imageView = (ImageView)gridView.findViewById(R.id.prize_pic);
			
		String icon = p.getIcon();
				
		// indexOf matches exactly and is case-sensitive, so "prize_icon_car" matches and
		// "Prize_Icon_Car" does not; a null icon also gives -1.
		if (iconsList.indexOf(icon)>-1){
			int resID;
			try{
			    resID = resources.getIdentifier(icon , "drawable", packageName);
			    imageView.setImageResource(resID);
			}catch (Exception e){
				
			}
		} else {
			// Clearing the drawable keeps a recycled cell from showing the previous prize's icon.
			imageView.setImageDrawable(null);
		}
		
		return gridView;
	}
	
	@Override
	public int getCount() {
		return prizes.size();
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
