/*
 * Runtime-retained method annotation whose tag names the event a method receives, as
 * SynchronizedDataService.addToList does.
 */
package com.calvaren.managerproject.framwork.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    String tag();
}
