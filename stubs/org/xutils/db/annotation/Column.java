// Stand-in for xUtils3 (org.xutils.db.annotation.Column), written from the project's calls: @Column(name, isId, property).
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    /** the id column: PRIMARY KEY of the table, key of saveOrUpdate/findById/deleteById */
    boolean isId() default false;

    /** appended to the column definition, e.g. "NOT NULL UNIQUE" */
    String property() default "";
}
