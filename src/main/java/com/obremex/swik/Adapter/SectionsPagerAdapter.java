/*
 * Supplies the three tabs of a ViewPager: for positions 0 to 2 it creates the chats, online and
 * friends fragment and gives the matching title string. Any other position returns null.
 */
package com.obremex.swik.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obremex.swik.Fragment.ChatsFragment;
import com.obremex.swik.Fragment.FriendsFragment;
import com.obremex.swik.Fragment.OnlineFragment;
import com.obremex.swik.R;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    Context context;

    public SectionsPagerAdapter(FragmentManager fm, Context context){
        super(fm);
        this.context =context;
    }
    @Override
    public Fragment getItem(int position) {
     switch (position){
         case 0:
         return new ChatsFragment();
         case 1:
             return new OnlineFragment();
         case 2:
             return new FriendsFragment();
     default:
         return null;
     }
    }

    @Override
    public int getCount() {
        // Keeps the pager within positions 0 to 2, the cases both switches handle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                return context.getString(R.string.chat_frag_title);
            case 1:
                return context.getString(R.string.online);
            case 2:
                return context.getString(R.string.friend_frag_title);
            default:
                return null;
        }
    }
}
