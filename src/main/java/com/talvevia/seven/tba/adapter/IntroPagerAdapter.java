/*
 * Pages through a fixed array of drawable ids and shows one full-width card image per page. Each
 * page inflates the card layout, decodes its bitmap and adds it to the ViewPager. The inflated
 * view itself is returned as the page key, which is why isViewFromObject compares by identity and
 * destroyItem removes the key as a view.
 */
package com.talvevia.seven.tba.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvevia.seven.tba.R;

public class IntroPagerAdapter extends PagerAdapter {
	private static final String TAG = IntroPagerAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater inflater;
	private int[] cards;

	public IntroPagerAdapter(Context c, int[] cards) {
		this.context = c;
		this.cards = cards;
		
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return cards.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public float getPageWidth(int position) {
		// A value of 1 makes each card fill the whole pager width.
		return 1f;
	}
	
	@Override
	public synchronized Object instantiateItem(ViewGroup container, int position) {
		View item = inflater.inflate(R.layout.intro_card, container, false);
		ImageView card = (ImageView) item.findViewById(R.id.introcardImg);
		
		// The bitmap is decoded again each time a page is created, including when a page that was
		// destroyed is shown again.
		Bitmap cardBitmap = BitmapFactory.decodeResource(context.getResources(), cards[position], null);
		card.setImageBitmap(cardBitmap);
		
		((ViewPager) container).addView(item, 0);
		
		return item;
				
	}
	
	@Override
	public synchronized void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

}
