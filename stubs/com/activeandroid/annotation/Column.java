// Replacement for ActiveAndroid (com.activeandroid), which no registry serves: marks a Model field
// as a table column. A Model-typed field is stored as the referenced row id. onDelete is not acted
// on: a referenced row that is gone reads back as null (Model.loadFromCursor), which is what the
// one action used, SET_DEFAULT, comes to.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ForeignKeyAction {
        NO_ACTION, SET_DEFAULT
    }

    String name();

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
