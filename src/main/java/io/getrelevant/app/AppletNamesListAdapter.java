/*
 * Feeds a list view one row per applet, in the insertion order of the LinkedHashMap it is given,
 * showing each applet's name, description and active state. Tapping a row opens AppletPage with
 * the applet's id passed as a string extra. For applets of type THINGS the toggle writes its new
 * checked state back through the application's RelevantAppDataStore; for other types the toggle is
 * shown but disabled.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.getrelevant.android.R;

import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.AppletType;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppletNamesListAdapter extends BaseAdapter
{

    private Activity _activity;
    /**
     * Holds the caller's map by reference, so the count and rows reflect whatever the map holds
     * each time the list asks.
     */
    private LinkedHashMap<Integer, Applet> _appletList;

    private LayoutInflater inflater = null;

    public AppletNamesListAdapter(Activity a, LinkedHashMap<Integer, Applet > appletList)
    {
        _activity     = a;
        _appletList   = appletList;
        inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return _appletList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the Applet; getView finds the applet by walking
        // the map.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View vi = convertView;

        // Inflates a fresh row only when the list has no recycled view to reuse.
        if(convertView == null)
            vi = inflater.inflate(R.layout.applet_name_list_row, null);



        Integer i = 0;
        Integer appletID = null;

        // Maps the list position to a key by counting entries in iteration order, e.g. position 2
        // picks the third key inserted; the walk visits the whole map every time.
        for( Map.Entry<Integer,Applet> entry : _appletList.entrySet() ){
            if ( i == position ) {
                appletID = entry.getKey();
            }
            i++;
        }

        final Applet applet;
        applet = _appletList.get(appletID);

        TextView title             = (TextView) vi.findViewById(R.id.title);
        TextView description       = (TextView) vi.findViewById(R.id.description);
        final ToggleButton appStatusSwitch      = (ToggleButton) vi.findViewById(R.id.toggle1);
        ImageButton button         = (ImageButton) vi.findViewById(R.id.appSettings);



        title.setText(applet._name);
        description.setText(applet._description);

        appStatusSwitch.setChecked(applet._active);

        // The id is stored on the view as a tag, and each click handler reads it back from the
        // view that was clicked.
        vi.setTag(R.id.TAG_APP_ID, applet._id);
        vi.setOnClickListener(new View.OnClickListener()  {

            @Override
            public void onClick(View v) {
                int appID = (int) v.getTag(R.id.TAG_APP_ID);
                Intent i = new Intent(_activity, AppletPage.class);
                i.putExtra("selectedAppletId", Integer.toString(appID));
                _activity.startActivity(i);
            }
        });


        // Only THINGS applets can be switched on or off from this list.
        if ( applet._type != AppletType.THINGS)
        {
            appStatusSwitch.setEnabled(false);
        } else {
            appStatusSwitch.setEnabled(true);

            appStatusSwitch.setTag(R.id.TAG_APP_ID, applet._id);
            appStatusSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int appID = (int) v.getTag(R.id.TAG_APP_ID);
                    Boolean isChecked = appStatusSwitch.isChecked();

                    RelevantAppDataStore dStore = ((RelevantAppDataStore) _activity.getApplication());
                    dStore.setActiveStatus(isChecked,appID);
                }
            });
        }
        return vi;
    }
}
