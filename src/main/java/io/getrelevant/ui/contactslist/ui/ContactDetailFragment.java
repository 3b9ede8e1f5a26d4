package io.getrelevant.ui.contactslist.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.getrelevant.ui.contactslist.util.Utils;

/**
 * The name of the contact picked in the list, beside it in a two-pane layout; none after setContact(null).
 */
public class ContactDetailFragment extends Fragment {

    private TextView mNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mNameView = new TextView(getActivity());
        return mNameView;
    }

    public void setContact(Uri contactUri) {
        mNameView.setText(contactUri == null ? "" : Utils.getContactNameForUri(getActivity(), contactUri));
    }
}
