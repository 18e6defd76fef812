/*
 * Contract for a list item that expands to show nested child items at a given level.
 */
package com.calvaren.managerproject.framwork.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    int getLevel();

    List<T> getSubItems();
}
