/*
 * Builds the 24 by 24 list_alt_check icon on first read, stores it in a private nullable field and
 * returns that same ImageVector on later reads. One filled path draws a check mark and a rounded
 * frame with two bars and two dots cut out of it. A diagonal notch in the frame's lower right
 * leaves room for the check.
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
 * Same build-once pattern as list_alt_add: build on the first read, cache in _list_alt_check, then
 * return the cached value.
 */
val list_alt_check: ImageVector
    get() {
        if (_list_alt_check != null) {
            return _list_alt_check!!
        }
        _list_alt_check = Builder(name = "list_alt_check", defaultWidth = 24.dp,
                defaultHeight = 24.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth = 1.0f,
                    strokeLineCap = Butt, strokeLineJoin = Bevel, strokeLineMiter = 1.0f,
                    pathFillType = NonZero) {
                moveTo(5.0f, 21.0f)
                quadTo(4.18f, 21.0f, 3.59f, 20.41f)
                reflectiveQuadTo(3.0f, 19.0f)
                verticalLineTo(5.0f)
                quadTo(3.0f, 4.17f, 3.59f, 3.59f)
                reflectiveQuadTo(5.0f, 3.0f)
                horizontalLineTo(19.0f)
                quadToRelative(0.83f, 0.0f, 1.41f, 0.59f)
                reflectiveQuadTo(21.0f, 5.0f)
                // From (21, 12.7) the frame edge runs through (17.35, 16.35), (15.23, 14.23) and
                // (10.98, 18.45) to (13.53, 21), a notch that follows the check mark's outline
                // with a gap.
                verticalLineToRelative(7.7f)
                lineToRelative(-3.65f, 3.65f)
                lineTo(15.23f, 14.23f)
                lineToRelative(-4.25f, 4.22f)
                lineTo(13.53f, 21.0f)
                horizontalLineTo(5.0f)
                close()
                // close() returns the pen to (5, 21), so this move starts the first bar at (11,
                // 13). Both bars wind opposite to the frame and become holes under NonZero.
                moveToRelative(6.0f, -8.0f)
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
                // After close() the pen is at the previous subpath start (11, 9), so this lands at
                // (17.35, 22). The check mark's outline then runs through (13.8, 18.45), (15.23,
                // 17.05), (17.36, 19.18), (21.6, 14.93) and (23, 16.35).
                moveToRelative(6.35f, 13.0f)
                lineTo(13.8f, 18.45f)
                lineToRelative(1.43f, -1.4f)
                lineToRelative(2.13f, 2.13f)
                lineTo(21.6f, 14.93f)
                lineTo(23.0f, 16.35f)
                lineTo(17.35f, 22.0f)
                close()
                // Dots of radius about 1 at (8, 12) and (8, 8), traced like the dots in
                // list_alt_add.
                moveTo(8.71f, 12.71f)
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
            }
        }
                .build()
        return _list_alt_check!!
    }

@Suppress("ObjectPropertyName")
private var _list_alt_check: ImageVector? = null
