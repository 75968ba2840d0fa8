/*
 * Draws a grid border over the children of a RecyclerView laid out by GridLayoutManager, using
 * Border's color and pixel thickness; any other layout manager draws nothing. Each visible child
 * gets its right and bottom edges, plus a left edge in the first column and a top edge in the
 * first row, so a line between two neighbors is drawn once.
 */
package com.callalin.platform.ui.plate.view

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NUIPlateDecoration(private val border: Border) : RecyclerView.ItemDecoration() {
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: return

        val paint = Paint().also {
            it.color = border.color
            it.strokeWidth = border.thickness
            it.style = Paint.Style.STROKE
        }

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            // The rectangle includes the child's margins, so lines fall on the outer edge of each
            // cell.
            val x1 = (child.left - layoutParams.leftMargin).toFloat()
            val x2 = (child.right + layoutParams.rightMargin).toFloat()
            val y1 = (child.top - layoutParams.topMargin).toFloat()
            val y2 = (child.bottom + layoutParams.bottomMargin).toFloat()
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            // Treats every item as one span: with spanCount 3, position 4 gives column 1 and row
            // 1, so only its right and bottom lines are drawn.
            val column: Int = position % spanCount
            val row: Int = position / spanCount

            if (column == 0) canvas.drawLine(x1, y1, x1, y2, paint)
            if (row == 0) canvas.drawLine(x1, y1, x2, y1, paint)

            canvas.drawLine(x2, y1, x2, y2, paint)
            canvas.drawLine(x1, y2, x2, y2, paint)
        }
    }

    data class Border(@ColorInt val color: Int, @Px val thickness: Float)
}
