/*
 * ViewPager subclass with only the layout-inflation constructor; it adds no behavior of its own.
 */
package org.sopcast.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

// MyViewPager.java 用户页的 ViewPager
public class MyViewPager extends ViewPager {
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
