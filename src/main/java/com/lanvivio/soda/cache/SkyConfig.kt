package com.lanvivio.soda.cache

class SkyConfig {
    companion object instance {
        var angle: Int = 0

        var shift: Int = 0

        var tilt: Float = 0.0f
        var fixedTilt: Float = 0.0f

        // A negative angle is shifted by one full turn
        fun setNormalizedAngle(angleIn: Int) {
            angle = when {
                angleIn < 0 -> angleIn + 360

                else -> angleIn
            }
        }

        /**
         * The negated angle goes through normalization, so 90 becomes 270 and -90 becomes 90.
         */
        fun mirrorAngle(angleIn: Int) {

            setNormalizedAngle(-1 * angleIn)
        }

        /**
         * Copies angle into shift and tilt into fixedTilt; the other two values stay as they were.
         */
        fun syncValues() {
            shift = angle
            fixedTilt = tilt
        }
    }
}
