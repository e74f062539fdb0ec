// Replacement for ActiveAndroid (com.activeandroid), which no registry serves: marks a Model field
// as a table column. A Model-typed field is stored as the referenced row id, and onDelete becomes
// the ON DELETE clause of its REFERENCES constraint.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ForeignKeyAction {
        NO_ACTION("NO ACTION"), SET_DEFAULT("SET DEFAULT");

        private final String mSql;

        ForeignKeyAction(String sql) {
            mSql = sql;
        }

        public String toSql() {
            return mSql;
        }
    }

    String name();

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
