package io.getrelevant.ui.contactslist.ui;

import android.support.v4.app.FragmentActivity;

/**
 * The screen of one contact picked in the contacts list.
 */
public class ContactDetailActivity extends FragmentActivity {
}
