// Replacement for ActiveAndroid (com.activeandroid), which no registry serves: start of a DELETE
// on one model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
