/*
 * Builds a 24 by 24 vector icon on the first read of list_alt_add and keeps it in a private
 * nullable field, so each later read returns the same ImageVector without rebuilding it. One
 * filled path draws a plus sign, plus a rounded frame with three dots and two bars cut out of it;
 * the frame's lower right curves in to leave room for the plus.
 */
package com.solnorio.obtatec

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Bevel
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Returns the cached instance if it is set; otherwise builds the icon, stores it in _list_alt_add
 * and returns what was stored.
 */
val list_alt_add: ImageVector
    get() {
        if (_list_alt_add != null) {
            return _list_alt_add!!
        }
        _list_alt_add = Builder(name = "list_alt_add", defaultWidth = 24.dp,
                defaultHeight = 24.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // Only a fill is set, and with stroke null the stroke settings draw nothing. Under
            // NonZero, the dot and bar subpaths wind opposite to the frame, so they show as holes.
            path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth = 1.0f,
                    strokeLineCap = Butt, strokeLineJoin = Bevel, strokeLineMiter = 1.0f,
                    pathFillType = NonZero) {
                // Plus sign traced as one outline: a vertical bar from x 17 to 19 spanning y 15 to
                // 23, crossed by a horizontal bar from x 14 to 22 spanning y 18 to 20.
                moveTo(17.0f, 23.0f)
                verticalLineTo(20.0f)
                horizontalLineTo(14.0f)
                verticalLineTo(18.0f)
                horizontalLineToRelative(3.0f)
                verticalLineTo(15.0f)
                horizontalLineToRelative(2.0f)
                verticalLineToRelative(3.0f)
                horizontalLineToRelative(3.0f)
                verticalLineToRelative(2.0f)
                horizontalLineTo(19.0f)
                verticalLineToRelative(3.0f)
                horizontalLineTo(17.0f)
                close()
                // Dot of radius about 1 centred at (8, 16). Each reflectiveQuadTo mirrors the last
                // control point about the current point: from (9, 16) with control (9, 16.43), the
                // next control is (9, 15.57).
                moveTo(8.71f, 16.71f)
                quadTo(9.0f, 16.43f, 9.0f, 16.0f)
                reflectiveQuadTo(8.71f, 15.29f)
                reflectiveQuadTo(8.0f, 15.0f)
                quadTo(7.58f, 15.0f, 7.29f, 15.29f)
                reflectiveQuadTo(7.0f, 16.0f)
                reflectiveQuadToRelative(0.29f, 0.71f)
                reflectiveQuadTo(8.0f, 17.0f)
                reflectiveQuadTo(8.71f, 16.71f)
                close()
                // close() puts the pen back at the subpath start (8.71, 16.71), so this move lands
                // at (8.71, 12.71) and the next dot sits 4 units higher.
                moveToRelative(0.0f, -4.0f)
                quadTo(9.0f, 12.43f, 9.0f, 12.0f)
                reflectiveQuadTo(8.71f, 11.29f)
                reflectiveQuadTo(8.0f, 11.0f)
                quadTo(7.58f, 11.0f, 7.29f, 11.29f)
                reflectiveQuadTo(7.0f, 12.0f)
                reflectiveQuadToRelative(0.29f, 0.71f)
                reflectiveQuadTo(8.0f, 13.0f)
                reflectiveQuadTo(8.71f, 12.71f)
                close()
                moveToRelative(0.0f, -4.0f)
                quadTo(9.0f, 8.42f, 9.0f, 8.0f)
                quadTo(9.0f, 7.57f, 8.71f, 7.29f)
                reflectiveQuadTo(8.0f, 7.0f)
                quadTo(7.58f, 7.0f, 7.29f, 7.29f)
                reflectiveQuadTo(7.0f, 8.0f)
                quadTo(7.0f, 8.42f, 7.29f, 8.71f)
                reflectiveQuadTo(8.0f, 9.0f)
                reflectiveQuadTo(8.71f, 8.71f)
                close()
                // Two 6 by 2 bars from x 11 to 17, at y 11 to 13 and y 7 to 9.
                moveTo(11.0f, 13.0f)
                horizontalLineToRelative(6.0f)
                verticalLineTo(11.0f)
                horizontalLineTo(11.0f)
                verticalLineToRelative(2.0f)
                close()
                moveTo(11.0f, 9.0f)
                horizontalLineToRelative(6.0f)
                verticalLineTo(7.0f)
                horizontalLineTo(11.0f)
                verticalLineTo(9.0f)
                close()
                // Frame from (3, 3) to (21, 21) with corners of radius 2. Its right side stops at
                // y 13.82, curves in toward (13.55, 15), steps in to x 11 between y 15 and 17, and
                // reaches the bottom near x 12.33.
                moveTo(5.0f, 21.0f)
                quadTo(4.18f, 21.0f, 3.59f, 20.41f)
                reflectiveQuadTo(3.0f, 19.0f)
                verticalLineTo(5.0f)
                quadTo(3.0f, 4.17f, 3.59f, 3.59f)
                reflectiveQuadTo(5.0f, 3.0f)
                horizontalLineTo(19.0f)
                quadToRelative(0.83f, 0.0f, 1.41f, 0.59f)
                reflectiveQuadTo(21.0f, 5.0f)
                verticalLineToRelative(8.82f)
                quadToRelative(-0.67f, -0.4f, -1.44f, -0.6f)
                quadTo(18.8f, 13.02f, 18.0f, 13.02f)
                quadToRelative(-1.32f, 0.0f, -2.47f, 0.53f)
                reflectiveQuadTo(13.55f, 15.0f)
                horizontalLineTo(11.0f)
                verticalLineToRelative(2.0f)
                horizontalLineToRelative(1.35f)
                quadToRelative(-0.18f, 0.48f, -0.26f, 0.98f)
                reflectiveQuadTo(12.0f, 19.0f)
                quadToRelative(0.0f, 0.5f, 0.08f, 1.0f)
                reflectiveQuadToRelative(0.25f, 1.0f)
                horizontalLineTo(5.0f)
                close()
            }
        }
                .build()
        // Kotlin cannot smart-cast a mutable property, so !! is still needed after the assignment.
        return _list_alt_add!!
    }

@Suppress("ObjectPropertyName")
private var _list_alt_add: ImageVector? = null
