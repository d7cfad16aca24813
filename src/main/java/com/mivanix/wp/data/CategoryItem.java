/*
 * Holds one category's id, name and parent id as read from the API or the categories table. The
 * fields are package-visible so DatabaseHelper reads them directly.
 */
package com.mivanix.wp.data;

public class CategoryItem {
    int id;
    String name;
    int parentId;

    public CategoryItem(int id, String name, int parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** 0 for a top-level category. */
    public int getParentId() {
        return parentId;
    }
}
