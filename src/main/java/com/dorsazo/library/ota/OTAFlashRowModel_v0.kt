/*
 * Holds one flash row's fields in a mutable data class. Its equals and hashCode compare the data
 * array by content rather than by reference, so two rows with equal bytes match.
 */
package com.dorsazo.library.ota

data class OTAFlashRowModel_v0 (
        var arrayId: Int = -1,
        var rowNo: String = "",
        var dataLength: Int = 0,
        var data: ByteArray = byteArrayOf(),
        var rowCheckSum: Int = -1,
        var rowEnd: Boolean = false
) {
    // data按内容比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, and a null other gives false here.
        if (javaClass != other?.javaClass) return false

        other as OTAFlashRowModel_v0

        if (arrayId != other.arrayId) return false
        if (rowNo != other.rowNo) return false
        if (dataLength != other.dataLength) return false
        if (!data.contentEquals(other.data)) return false
        if (rowCheckSum != other.rowCheckSum) return false
        return rowEnd == other.rowEnd
    }

    /**
     * Combines the same six fields that equals checks, using contentHashCode for data, so rows
     * that are equal also hash alike in sets and maps.
     */
    override fun hashCode(): Int {
        var result = arrayId
        result = 31 * result + rowNo.hashCode()
        result = 31 * result + dataLength
        result = 31 * result + data.contentHashCode()
        result = 31 * result + rowCheckSum
        result = 31 * result + rowEnd.hashCode()
        return result
    }
}
