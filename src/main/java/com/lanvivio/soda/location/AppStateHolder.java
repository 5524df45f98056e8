package com.lanvivio.soda.location;

import lombok.Getter;
import lombok.Setter;

/**
 * Holds one shared instance for the whole process, created at class load.
 */
public final class AppStateHolder {
    private static final com.a.a.b_2 INSTANCE = new com.a.a.b_2();

    public static com.a.a.b_2 getInstance() {
        return INSTANCE;
    }

    public static class StateFlag {
        @Setter
        @Getter
        private boolean value;
    }
}
