// Replacement for ActiveAndroid (com.activeandroid), which no registry serves: start of a
// SELECT * query on one model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
