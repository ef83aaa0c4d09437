/*
 * Stand-in for the maker's com.toro library, which no registry serves: only what this project
 * calls.
 */
package com.toro.doc;

/**
 * A parsed Javadoc.
 */
public class Documentation {

    private final String description;

    Documentation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
