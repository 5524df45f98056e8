/*
 * Describes one step of a filter as read from JSON. The Gson names map lowercase strings such as
 * "normal" onto MixType and capitalized strings onto OperationType, and mixType and inputs may be
 * null.
 */
package com.lanvivio.soda.data.model

import com.google.gson.annotations.SerializedName

data class Operation(
    val type: OperationType,
    val name: String,
    var mixType: MixType?,
    val id: Int,
    var inputs: List<Int>?,
    var mix: Float
) {
    enum class MixType {
        @SerializedName("normal")
        Normal,
        @SerializedName("sky")
        Sky,
        @SerializedName("image")
        Image
    }

    enum class OperationType {

        @SerializedName("MixBlend")
        MixBlend,
        @SerializedName("Blend")
        Blend,

        @SerializedName("Filter")
        Filter,
        @SerializedName("Sky")
        Sky,
        @SerializedName("Image")
        Image;

        fun isMixBlend() = this == MixBlend
        fun isSky() = this == Sky
        fun isImage() = this == Image
        fun isFilter() = this == Filter
        /**
         * isResource and isSkyArea are aliases that answer exactly as isImage and isFilter.
         */
        fun isResource() = isImage()
        fun isSkyArea() = isFilter()
    }
}
