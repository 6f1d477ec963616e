// Stand-in for xUtils3 (org.xutils.view.annotation.Event), written from the project's calls:
// @Event(id), @Event({ids}), @Event(value = ..., type = SomeListener.class) on methods.
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    /** ids of the views to listen to */
    int[] value();

    /** the listener interface; it is set with the view's "set" + simple name method, e.g. setOnClickListener */
    Class<?> type() default View.OnClickListener.class;
}
