package com.calvaren.managerproject.framwork.eventbus;

import java.lang.reflect.Method;

/**
 * One subscription: a registered object and one of its @Event methods.
 */
public class EventInfor {
    public final Object target;
    public final Method method;

    public EventInfor(Object target, Method method) {
        this.target = target;
        this.method = method;
    }
}
