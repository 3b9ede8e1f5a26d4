/*
 * Lists contacts from the contacts provider with a simple cursor adapter, sorted by display name.
 * It reports taps and cleared selections to the hosting activity, which must implement
 * OnContactsInteractionListener. The first query runs in onActivityCreated() and creates the
 * adapter. Each later search swaps a new cursor into the same adapter, and onDestroy() releases
 * the last one. Queries run synchronously on the calling thread, not through a loader.
 */
package io.getrelevant.ui.contactslist.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

/**
 * The device's contacts, or those whose name matches the search query. A tap tells the activity which contact
 * was picked, as content://com.android.contacts/contacts/<id>, the form the rest of the app stores.
 */
public class ContactsListFragment extends ListFragment {

    private static final String TAG = ContactsListFragment.class.getSimpleName();

    private OnContactsInteractionListener mOnContactSelectedListener;
    private SimpleCursorAdapter mAdapter;
    private String mSearchTerm;

    public interface OnContactsInteractionListener {
        void onContactSelected(Uri contactUri);

        void onSelectionCleared();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement the listener, so a
        // mismatch fails at attach time rather than on the first tap.
        mOnContactSelectedListener = (OnContactsInteractionListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadContacts();
    }

    public void setSearchQuery(String query) {
        // A null or empty query becomes null, which loadContacts() treats as showing every
        // contact.
        mSearchTerm = TextUtils.isEmpty(query) ? null : query;
        // Before the first load there is no adapter yet. The term is kept, and the load in
        // onActivityCreated() uses it.
        if (mAdapter != null) {
            loadContacts();
            mOnContactSelectedListener.onSelectionCleared();
        }
    }

    private void loadContacts() {
        // The filter URI matches names against the encoded term. For example, "Ann Lee" is
        // appended as Ann%20Lee.
        Uri uri = mSearchTerm == null ? Contacts.CONTENT_URI
                : Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(mSearchTerm));
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, Contacts.DISPLAY_NAME);
        if (mAdapter == null) {
            mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
                    new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0);
            setListAdapter(mAdapter);
        } else {
            // changeCursor closes the previous cursor, so a new search does not leave the old one
            // open.
            mAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter takes item ids from the cursor's _id column, so id is the Contacts._ID of
        // the tapped row.
        mOnContactSelectedListener.onContactSelected(ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }
}
