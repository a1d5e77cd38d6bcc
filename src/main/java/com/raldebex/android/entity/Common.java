package com.raldebex.android.entity;

/**
 * An item of a list in the common configuration (focus areas, social identities).
 */
public class Common {
    private String id;
    private String name;

    public Common(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
