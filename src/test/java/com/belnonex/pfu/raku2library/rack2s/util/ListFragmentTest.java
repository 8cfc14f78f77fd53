/*
 * Checks ListFragment.setListView with a fragment whose onCreateView builds its own frame and
 * list. The fragment is added and its transaction is run at once, so its view exists. Then a new
 * ListView is set in and the adapter is set after it. The test checks that the fragment returns
 * the new list, that the view tree holds it under android.R.id.list, that it has the two rows, and
 * that a click on it reaches onListItemClick.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A list put in with setListView takes the old list's place, the adapter and the clicks. */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    @Test
    public void setListViewReplacesTheListInPlace() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Rows fragment = new Rows();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the add now, so that onCreateView has run before setListView.
        activity.getSupportFragmentManager().executePendingTransactions();

        ListView own = new ListView(activity);
        fragment.setListView(own);
        fragment.setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b"}));

        assertSame(own, fragment.getListView());
        assertSame(own, fragment.getView().findViewById(android.R.id.list));
        assertEquals(2, own.getAdapter().getCount());
        // Clicks position 1 with no row view; the fragment records the position it is given.
        own.performItemClick(null, 1, 1);
        assertEquals(1, fragment.mClicked);
    }

    /** A list fragment with its own content view, as the cloud lists have. */
    public static class Rows extends ListFragment {
        /**
         * Position of the last click; -1 until one arrives.
         */
        int mClicked = -1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(getActivity());
            ListView list = new ListView(getActivity());
            list.setId(android.R.id.list);
            root.addView(list);
            return root;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            mClicked = position;
        }
    }
}
