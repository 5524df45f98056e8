/*
 * Holds one filter read from Gson-annotated JSON: its type, its translated Name, and an ordered
 * list of Operation steps whose first mix value stands for the strength of the whole filter.
 * Filter equality comes from the data class over its five constructor values, and Name supplies
 * its own field-by-field equals and hashCode.
 */
package com.lanvivio.soda.data.model

import com.google.gson.annotations.SerializedName

data class Filter(
    val type: FilterType,
    val name: Name,
    val nickname: String,
    var operation: List<Operation>,
    var thumbnail: String
) {
    private var mainAdjustLevel = 0f

    /**
     * Original always reports 1.0. Any other type reads mix from the first operation, and an empty
     * list makes next() throw NoSuchElementException.
     */
    fun getMixLevel() = if (type.isOriginal()) 1.0f else operation.iterator().next().mix
    fun resetOperationMix(): Filter {
        // 오퍼레이션을 각각 복사한 새 필터를 반환
        val newOperation = operation.map { it.copy() }
        // Each Operation is a shallow data-class copy, so changing mix on the result leaves this
        // filter's operations untouched. The copy also starts with mainAdjustLevel at 0f.
        return this.copy(operation = newOperation)
    }

    enum class FilterType {
        @SerializedName("Original")
        Original,
        @SerializedName("Sky")
        Sky,
        @SerializedName("Tint")
        Tint;

        fun isOriginal() = this == Original
    }

    /**
     * Its seven fields have no setter or constructor parameter, so only reflection-based parsing
     * such as Gson fills them, and a language absent from the JSON stays null.
     */
    class Name {
        private var ko: String? = null
        private var en: String? = null
        private var ja: String? = null
        private var th: String? = null
        private var vi: String? = null
        private var ch: String? = null
        private var tw: String? = null
        //translations

        fun getKo(): String? = ko

        fun getEn(): String? = en

        fun getJa(): String? = ja

        fun getTh(): String? = th

        fun getVi(): String? = vi

        fun getCh(): String? = ch

        fun getTw(): String? = tw

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Name) return false

            if (ko != other.ko) return false
            if (en != other.en) return false
            if (ja != other.ja) return false
            if (th != other.th) return false
            if (vi != other.vi) return false
            if (ch != other.ch) return false
            if (tw != other.tw) return false

            return true
        }

        /**
         * Null maps to 0, so a missing translation still hashes.
         */
        private fun String?.h() = this?.hashCode() ?: 0

        override fun hashCode(): Int {
            var result = ko.h()
            result = 31 * result + en.h()
            result = 31 * result + ja.h()
            result = 31 * result + th.h()
            result = 31 * result + vi.h()
            result = 31 * result + ch.h()
            result = 31 * result + tw.h()
            return result
        }

        override fun toString(): String {
            return "Name(ko=$ko, en=$en, ja=$ja, th=$th, vi=$vi, ch=$ch, tw=$tw)"
        }


    }
}
