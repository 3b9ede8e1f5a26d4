/*
 * Presents each user-editable variable of one applet as a row in a list, choosing a layout and
 * input control from the variable's widget type. getCount and getView walk the applet's variable
 * map in the same way, skipping custom widgets and any type outside an optional filter, so that
 * row positions match. Each row's controls hold the applet id and variable in view tags, and their
 * listeners save edits straight to the application object, cast to RelevantAppDataStore. The
 * people and location pickers store the tapped variable in a static field before starting another
 * activity, and addContact, addLocation and removeContact later read that field.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.getrelevant.android.R;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.gms.maps.model.LatLng;

import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.Constants;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.UserLocation;
import io.getrelevant.app.types.Variable;
import io.getrelevant.app.types.WidgetType;
import io.getrelevant.app.widgets.WidgetColorPickerSingle;
import io.getrelevant.app.widgets.WidgetLocationPickerMultiple;
import io.getrelevant.app.widgets.WidgetPeoplePickerMultiple;
import io.getrelevant.app.widgets.WidgetSpinnerSingle;
import io.getrelevant.app.widgets.WidgetSwitch;
import io.getrelevant.app.widgets.WidgetText;
import io.getrelevant.ui.contactslist.ui.ContactsListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class AppletVariablesAdapter extends BaseAdapter {

    private static String TAG = AppletVariablesAdapter.class.getSimpleName();
    private Activity _activity;
    private Applet _applet;
    private LayoutInflater inflater = null;
    /**
     * Static, so one value is shared by every instance of this adapter. Only the people and
     * location picker click handlers set it, so addContact, addLocation and removeContact need one
     * of those clicks to have happened first, or they dereference null.
     */
    private static Variable currentVariable = null;
    /**
     * Reassigned by each people picker row that has contacts, so it holds the adapter of the most
     * recent such row built.
     */
    private ContactListAdapter contactListAdapter;
    private LocationListAdapter locationListAdapter;
    /**
     * Null means no filter: every non-custom widget type is shown. Otherwise it holds lowercased
     * type names that a variable's type must match exactly.
     */
    private List<String> _widgetTypesToDisplay = null;

    public AppletVariablesAdapter(Activity activity, Applet applet) {
        _activity = activity;
        _applet = applet;
        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The filter is split on commas and lowercased but not trimmed. For example, "onoff,Text"
     * gives ["onoff","text"], but "onoff, text" keeps " text", which never matches a type name.
     */
    public AppletVariablesAdapter(Activity activity, Applet applet, String widgetTypesToDisplay) {
        _activity = activity;
        _applet = applet;
        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _widgetTypesToDisplay = Arrays.asList(widgetTypesToDisplay.toLowerCase().split(","));
    }

	/**
	 * Counts the variables that getView can reach by position: non-custom types that pass the
	 * filter. Both methods must apply the same test, or getView can be asked for a position it
	 * cannot find.
	 */
	@Override
	public int getCount() {
        int size = 0;
		for (Variable currentVar : _applet._variables.values()) {
			if (currentVar._widget.getType() != WidgetType.custom && (_widgetTypesToDisplay == null || _widgetTypesToDisplay.contains(currentVar._widget.getType().toString().toLowerCase()))) {
				size++;
			}
		}
		return size;
	}

	/**
	 * Returns the position itself, not the Variable. Callers that need the variable must repeat
	 * the lookup that getView does.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The contact is stored under this applet's id and the name of the variable whose picker was
	 * last tapped, as recorded in the static currentVariable.
	 */
	public void addContact(String phone_number, String name, Uri contact_uri) {
		Log.w("AppletVariablesAdapter", "addContact: phone_number = " + phone_number + ", name = " + name + ", contact_uri = " + contact_uri);
		Log.w("AppletVariablesAdapter", "addContact: _applet.id = " + _applet._id + ", currentVariable._name = " + currentVariable._name);
		Contact contact = new Contact(name, phone_number, contact_uri);
		((RelevantAppDataStore) this._activity.getApplication()).addPeoplePickerContact(contact, _applet._id, currentVariable._name);
	}

	/**
	 * The location is saved with an empty second field and stored against the variable from the
	 * last picker click, like addContact.
	 */
	public void addLocation(String locationName, LatLng latlng) {
		UserLocation userLocation = new UserLocation(locationName, "", latlng);
		((RelevantAppDataStore) this._activity.getApplication()).addLocationPickerLocation(userLocation, _applet._id, currentVariable._name);
	}

	/**
	 * The false flag passed to AddRemoveContactInApplet marks this as a removal of the rebuilt
	 * Contact from the variable's list.
	 */
	public void removeContact(String phone_number, String name, Uri contact_uri) {
		Log.w("AppletVariablesAdapter", "addContact: phone_number = " + phone_number + ", name = " + name + ", contact_uri = " + contact_uri);
		Log.w("AppletVariablesAdapter", "addContact: _applet.id = " + _applet._id + ", currentVariable._name = " + currentVariable._name);
		Contact contact = new Contact(name, phone_number, contact_uri);
		((RelevantAppDataStore) this._activity.getApplication()).AddRemoveContactInApplet(false, _applet._id, currentVariable._name, contact);
	}

	/**
	 * vi starts as convertView, but each listed widget type replaces it with a new inflation. A
	 * type not covered by the chain returns convertView unchanged.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        Variable variable = null;

        // find the variable at this position among the displayed (non-custom, filtered) ones
        int variableIdx = -1;
        // The index only advances on displayed variables and starts at -1, so a skipped variable
        // can never satisfy the equality check. For example, with [custom, text, onoff] and
        // position 1, the text variable gets index 0 and the onoff variable gets index 1. The same
        // order only holds while the map's iteration order stays stable between calls.
        for (Variable currentVar : _applet._variables.values()) {
        	if (currentVar._widget.getType() != WidgetType.custom && (_widgetTypesToDisplay == null || _widgetTypesToDisplay.contains(currentVar._widget.getType().toString().toLowerCase()))) {
        		variableIdx++;
        	}
			if (variableIdx == position) {
				variable = currentVar;
				break;
			}
		}

		WidgetType widgetType = variable._widget.getType();
		if (widgetType == WidgetType.onoff) {
			vi = inflater.inflate(R.layout.widget_switch, null);
			addWidgetSwitch(vi, _applet._id, variable);
		} else if (widgetType == WidgetType.button) {
			vi = inflater.inflate(R.layout.widget_button, null);
			addWidgetButton(vi, _applet._id, variable);
		} else if (widgetType == WidgetType.spinner) {
			vi = inflater.inflate(R.layout.widget_single_choice_picker, null);
			addWidgetSingleOptionPicker(vi, _applet._id, variable);
		} else if (widgetType == WidgetType.color_picker) {
			vi = inflater.inflate(R.layout.widget_color_picker, null);
			addWidgetColorPicker(vi, _applet._id, variable);
		} else if (widgetType == WidgetType.people_picker) {
			vi = inflater.inflate(R.layout.widget_people_picker, null);
			addWidgetPeoplePicker(vi, _applet._id, variable);
		} else if (widgetType == WidgetType.location_picker) {
			vi = inflater.inflate(R.layout.widget_location_picker, null);
			addWidgetLocationPicker(vi, _applet._id, variable);
		} else if (widgetType == WidgetType.text) {
			vi = inflater.inflate(R.layout.widget_text, null);
			addWidgetText(vi, _applet._id, variable);
        } else if (widgetType == WidgetType.spinnermulti) {
            vi = inflater.inflate(R.layout.widget_single_choice_picker, null);
            addWidgetMultiOptionPicker(vi, _applet._id, variable);
        }
		return vi;
	}

	/**
	 * ToggleButton flips its checked state before dispatching onClick, so isChecked inside the
	 * listener is already the new state that gets saved.
	 */
	private void addWidgetSwitch(View vi, Integer appID, Variable variable) {
		TextView variable_title   = (TextView) vi.findViewById(R.id.variable_title);
		final ToggleButton appStatusSwitch = (ToggleButton) vi.findViewById(R.id.switch1);

		variable_title.setText(variable._label);

		appStatusSwitch.setChecked(((WidgetSwitch) variable._widget).get_value());
		appStatusSwitch.setTag(R.id.TAG_APP_ID, appID);
		appStatusSwitch.setTag(R.id.TAG_VARIABLE_ID, variable);
		appStatusSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Variable variable = (Variable) v.getTag(R.id.TAG_VARIABLE_ID);
				Integer appID = (Integer) v.getTag(R.id.TAG_APP_ID);
				Boolean isChecked = appStatusSwitch.isChecked();

				((RelevantAppDataStore) _activity.getApplication()).setSwitchActiveStatus(isChecked, appID, variable._name);
			}
		});
	}

	/**
	 * Buttons hold no value; each click only asks the data store to create an action for this
	 * applet and variable.
	 */
	private void addWidgetButton(View vi, Integer appID, Variable variable) {
		TextView variable_title   = (TextView) vi.findViewById(R.id.variable_title);
		final Button appButton = (Button) vi.findViewById(R.id.button1);

		variable_title.setText(variable._label);

		appButton.setTag(R.id.TAG_APP_ID, appID);
		appButton.setTag(R.id.TAG_VARIABLE_ID, variable);
		appButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Variable variable = (Variable) v.getTag(R.id.TAG_VARIABLE_ID);
				Integer appID = (Integer) v.getTag(R.id.TAG_APP_ID);
				((RelevantAppDataStore) _activity.getApplication()).createButtonAction(appID, variable._name);
			}
		});
	}

	private void addWidgetSpinner(View vi, Integer appID, Variable variable) {
		TextView variable_title   = (TextView) vi.findViewById(R.id.variable_title);
		final Spinner spinner1 = (Spinner) vi.findViewById(R.id.spinner1);
		ArrayList<String> spinnerValues = new ArrayList<>();

        variable_title.setText(variable._label);

        for (Object s : ((WidgetSpinnerSingle) variable._widget).get_customValues()) {
            spinnerValues.add((String) s);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_spinner_item, spinnerValues);
		spinner1.setAdapter(spinnerAdapter);

		int spinnerPosition = spinnerAdapter.getPosition((String) ((WidgetSpinnerSingle) variable._widget).get_value());
		spinner1.setSelection(spinnerPosition);
		spinner1.setTag(R.id.TAG_APP_ID, appID);
		spinner1.setTag(R.id.TAG_VARIABLE_ID, variable);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				Variable variable = (Variable) parentView.getTag(R.id.TAG_VARIABLE_ID);
				Integer appID = (Integer) parentView.getTag(R.id.TAG_APP_ID);
				String selectedValue = (String) parentView.getItemAtPosition(position);

				((RelevantAppDataStore) _activity.getApplication()).setSpinnerValue(selectedValue, appID, variable._name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

    /**
     * Shows the current value as the button text and opens a single-choice dialog on tap. The
     * option list is copied into listValues once, at bind time. The preselected index defaults to
     * 0 when the stored value matches no option. If the stored value appears twice, the later
     * index wins. The stored value must be non-null, since equals is called on it.
     */
    private void addWidgetSingleOptionPicker(View vi, Integer appID, Variable variable) {
        TextView variable_title   = (TextView) vi.findViewById(R.id.variable_title);
        final Button selectOptionBtn = (Button) vi.findViewById(R.id.select_option);

        variable_title.setText(variable._label);
        final String[] listValues = new String[((WidgetSpinnerSingle) variable._widget).get_customValues().size()];

        String currentValue = (String) ((WidgetSpinnerSingle) variable._widget).get_value();
        selectOptionBtn.setText(currentValue);
        int selectedItem = 0;

        for (int i=0; i < listValues.length; i++) {
            listValues[i] = (String) ((WidgetSpinnerSingle) variable._widget).get_customValues().get(i);
            if (currentValue.equals(listValues[i])) {
                selectedItem = i;
            }
        }

        selectOptionBtn.setTag(R.id.TAG_APP_ID, appID);
        selectOptionBtn.setTag(R.id.TAG_VARIABLE_ID, variable);
        // The selected index lives in a tag rather than a local variable, so that a pick updates
        // it and the next dialog opens on that pick.
        selectOptionBtn.setTag(R.id.TAG_SELECTED_INDEX, selectedItem);
        selectOptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Variable variable = (Variable) view.getTag(R.id.TAG_VARIABLE_ID);
                final Integer appID = (Integer) view.getTag(R.id.TAG_APP_ID);
                int selectedItem = (int) view.getTag(R.id.TAG_SELECTED_INDEX);
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setTitle("Select an option");

                builder.setSingleChoiceItems(listValues, selectedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectOptionBtn.setText(listValues[which]);
                        selectOptionBtn.setTag(R.id.TAG_SELECTED_INDEX, which);
                        ((RelevantAppDataStore) _activity.getApplication()).setSpinnerValue(listValues[which], appID, variable._name);
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    /**
     * Stores several picks as one comma-joined string and rebuilds the checkbox state from it. For
     * example, options [Mon,Tue,Wed] with stored "Mon,Wed" give checked [true,false,true]. An
     * empty stored value splits into [""], so no option is checked unless an option is itself
     * empty. Option text must not contain commas, or it will not round-trip.
     */
    private void addWidgetMultiOptionPicker(View vi, Integer appID, Variable variable) {
        TextView variable_title   = (TextView) vi.findViewById(R.id.variable_title);
        final Button selectOptionBtn = (Button) vi.findViewById(R.id.select_option);

        variable_title.setText(variable._label);
        final String[] listValues = new String[((WidgetSpinnerSingle) variable._widget).get_customValues().size()];
        // Captured by the dialog listener and updated in place, so toggles survive closing and
        // reopening the dialog for this row view.
        final boolean[] checkedItems = new boolean[((WidgetSpinnerSingle) variable._widget).get_customValues().size()];

        String currentValueStr = (String) ((WidgetSpinnerSingle) variable._widget).get_value();
        selectOptionBtn.setText(currentValueStr.length() > 0 ? currentValueStr : "Click to Select");
        List<String> currentValueList = Arrays.asList(currentValueStr.split(","));

        for (int i = 0; i < listValues.length; i++) {
            listValues[i] = (String) ((WidgetSpinnerSingle) variable._widget).get_customValues().get(i);
            checkedItems[i] = currentValueList.contains(listValues[i]);
        }

        selectOptionBtn.setTag(R.id.TAG_APP_ID, appID);
        selectOptionBtn.setTag(R.id.TAG_VARIABLE_ID, variable);
        selectOptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Variable variable = (Variable) view.getTag(R.id.TAG_VARIABLE_ID);
                final Integer appID = (Integer) view.getTag(R.id.TAG_APP_ID);

                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setTitle(variable._label);

                builder.setMultiChoiceItems(listValues, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checkedItems[which] = isChecked;

                        // The string is rebuilt in option order, not tap order. Checking Wed and
                        // then Mon saves "Mon,Wed".
                        String currentValueStr = "";

                        for (int i = 0; i < checkedItems.length; i++) {
                            if (checkedItems[i]) {
                                currentValueStr = currentValueStr + (currentValueStr.length() == 0 ? "" : ",");
                                currentValueStr += listValues[i];
                            }
                        }
                        selectOptionBtn.setText(currentValueStr.length() > 0 ? currentValueStr : "Click to Select");
                        ((RelevantAppDataStore) _activity.getApplication()).setSpinnerValue(currentValueStr, appID, variable._name);

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    /**
     * The stored value is an int color. PorterDuff SRC mode replaces the drawable's pixels with
     * that color, so the round button shows it.
     */
    private void addWidgetColorPicker(final View vi, final Integer appID, final Variable variable) {
        TextView variable_title   = (TextView) vi.findViewById(R.id.variable_title);
        final Button colorPickerBtn = (Button) vi.findViewById(R.id.button1);

        variable_title.setText(variable._label);

        Drawable tempImage = _activity.getResources().getDrawable(R.drawable.btn_round);
        tempImage.setColorFilter(((Integer) ((WidgetColorPickerSingle) variable._widget).get_value()).intValue(), PorterDuff.Mode.SRC);
        colorPickerBtn.setBackground(tempImage);

        colorPickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the value read from the variable's widget, not on the color
                // chosen in an earlier onOk.
                final AmbilWarnaDialog dialog = new AmbilWarnaDialog(_activity, ((Integer) ((WidgetColorPickerSingle) variable._widget).get_value()).intValue(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        ((RelevantAppDataStore) _activity.getApplication()).setColorPickerValue(color, appID, variable._name);
                        Drawable tempImage = _activity.getResources().getDrawable(R.drawable.btn_round);
                        tempImage.setColorFilter(color, PorterDuff.Mode.SRC);
                        colorPickerBtn.setBackground(tempImage);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
                dialog.show();
            }
        });
    }


	/**
	 * The applet id is sent as a string extra, and currentVariable is set before the activity
	 * starts, so the later addContact call knows which variable to fill.
	 */
	private void addWidgetPeoplePicker(View vi, Integer appID, Variable variable) {
		TextView variable_title   = (TextView) vi.findViewById(R.id.title);
		ImageButton choostContactBtn = (ImageButton) vi.findViewById(R.id.chooseContact);

		variable_title.setText(variable._label);

		choostContactBtn.setTag(R.id.TAG_APP_ID, appID);
		choostContactBtn.setTag(R.id.TAG_VARIABLE_ID, variable);
		choostContactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.w("AppletVariablesAdapter", "addWidgetPeoplePicker: got click event");
                Variable variable = (Variable) v.getTag(R.id.TAG_VARIABLE_ID);
                Integer appID = (Integer) v.getTag(R.id.TAG_APP_ID);
				currentVariable = variable;
				Intent i = new Intent(_activity, ContactsListActivity.class);
				i.putExtra("selectedAppletId", Integer.toString(appID));
				i.putExtra("variable", variable._name);
				_activity.startActivityForResult(i, Constants.ACTIVITY_SELECT_CONTACT_NUMBER);
			}
		});

		HorizontalListView listview = (HorizontalListView) vi.findViewById(R.id.listview);

		// The horizontal list is built only when the variable already has contacts; otherwise it
		// is hidden so the row shows just the title and button.
		if (((WidgetPeoplePickerMultiple)variable._widget).get_value() != null && ((WidgetPeoplePickerMultiple)variable._widget).get_value().size() !=0 ){
			contactListAdapter = new ContactListAdapter(_activity,variable,appID);
			listview.setAdapter(contactListAdapter);
		} else {
			listview.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors the people picker, but opens the location picker activity with its own request code
	 * and fills locationListAdapter instead.
	 */
	private void addWidgetLocationPicker(View vi, Integer appID, Variable variable) {
		TextView variable_title   = (TextView) vi.findViewById(R.id.title);
		ImageButton choostLocationBtn = (ImageButton) vi.findViewById(R.id.chooseLocation);

		variable_title.setText(variable._label);

		choostLocationBtn.setTag(R.id.TAG_APP_ID, appID);
		choostLocationBtn.setTag(R.id.TAG_VARIABLE_ID, variable);
		choostLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.w("AppletVariablesAdapter", "addWidgetLocationPicker: got click event");
                Variable variable = (Variable) v.getTag(R.id.TAG_VARIABLE_ID);
                Integer appID = (Integer) v.getTag(R.id.TAG_APP_ID);
				currentVariable = variable;
				Intent i = new Intent(_activity, LocationPickerActivity.class);
				i.putExtra("selectedAppletId", Integer.toString(appID));
				i.putExtra("variable", variable._name);
				_activity.startActivityForResult(i, Constants.ACTIVITY_SELECT_LOCATION);
			}
		});

		HorizontalListView listview = (HorizontalListView) vi.findViewById(R.id.listview);

		// As with contacts, an empty or null location list hides the horizontal list.
		if (((WidgetLocationPickerMultiple)variable._widget).get_value() != null && ((WidgetLocationPickerMultiple)variable._widget).get_value().size() != 0 ){
			locationListAdapter = new LocationListAdapter(_activity, variable, appID);
			listview.setAdapter(locationListAdapter);
		} else {
			listview.setVisibility(View.GONE);
		}
	}

	/**
	 * setText runs before the watcher is attached, so filling in the stored value does not trigger
	 * a save.
	 */
	private void addWidgetText(View vi, Integer appID, Variable variable) {
		TextView variable_title   = (TextView) vi.findViewById(R.id.variable_title);
		final EditText variable_text = (EditText) vi.findViewById(R.id.variable_text);

		variable_title.setText(variable._label);
		variable_text.setText(((WidgetText) variable._widget).get_value());

		variable_text.setTag(R.id.TAG_APP_ID, appID);
		variable_text.setTag(R.id.TAG_VARIABLE_ID, variable);
		variable_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			// Saves the full current text on every change, so each keystroke writes the whole
			// string to the data store.
			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				Variable variable = (Variable) variable_text.getTag(R.id.TAG_VARIABLE_ID);
				Integer appID = (Integer) variable_text.getTag(R.id.TAG_APP_ID);
				String widgetText = variable_text.getText().toString();
				((RelevantAppDataStore) _activity.getApplication()).setWidgetTextValue(widgetText, appID, variable._name);
			}
		});
	}


}
