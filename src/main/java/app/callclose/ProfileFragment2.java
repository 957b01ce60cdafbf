/*
 * Hosts a two-tab profile screen. onCreateView fills a ViewPager from ProfilePagerAdapter and
 * links the TabLayout to it, so the tabs take their labels from getPageTitle: position 0 is
 * ProfileFragment and position 1 is SpecialityListFragment.
 */
package app.callclose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.session.SessionManager;
import valvotec.b2d.R;

public class ProfileFragment2 extends Fragment {


    private SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( getActivity() == null )
            return;
        // This screen adds no options-menu items.
        setHasOptionsMenu( false );
        session = new SessionManager( getActivity() );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profil_main_fragment, container, false);
        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // Pages are held by this fragment's own fragment manager, so they come back with the view.
        ProfilePagerAdapter pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        mViewPager.setAdapter(pagerAdapter);

        // Creates one tab per adapter page, titled from getPageTitle, and keeps tab and page
        // selection in step both ways.
        tabLayout.setupWithViewPager(mViewPager);


        return view;
    }

    /**
     * FragmentPagerAdapter keeps the page fragments it creates and calls getItem only for a page
     * that does not exist yet.
     */
    public static class ProfilePagerAdapter extends FragmentPagerAdapter {

        ProfilePagerAdapter(FragmentManager fm){
            super(fm);
        }
        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle; a larger count would reach
            // the null default.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ProfileFragment();
                case 1:
                    return new SpecialityListFragment();
                default:
                    return null;
            }
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Bilgiler";
                case 1:
                    return "Yetkinlikler";
                default:
                    return super.getPageTitle(position);
            }
        }

    }


}
