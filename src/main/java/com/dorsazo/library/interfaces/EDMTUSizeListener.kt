/*
 * Single-method callback that receives an updated MTU size as an integer.
 */
package com.dorsazo.library.interfaces

interface EDMTUSizeListener {
    fun onMTUSizeUpdate(mtuSize: Int)
}
