package com.welnoto.ischool.mvp.module.honor

/**
 * A list of contacts that can be narrowed to the names containing a text.
 */
interface IContactFilter {
    fun setFilter(name: String)
}
