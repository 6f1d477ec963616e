/*
 * Supplies a ViewPager with a list of Fragments and optional page titles, and records which
 * fragment is in front. The list given to the constructor is kept; clearFragments and setFragments
 * change its contents in place and then call notifyDataSetChanged. getItemId and getItemPosition
 * tie each page to its fragment instance, so after a change pages move to their new index or are
 * dropped.
 */
package app.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.List;

public class PageFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String[] titles;
    private Fragment primaryFragment;

    public PageFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setTitles(String[] titles){
        this.titles = titles;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this for the page now in front; getPrimaryFragment returns it.
        this.primaryFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int arg0) {
        return null != fragments ? fragments.get(arg0) : null;
    }

    @Override
    public int getCount() {
        return null != fragments ? fragments.size() : 0;
    }

    public void clearFragments(){
        fragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the fragment instance, not the position, so a different fragment
        // placed at the same index gets its own id and is not served from the fragment cached
        // under the old one.
        return fragments.get(position).hashCode();
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null != titles && titles.length > 0 ? titles[position] : "";
    }

    public void setFragments(List<Fragment> newFragments) {
        if (this.fragments != newFragments) { //only copy when this.fragments and newFragments are different lists
            // Copying into the kept list, rather than storing newFragments, keeps the same list
            // object that getItemPosition searches.
            this.fragments.clear();
            for (int index = 0; index < newFragments.size(); ++index)
                this.fragments.add(newFragments.get(index)); //add elements into this.fragments
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof Fragment) {
            // A fragment still in the list reports its current index; one that is gone makes the
            // pager remove its page.
            int index = fragments.indexOf(object);

            if (index != -1)
                return index;
            else
                return -2; //POSITION_NONE
        }

        return super.getItemPosition(object); //让系统来处理非Fragment对象
    }
}
