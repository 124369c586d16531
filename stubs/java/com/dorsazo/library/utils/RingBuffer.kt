// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree: a
// fixed-size buffer that keeps the latest values.
package com.dorsazo.library.utils

class RingBuffer<T>(private val capacity: Int = 4) {

    private val items = ArrayDeque<T>(capacity)

    fun enqueue(item: T) {
        if (items.size == capacity) {
            items.removeFirst()
        }
        items.addLast(item)
    }

    fun clear() {
        items.clear()
    }

    /** The values held, oldest first. */
    fun contents(): List<T> = items.toList()
}
