/*
 * Supplies TOTAL_GRIDS cards to a ViewPager. Grids up to the active grid number use the enabled
 * card layout, and later grids use the disabled layout. Each inflated view is added to the pager
 * and returned as its own page key.
 */
package com.talvevia.seven.tba.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannetia.android.lib.system.Screen;
import com.talvevia.seven.tba.Constants;
import com.talvevia.seven.tba.R;

public class MyGridsPagerAdapter extends PagerAdapter{

	
	private int pageWidth;
	private LayoutInflater inflater;
	/**
	 * Grid numbers count from one: with 3, pages 0 to 2 are enabled and page 3 onward are
	 * disabled.
	 */
	private int currentActiveGridNumber = -1;
	private String TAG = MyGridsPagerAdapter.class.getSimpleName();
		
	public MyGridsPagerAdapter(Context c, int currentActiveGridNumber){
		this.currentActiveGridNumber = currentActiveGridNumber;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		Screen s = new Screen(c);
		// The division comes first and is on integers, so a width of 1080 gives 216 × 3 = 648, and
		// a width of 1081 gives 648 too.
		pageWidth = (s.width / 5)*3; // = 60% of screen width
	}
	
	@Override
	public int getCount() {
		return Constants.TOTAL_GRIDS;
	}
	

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	
	@Override
	public synchronized Object instantiateItem(ViewGroup container, int position) {
		View item = inflater.inflate(R.layout.my_grid_card, container, false);
		// Positions count from zero, so position 2 is grid 3, and it is disabled only when 3 is
		// greater than currentActiveGridNumber.
		if (position +1 > currentActiveGridNumber){
			item = inflater.inflate(R.layout.my_grid_card_disabled, container, false);
		}
					
		((ViewPager) container).addView(item, 0);
		
		return item;
				
	}
	
	@Override
	public synchronized void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public float getPageWidth(int position) {
		return 1f;
	}

}
