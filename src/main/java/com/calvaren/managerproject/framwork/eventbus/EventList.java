/*
 * List of EventInfor entries that is copy-on-write, so it can be iterated while other threads
 * change it.
 */
package com.calvaren.managerproject.framwork.eventbus;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventList extends CopyOnWriteArrayList<EventInfor> {

}
