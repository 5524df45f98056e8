/*
 * Groups the small settings types a camera screen cycles through, each with helpers that return
 * the next or toggled value. StartPosition steps through delays of 0, 3, 7 and 10. BackMode finds
 * the next camera id by asking Camera for its facing. FilterParams pairs an enabled state with an
 * on/off level that reads as neither while disabled. The other enums are two-state toggles, except
 * Alignment, which only lists values.
 */
package com.lanvivio.soda.settings;

import android.hardware.Camera;

public class CameraOptions {

    /**
     * Each constant carries its own number as delay, so SEVEN.getDelay() is 7, and next cycles
     * ZERO, THREE, SEVEN, TEN and back to ZERO.
     */
    public enum StartPosition {
        ZERO(0),
        THREE(3),
        SEVEN(7),
        TEN(10);

        private final int delay;
        public int getDelay() {
            return delay;
        }
        StartPosition(int delay) {
            this.delay = delay;
        }

        public StartPosition next() {
            switch (this) {
                case ZERO :
                    return THREE;
                case THREE:
                    return SEVEN;
                case SEVEN:
                    return TEN;
                case TEN:
                    return ZERO;
                default:
                    // Reached only if a constant is added without a case here.
                    throw new IllegalStateException("Anything else is not acceptable.");
            }
        }

        public boolean isZero() {
            return this.equals(ZERO);
        }
    }

    public enum OverlayMode {
        OFF,
        ON;

        public OverlayMode toggle() {
            return this.equals(OFF) ? ON : OFF;
        }

        public boolean isOn() {
            return this.equals(ON);
        }
    }

    public enum OnOffState {
        OFF,
        ON;

        public OnOffState toggle() {
            return this.equals(OFF) ? ON : OFF;
        }

        public boolean isOn() {
            return this.equals(ON);
        }
    }

    public enum EditMode {
        OPEN,
        CLOSE;

        public EditMode toggle() {
            return this.equals(CLOSE) ? OPEN : CLOSE;
        }

        public boolean isOpen() {
            return this.equals(OPEN);
        }

        public boolean isClosed() {
            return this.equals(CLOSE);
        }
    }

    public enum BackMode {
        FRONT(1),
        BACK(0);

        /**
         * Not final, because nextCamera overwrites it on the shared enum constant, so the new id
         * is seen by every holder of that constant.
         */
        private int cameraId;

        BackMode(int cameraId) {
            this.cameraId = cameraId;
        }

        public int getCameraId() {
            return this.cameraId;
        }

        /**
         * With two cameras, BACK (id 0) gives nextId (0 + 1) % 2 = 1, and if camera 1 faces front,
         * FRONT.cameraId becomes 1 and FRONT is returned. A facing other than front or back leaves
         * BACK, and zero cameras makes the modulo throw ArithmeticException.
         */
        public BackMode nextCamera() {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int nextId = (this.cameraId + 1) % Camera.getNumberOfCameras();

            Camera.getCameraInfo(nextId, info);
            BackMode mode = BACK;
            switch (info.facing) {
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    mode = BACK;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    mode = FRONT;
                    break;
            }

            mode.cameraId = nextId;
            return mode;
        }
    }

    public enum Alignment {
        CENTER,
        NON_CENTER
    }

    public enum CloseMode {
        OPEN,
        CLOSE;

        public CloseMode toggle() {
            return this.equals(CLOSE) ? OPEN : CLOSE;
        }

        public boolean isOpen() {
            return this.equals(OPEN);
        }
    }

    /**
     * Mutable settings object: enable, disable and toggleMode change it in place and return it for
     * chaining.
     */
    public static class FilterParams {
        public static FilterParams createDefault() {
            return new FilterParams(EnabledState.ENABLED, Level.ON);
        }

        private enum Level {
            ON, OFF
        }

        private enum EnabledState {
            DISABLED, ENABLED
        }

        private EnabledState enabledState;
        private Level mode;

        private FilterParams(EnabledState enabledState, Level mode) {
            this.enabledState = enabledState;
            this.mode = mode;
        }

        public FilterParams enable() {
            enabledState = EnabledState.ENABLED;
            return this;
        }

        public FilterParams disable() {
            enabledState = EnabledState.DISABLED;
            return this;
        }

        /**
         * While disabled the level is kept unchanged; otherwise ON becomes OFF and OFF becomes ON.
         */
        public FilterParams toggleMode() {
            mode = isDisabled() ? mode : isOn() ? Level.OFF : Level.ON;
            return this;
        }

        /**
         * isOn and isOff are both false while disabled, and the stored level is unchanged after
         * enable.
         */
        public boolean isOn() {
            return !isDisabled() && mode.equals(Level.ON);
        }

        public boolean isOff() {
            return !isDisabled() && mode.equals(Level.OFF);
        }

        public boolean isEnabled() {
            return enabledState.equals(EnabledState.ENABLED);
        }

        public boolean isDisabled() {
            return enabledState.equals(EnabledState.DISABLED);
        }
    }

    public enum AspectRatio {
        RATIO_FULL,
        RATIO_3_4,
        RATIO_1_1;

        /**
         * Cycles RATIO_FULL, RATIO_3_4, RATIO_1_1 and back to RATIO_FULL.
         */
        public AspectRatio next() {
            switch (this) {
                case RATIO_1_1:
                    return RATIO_FULL;
                case RATIO_3_4:
                    return RATIO_1_1;
                case RATIO_FULL:
                    return RATIO_3_4;
                default:
                    throw new IllegalStateException("Anything else is not acceptable.");
            }
        }

        public boolean isSquare() {
            return this.equals(RATIO_1_1);
        }

        public boolean isFull() {
            return this.equals(RATIO_FULL);
        }
    }

}
