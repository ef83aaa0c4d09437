/*
 * Stand-in for the maker's com.toro library, which no registry serves: only what this project
 * calls. The parsing is handed on to com.github.chhorz:javadoc-parser.
 */
package com.toro.doc;

import com.github.chhorz.javadoc.JavaDocParserBuilder;

public final class JavaDocParser {

    private JavaDocParser() {
    }

    /**
     * Parses a method's Javadoc. The description is the text before the first block tag.
     */
    public static Documentation parseMethodJavaDoc(String javadoc) {
        return new Documentation(JavaDocParserBuilder.withStandardJavadocTags().build()
                .parse(javadoc).getDescription());
    }
}
