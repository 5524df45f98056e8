/*
 * Holds one process-wide Otto event bus that every caller of getInstance shares, plus a small
 * mutable boolean holder.
 */
package com.lanvivio.soda.location;

import com.squareup.otto.Bus;

import lombok.Getter;
import lombok.Setter;

public final class AppStateHolder {
    private static final Bus INSTANCE = new Bus();

    public static Bus getInstance() {
        return INSTANCE;
    }

    public static class StateFlag {
        @Setter
        @Getter
        private boolean value;
    }
}
