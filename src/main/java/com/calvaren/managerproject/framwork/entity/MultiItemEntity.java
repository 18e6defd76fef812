/*
 * Contract for list items that report an integer view type.
 */
package com.calvaren.managerproject.framwork.entity;

public interface MultiItemEntity {
    int getItemType();
}
