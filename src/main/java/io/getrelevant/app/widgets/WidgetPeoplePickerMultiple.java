/*
 * People picker widget holding a list of custom contacts and a list of chosen contacts, plus a
 * flag for whether it shows in the shortlist. Chosen contacts are matched by their _uri field for
 * removal and color updates.
 */
package io.getrelevant.app.widgets;

import android.net.Uri;

import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.WidgetType;

import java.util.ArrayList;
import java.util.List;

public class WidgetPeoplePickerMultiple extends Widget {
    private List<Contact> _customValues;
    private List<Contact> _value;
    private boolean showInShortList;

    public WidgetPeoplePickerMultiple(List<Contact> customValues, List<Contact> value)
    {
        super(WidgetType.people_picker);
        set_customValues(customValues);
        set_value(value);
        // This constructor always sets the shortlist flag to true; the three-argument one sets it
        // explicitly.
        set_showInShortList(true);
    }

    public WidgetPeoplePickerMultiple(List<Contact> customValues, List<Contact> value, boolean showInShortlist)
    {
        super(WidgetType.people_picker);
        set_customValues(customValues);
        set_value(value);
        set_showInShortList(showInShortlist);
    }

    public List<Contact> get_customValues() {
        return _customValues;
    }

    public void set_customValues(List<Contact> _customValues) {
        this._customValues = _customValues;
    }

    public boolean get_showInShortList(){
        return showInShortList;
    }

    public void set_showInShortList(boolean val){
        showInShortList= val;
    }

    public List<Contact> get_value() {
        return _value;
    }

    public Contact get_contactAtPosition(int position)
    {
        return _value.get(position);
    }

    public void set_value(List<Contact> _value) {
        this._value = _value;
    }

    public void removeContact(int position)
    {
        _value.remove(position);
    }

    /**
     * Removes only the first contact whose _uri equals the given one and returns its former index,
     * or -1 when none matches. For example, with URIs a, b, b, removing b returns 1 and leaves a,
     * b.
     */
    public int removeContact(Contact contact) {
        for (int i = 0; i < _value.size(); i++)
        {
            // Calls equals on the stored contact's _uri, so a stored contact with a null _uri
            // throws here.
            if (_value.get(i)._uri.equals(contact._uri))
            {
                removeContact(i);
                return i;
            }
        }

        return -1;
    }

    public void addContact(Contact contact)
    {
        // Creates the list lazily; the removal and color update methods do not, and throw on a
        // null list.
        if(_value == null){
            _value =  new ArrayList<Contact>();
        }
        _value.add(contact);
    }

    /**
     * Unlike removeContact, this keeps scanning and recolors every contact whose _uri matches.
     */
    public void updateContactColor(Uri uri, String newColor) {
        for (int i = 0; i < _value.size(); i++)
        {
            if (_value.get(i)._uri.equals(uri))
            {
                _value.get(i)._color = newColor;
            }
        }

    }
}
