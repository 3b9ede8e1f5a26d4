/*
 * Lists the saved locations of one multiple-location variable as a row of buttons. The row count
 * and each button's text come from the variable's WidgetLocationPickerMultiple. A confirmed tap
 * removes that location through the application's RelevantAppDataStore, keyed by applet ID,
 * variable name and row position, and then redraws the list.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import co.getrelevant.android.R;

import io.getrelevant.app.types.Variable;
import io.getrelevant.app.widgets.WidgetLocationPickerMultiple;

// The places of a location_picker variable, each as a button; a tap offers to remove it
public class LocationListAdapter extends BaseAdapter {

    private Activity _activity;
    private int _appID;
    private Variable _variable;

    public LocationListAdapter(Activity activity, Variable variable, int appID) {
        _activity = activity;
        _variable = variable;
        _appID = appID;
    }

    @Override
    public int getCount() {
        int retval = 0;
        try {
            // Any exception here, such as a widget of another type or a null value list, is
            // swallowed and the list shows zero rows.
            retval = ((WidgetLocationPickerMultiple) _variable._widget).get_value().size();
        } catch (Exception e) {

        }
        return retval;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_horizontal_list_item, null);
        Button button = (Button) retval.findViewById(R.id.clickbutton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setMessage("Remove this location?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("LocationListAdapter", "removeLocationConfirmed: position = " + position);
                        ((RelevantAppDataStore) _activity.getApplication()).removeLocationPickerLocation(position, _appID, _variable._name);
                        // Redraws the rows so getCount reads the shortened list. position is the
                        // row index captured when this view was built.
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("No", null);
                builder.show();
            }
        });
        // The label is the name of the location at this row's index in the widget.
        button.setText(((WidgetLocationPickerMultiple) _variable._widget).get_locationAtPosition(position)._name);
        return retval;
    }
}
