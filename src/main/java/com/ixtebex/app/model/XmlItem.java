package com.ixtebex.app.model;

/**
 * One node of the category tree: its id, its display name and the id of its parent. Top-level
 * groups have one of the fixed parent ids "37" to "40". All values are strings.
 */
public class XmlItem {
    String id, name, parent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
