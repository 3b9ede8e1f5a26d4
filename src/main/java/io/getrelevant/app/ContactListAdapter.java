/*
 * Lists the contacts held by a variable's multiple people-picker widget, one button per contact
 * labelled with its name. Tapping a button opens a Yes/No dialog. On Yes, the contact at that
 * index is removed through the application's RelevantAppDataStore for this app ID and variable
 * name, and the list is refreshed. The list is read from the widget on every count and row, so
 * after a removal the next redraw shows whatever the store left in the widget.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import co.getrelevant.android.R;

import io.getrelevant.app.types.Variable;
import io.getrelevant.app.widgets.WidgetPeoplePickerMultiple;

public class ContactListAdapter extends BaseAdapter {

    private LayoutInflater inflater=null;
    private Activity _activity;
    private int _appID;
    private Variable _variable;
    /**
     * Index of the button last tapped; the Yes handler reads this field when the dialog is
     * confirmed, not when the dialog is built.
     */
    private int currentPosition = -1;

    public ContactListAdapter(Activity activity, Variable variable, int appID) {
        _activity = activity;
        _variable = variable;
        _appID = appID;
        inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // Any failure while reading the widget's values, such as the widget not being a
        // WidgetPeoplePickerMultiple, gives zero rows instead of an error.
        int retval = 0;
        try {
            retval = ((WidgetPeoplePickerMultiple) _variable._widget).get_value().size();
        } catch (Exception e) {

        }
        return retval;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item objects or IDs; contacts are looked up by position in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.w("ContactListAdapter","getView: position = " + position + ". dataObjects.length = " + ((WidgetPeoplePickerMultiple)_variable._widget).get_value().size());
        // A new row is inflated on every call and convertView is ignored.
        View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_horizontal_list_item, null);
        Button button =(Button) retval.findViewById(R.id.clickbutton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentPosition = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setMessage("Remove this contact?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal goes through the application object, keyed by position, app ID
                        // and variable name; refresh then recounts the rows from the widget's
                        // current values.
                        Log.w("ContactListAdapter","removeContactConfirmed: currentPosition = " + currentPosition);
                        ((RelevantAppDataStore)_activity.getApplication()).removePeoplePickerContact(currentPosition, _appID, _variable._name);
                        refresh();
                    }
                });
                builder.setNegativeButton("No", null);
                builder.show();
            }
        });
        // The label is the _name of the contact at this position in the widget's current list.
        button.setText(((WidgetPeoplePickerMultiple)_variable._widget).get_contactAtPosition(position)._name);
        return retval;
    }
}
