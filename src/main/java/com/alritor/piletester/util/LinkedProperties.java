package com.alritor.piletester.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * keys() and entrySet() follow insertion order. Only put() and remove(String) keep the order set
 * in step with the table.
 */
public class LinkedProperties extends Properties {
    //save linkedproperties order
    private final LinkedHashSet<Object> keys = new LinkedHashSet<Object>();
    boolean reverse = false;

    public LinkedProperties(boolean keepOrder) {
        // Without keepOrder, the first keys() call returns the keys reversed.
        if(keepOrder == false) this.reverse = true;
    }

    public Enumeration<Object> keys() {
        if (reverse) {
            ArrayList<Object> keyList = new ArrayList<>(this.keys);
            Collections.reverse(keyList);
            LinkedHashSet<Object> reverseHashSet = new LinkedHashSet<>(keyList);
            // Reversal applies once. Later calls return insertion order.
            reverse = false;
            return Collections.enumeration(reverseHashSet);
        } else {
            return Collections.enumeration(this.keys);
        }
    }

    /**
     * In insertion order, for the Java versions whose store() walks entrySet() rather than keys().
     */
    public Set<Map.Entry<Object, Object>> entrySet() {
        Set<Map.Entry<Object, Object>> entries = new LinkedHashSet<>();
        for (Object key : keys) {
            if (containsKey(key)) entries.add(new AbstractMap.SimpleEntry<>(key, get(key)));
        }
        return entries;
    }

    public Object put(Object key, Object value) {
        keys.add(key);
        return super.put(key, value);
    }
    /**
     * Overload, not override. A call with an Object-typed key skips the order set.
     */
    public void remove(String key) {
        keys.remove(key);
        super.remove(key);
    }

}
