// Stand-in for anko-commons' View.childrenRecursiveSequence (library not served here): every descendant of a
// view, depth first, each parent before its children; the view itself is not included.
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup

fun View.childrenRecursiveSequence(): Sequence<View> = sequence {
    val group = this@childrenRecursiveSequence
    if (group is ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            yield(child)
            yieldAll(child.childrenRecursiveSequence())
        }
    }
}
