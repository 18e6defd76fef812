/*
 * Map from tag string to its EventList whose lookups never return null.
 */
package com.calvaren.managerproject.framwork.eventbus;

import java.util.HashMap;

public class EventManager extends HashMap<String,EventList> {
    @Override
    public EventList get(Object key) {
        EventList eventList=super.get(key);
        if (eventList == null) {
            // A miss returns a new empty list without putting it into the map.
            eventList=new EventList();
        }
        return eventList;
    }
}
