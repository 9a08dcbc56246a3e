/*
 * Packs a set of Option flags into one Long, where bit n stands for the option whose bit is n. The
 * list constructor toggles bits in a BitSet and folds them into rawValue. The queries unfold
 * rawValue back into a BitSet and test single bits.
 */
package com.brivaza.bfsdk.models.general

import java.util.BitSet
import kotlinx.serialization.Serializable

@Serializable
class ViewerStatus {

    val rawValue: Long

    enum class Option(val bit: Long) {
        Upcoming(0),
        Live(1),
        Archived(2)
    }

    constructor(options: List<Option>) {
        val opts = BitSet()
        options.forEach {
            // This flips rather than sets, so an option listed twice cancels out; for example,
            // [Live, Live] gives rawValue 0.
            opts.flip(it.bit.toInt())
        }
        rawValue = convert(opts)
    }

    constructor(rawValue: Long) {
        this.rawValue = rawValue
    }

    operator fun contains(option: Option): Boolean {
        return convert(rawValue).get(option.bit.toInt())
    }

    fun containsAny(options: List<ViewerStatus.Option>): Boolean {
        val bitSet = convert(rawValue)
        for (status in options) {
            if (bitSet[status.bit.toInt()]) {
                return true
            }
        }
        return false
    }

    companion object {
        // Bit i of the value becomes index i of the set, and back.
        private fun convert(from: Long): BitSet {
            var bitIndex = 0
            var v = from
            val bits: BitSet = BitSet()
            while (v != 0L) {
                // Negative input still ends the loop: an odd negative leaves remainder -1, and
                // ushr shifts in zeros, so there are at most 64 passes.
                if (v % 2 != 0L) {
                    bits.set(bitIndex)
                }
                bitIndex++
                v = v ushr 1
            }
            return bits
        }
        private fun convert(bits: BitSet): Long {
            var value = 0L
            // length() is one past the highest set bit, so Upcoming plus Archived gives 1 + 4 = 5.
            for (i in 0 until bits.length()) {
                value += if (bits.get(i)) 1L shl i else 0L
            }
            return value
        }
    }
}
