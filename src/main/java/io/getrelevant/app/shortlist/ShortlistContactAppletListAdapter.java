/*
 * Feeds a list of switch rows, one per applet id in the matching list, each showing whether a
 * given contact is assigned to that applet. A row's switch starts at the isNewContact value and
 * turns on if the applet's first people-picker variable already holds a contact with the same URI.
 * Toggling a switch passes the new state, applet id, variable name and contact to the application
 * data store's AddRemoveContactInApplet.
 */
package io.getrelevant.app.shortlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.getrelevant.android.R;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.Variable;
import io.getrelevant.app.types.WidgetType;
import io.getrelevant.app.widgets.WidgetPeoplePickerMultiple;

import java.util.LinkedHashMap;
import java.util.List;

public class ShortlistContactAppletListAdapter extends BaseAdapter {
    private Activity _activity;
    /**
     * Keyed by applet id; only the ids in the matching list are shown, in that list's order.
     */
    private LinkedHashMap<Integer, Applet> _appletList;
    private List<Integer> _matchingapplets;
    private Contact _contact;
    private boolean _isNewContact;
    private LayoutInflater inflater = null;

    public ShortlistContactAppletListAdapter(Activity activity, LinkedHashMap<Integer, Applet> appletList, List<Integer> matchingapplets, Contact contact, boolean isNewContact) {
        _activity = activity;
        _appletList = appletList;
        _matchingapplets = matchingapplets;
        _contact = contact;
        _isNewContact = isNewContact;
        inflater = (LayoutInflater)_activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes from the matching ids, not from the full applet map.
        return _matchingapplets.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the applet; callers needing the applet must map
        // it through the matching list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused as they are, so every field below must be reset for the new
        // position.
        if(convertView==null)
            vi = inflater.inflate(R.layout.widget_switch, null);


        Integer key = _matchingapplets.get(position);

        final Applet applet = _appletList.get(key);

        TextView variable_title = (TextView) vi.findViewById(R.id.variable_title);
        variable_title.setText(applet._name);
        variable_title.setTextColor(Color.BLACK);
        variable_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        final ToggleButton appStatusSwitch = (ToggleButton) vi.findViewById(R.id.switch1);
        // Resetting the checked state here stops a recycled row from keeping the previous applet's
        // switch state.
        appStatusSwitch.setChecked(_isNewContact);

        Variable variable = null;
        // variable ends up as the first people-picker variable. If there is none, it is the last
        // variable iterated, or null for an applet with no variables.
        for(Variable var: applet._variables.values()){
            variable = var;
            //Just take the first people-picker variable and use that to check if a user is selected.
            if(var._widget.getType() == WidgetType.people_picker){
                List<Contact> widgetContacts = ((WidgetPeoplePickerMultiple)var._widget).get_value();
                if(widgetContacts != null){
                    for(Contact widetcontact: widgetContacts)
                    {
                        // Contacts match by URI equality; one match is enough to turn the switch
                        // on.
                        if(widetcontact._uri.equals(_contact._uri)){
                            appStatusSwitch.setChecked(true);
                            break;
                        }

                    }
                }
                break;
            }
        }



        // Tags carry this row's data to the click listener, because the listener reads them at
        // click time from whatever row the view then shows.
        appStatusSwitch.setTag(R.id.TAG_APP_ID, applet._id);
        appStatusSwitch.setTag(R.id.TAG_VARIABLE_ID, variable);
        appStatusSwitch.setTag(R.id.TAG_CONTACT_ID, _contact);

        appStatusSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer appID = (Integer) v.getTag(R.id.TAG_APP_ID);
                Variable variable = (Variable) v.getTag(R.id.TAG_VARIABLE_ID);
                Contact contact = (Contact) v.getTag(R.id.TAG_CONTACT_ID);
                // The switch has already flipped by the time onClick runs, so this is the state
                // the user just chose.
                Boolean isChecked = appStatusSwitch.isChecked();

                ((RelevantAppDataStore) _activity.getApplication()).AddRemoveContactInApplet(isChecked, appID, variable._name, contact);

            }

        });

        return vi;

    }
}
