package com.qualcomm.toq.smartwatch.api.v1.deckofcards.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Container class for static methods used to implement a number of {@link Object} API methods
 * that perform value comparison on Bundle objects.
 */

public final class BundleUtil
{
    private BundleUtil()
    {
        // Must not be instantiated
    }

    /**
     * Compares two {@link Bundle} objects and returns whether or not they are equal. Two Bundle
     * objects are equal to each other if
     * they have the same key set and the values for each key are equal.
     *
     * @param bundle1 A Bundle object
     * @param bundle2 Another Bundle object
     *
     * @return True if the two bundled are equal to each other in value and key set, false if they
     *         are not.
     */
    public static boolean equals(Bundle bundle1, Bundle bundle2)
    {
        boolean isEqual = false;
        Set<String> keySet1 = bundle1.keySet();
        Set<String> keySet2 = bundle2.keySet();

        // A null key would make the sorted hashCode fail, so both equals and hashCode reject it
        // for the same input.
        if ( keySet1.contains(null) || keySet2.contains(null) )
        {
            throw new IllegalArgumentException("Null key not supported");
        }
        else if ( keySet1.equals(keySet2) )
        {
            isEqual = true;
            for ( String key : keySet1 )
            {
                Object value1 = bundle1.get(key);
                Object value2 = bundle2.get(key);
                if ( value1 != null && value2 != null )
                {
                    if ( ( value1 instanceof Object[]) && ( value2 instanceof Object[]) )
                    {
                        // Object arrays are compared element by element with equals. Arrays nested
                        // inside them are still compared by reference.
                        isEqual = Arrays.asList((Object[]) value1).equals(Arrays.asList((Object[])value2));
                    }
                    else if ( ( value1 instanceof Bundle ) && ( value2 instanceof Bundle ) )
                    {
                        // Nested bundles recurse, because Bundle itself has no value-based equals.
                        isEqual = BundleUtil.equals((Bundle) value1, (Bundle)value2);
                    }
                    else
                    {
                        // Wrapping each value in a one-element array lets deepEquals compare
                        // primitive arrays such as int[] by content, and other values with equals.
                        isEqual = Arrays.deepEquals(new Object[] { value1 }, new Object[] { value2 });
                    }
                }
                else if ( ( value1 != null || value2 != null ) )
                {
                    isEqual = false;
                }
                if ( isEqual == false )
                {
                    break;
                }
            }
        }
        else
        {
            isEqual = false;
        }

        return(isEqual);
    }

    /**
     * Computes a hash code for a {@link Bundle} object based on its keys and values.
     *
     * @param bundle A Bundle object
     *
     * @return The computed hash code for the given bundle
     */
    public static int hashCode(Bundle bundle)
    {
        int result = 5;
        Set<String> keySet = bundle.keySet();

        if ( keySet.contains(null) )
        {
            throw new IllegalArgumentException("Null key not supported");
        }
        else
        {
            List<String> sortedKeyList = new ArrayList<String>(keySet);
            // The 37 * result steps depend on order, so keys are sorted to make equal bundles hash
            // alike whatever their key iteration order.
            Collections.sort(sortedKeyList);
            for ( String key : sortedKeyList )
            {
                Object value = bundle.get(key);
                // A null value adds nothing to the hash. An empty bundle hashes to 5.
                if ( value != null )
                {
                    if ( value instanceof Object[] )
                    {
                        result = 37 * result + Arrays.asList((Object[])value).hashCode();
                    }
                    else if ( value instanceof Bundle )
                    {
                        result = 37 * result + BundleUtil.hashCode((Bundle)value);
                    }
                    else
                    {
                        // This matches the deepEquals branch, so primitive arrays hash by content.
                        result = 37 * result + Arrays.deepHashCode(new Object[] { value });
                    }
                }
            }
        }
        return(result);
    }

    /**
     * Returns a {@link String} representation for a {@link Bundle} object.
     *
     * @param bundle A Bundle object
     *
     * @return A string representing this Bundle object
     */
    public static String toString(Bundle bundle)
    {
        StringBuilder buffy = new StringBuilder("[");
        Set<String> keySet = bundle.keySet();
        // Entries appear in key set iteration order, not sorted, so equal bundles may print
        // differently.
        Iterator<String> iter = keySet.iterator();
        while ( iter.hasNext() )
        {
            String key = iter.next();
            buffy.append(key).append("=");
            Object value = bundle.get(key);
            if ( value == null )
            {
                buffy.append("null");
            }
            else if ( value instanceof Object[] )
            {
                buffy.append(Arrays.toString((Object[]) value));
            }
            else
            {
                buffy.append(value.toString());
            }
            // A comma goes only between entries, so an empty bundle prints as [].
            if ( iter.hasNext() )
            {
                buffy.append(",");
            }
        }
        buffy.append("]");
        return(buffy.toString());
    }
}
