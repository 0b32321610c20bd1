/*
 * Told when a dragged item moves from one position to another.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home.edit.darg

interface OnItemMoveListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
