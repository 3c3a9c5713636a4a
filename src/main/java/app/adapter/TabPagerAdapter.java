/*
 * Serves a fixed fragment list to a ViewPager: position n returns the n-th fragment and the count
 * is the list size, so the list order defines the page indexes.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

// TabPagerAdapter.java 页面适配器
public class TabPagerAdapter extends FragmentPagerAdapter {
	public List<Fragment> fragments;

	public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
