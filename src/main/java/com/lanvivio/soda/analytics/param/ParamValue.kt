/*
 * Defines fixed analytics parameter values as singleton objects, each holding an Int or String.
 * The nested abstract classes only group related objects by name, and every object extends
 * ParamValue directly. A caller such as EventRouter.dispatch reads getValue() or value to get a
 * Bundle with the stored item under the key "value", then passes it to EventSink.onEvent.
 */
package com.lanvivio.soda.analytics.param

import android.os.Bundle

/**
 * Analytics parameter value, packed into a Bundle under the key "value".
 */
sealed class ParamValue<out T>(private val raw: T) {

    /**
     * Builds a fresh Bundle on each call from the stored raw value, so callers may change the
     * result without affecting later calls.
     */
    fun getValue(): Bundle = toBundle(raw)

    /**
     * The same Bundle as getValue(), for Kotlin callers that read it as a property.
     */
    val value: Bundle @JvmName("bundle") get() = getValue()

    /**
     * Only Int and String are written. Any other type, or null, gives an empty Bundle. The value
     * defaults to raw, but a caller may pass another value to pack it the same way.
     */
    fun toBundle(value: Any? = raw): Bundle = Bundle().apply {
        when (value) {
            is Int -> putInt("value", value)
            is String -> putString("value", value)
        }
    }


    /**
     * The objects are nested inside this class but do not inherit from it, so the class is never
     * instantiated or used as a type.
     */
    abstract class ModeParam {
        object ModeZeroParam  : ParamValue<Int>(0)
        object ModeOneParam  : ParamValue<Int>(1)
    }


    abstract class SwitchParam {
        object SwitchOnParam : ParamValue<Int>(1)
        object SwitchOffParam : ParamValue<Int>(0)
    }

    abstract class FlagParam {
        object FlagOnParam : ParamValue<Int>(1)
        object FlagOffParam : ParamValue<Int>(0)
    }

    abstract class ToggleParam {
        object ToggleOnParam : ParamValue<Int>(1)
        object ToggleOffParam : ParamValue<Int>(0)
    }

    abstract class AspectParam {
        object SquareAspectParam : ParamValue<String>("1-1")
        object FourThreeAspectParam: ParamValue<String>("4-3")
        object FullAspectParam: ParamValue<String>("Full")
    }
    abstract class LevelParam {
        object LevelOnParam: ParamValue<Int>(1)
        object LevelOffParam: ParamValue<Int>(0)
    }

    abstract class FlashParam{
        object FlashOnParam : ParamValue<Int>(1)
        object FlashOffParam : ParamValue<Int>(0)
    }

        /**
         * Sits directly under ParamValue rather than in a grouping class, so it is referenced as
         * ParamValue.IntOneParam.
         */
        object IntOneParam : ParamValue<Int>(1)


    abstract class MirrorParam {

        object MirrorOnParam : ParamValue<Int>(1)

        object MirrorOffParam : ParamValue<Int>(0)
    }

    /**
     * Timer values are strings, so "OFF" and the seconds share one String parameter rather than an
     * Int.
     */
    abstract class TimerParam {
        object TimerOffParam : ParamValue<String>("OFF")
        object Timer3Param : ParamValue<String>("3")
        object Timer7Param : ParamValue<String>("7")
        object Timer15Param : ParamValue<String>("15")
    }

    /**
     * The First objects are used by dispatch for Sky filters and the Second objects for Tint
     * filters. The two sets split their ranges differently because their default strengths differ.
     */
    abstract class FilterStrengthParam {
        object FirstDefaultParam : ParamValue<String>("1st_Default")
        object First70To99Param : ParamValue<String>("1st_70_99")
        object First51To69Param : ParamValue<String>("1st_51_69")
        object First30To50Param : ParamValue<String>("1st_30_50")
        object First29Param : ParamValue<String>("1st_29")

        object SecondDefaultParam : ParamValue<String>("2nd_Default")
        object Second71To100Param : ParamValue<String>("2nd_71_100")
        object Second51To69Param : ParamValue<String>("2nd_51_69")
        object Second30To50Param : ParamValue<String>("2nd_30_50")
        object Second29Param : ParamValue<String>("2nd_29")


    }

    abstract class LockParam {
        object LockOnParam : ParamValue<Int>(1)
        object LockOffParam : ParamValue<Int>(0)
    }

    abstract class GridParam {
        object GridOnParam : ParamValue<Int>(1)
        object GridOffParam : ParamValue<Int>(0)
    }

    abstract class OrientationParam {
        object LandscapeParam : ParamValue<String>("Landscape")
        object PortraitParam : ParamValue<String>("Portrait")
    }

    abstract class AdjustParam {
        object PlusBParam : ParamValue<String>("Plus_B")
        object PlusAParam : ParamValue<String>("Plus_A")
        object DefaultAdjustParam : ParamValue<String>("Default")
        object MinusAParam : ParamValue<String>("Minus_A")
        object MinusBParam : ParamValue<String>("Minus_B")

    }

    /**
     * The companion object is empty and adds no members.
     */
    companion object
}
