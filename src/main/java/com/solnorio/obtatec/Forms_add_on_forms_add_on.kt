/*
 * Builds a 24 by 24 form icon the first time it is read and caches it in a private nullable field.
 * Later reads return that same instance. The shape is drawn as one black-filled path made of
 * several subpaths: two small circles, a rounded bar, a rounded outer frame, and a plus sign at
 * the lower right.
 */
package com.solnorio.obtatec

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

val forms_add_on: ImageVector
    get() {
        // Once the field has been set, every later read returns here without rebuilding the
        // vector.
        if (_forms_add_on != null) {
            return _forms_add_on!!
        }
        // The viewport and default size are both 24, so one viewport unit equals 1dp at default
        // size. At 48dp, each unit becomes 2dp.
        _forms_add_on = ImageVector.Builder(
            name = "forms_add_on",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f
        ).apply {
            // With stroke set to null, only the fill is drawn. Under NonZero, the frame runs the
            // opposite way to the circles and the bar, so those inner shapes come out as holes.
            path(
                fill = SolidColor(Color.Black),
                stroke = null,
                strokeLineWidth = 1.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel,
                strokeLineMiter = 1.0f,
                pathFillType = PathFillType.NonZero
            ) {
                // Traces a circle of radius 1.5 centered at (7.5, 16) using four quarter curves,
                // starting and ending at its bottom point.
                moveTo(7.5f, 17.5f)
                quadToRelative(0.63f, 0.0f, 1.06f, -0.43f)
                reflectiveQuadTo(9.0f, 16.0f)
                quadTo(9.0f, 15.38f, 8.56f, 14.94f)
                reflectiveQuadTo(7.5f, 14.5f)
                quadToRelative(-0.65f, 0.0f, -1.07f, 0.44f)
                reflectiveQuadTo(6.0f, 16.0f)
                quadToRelative(0.0f, 0.65f, 0.43f, 1.07f)
                reflectiveQuadTo(7.5f, 17.5f)
                close()
                // Closing the subpath returns the pen to (7.5, 17.5), so moving by -8 starts the
                // second circle at (7.5, 9.5), the bottom of the circle centered at (7.5, 8).
                moveToRelative(0.0f, -8.0f)
                quadToRelative(0.63f, 0.0f, 1.06f, -0.43f)
                reflectiveQuadTo(9.0f, 8.0f)
                quadTo(9.0f, 7.38f, 8.56f, 6.94f)
                reflectiveQuadTo(7.5f, 6.5f)
                quadTo(6.85f, 6.5f, 6.43f, 6.94f)
                reflectiveQuadTo(6.0f, 8.0f)
                quadTo(6.0f, 8.65f, 6.43f, 9.07f)
                reflectiveQuadTo(7.5f, 9.5f)
                close()
                // Traces a bar with rounded ends spanning x 11 to 18 and y 7 to 9.
                moveTo(12.0f, 9.0f)
                horizontalLineToRelative(5.0f)
                quadToRelative(0.43f, 0.0f, 0.71f, -0.29f)
                reflectiveQuadTo(18.0f, 8.0f)
                quadTo(18.0f, 7.57f, 17.71f, 7.29f)
                reflectiveQuadTo(17.0f, 7.0f)
                horizontalLineTo(12.0f)
                quadTo(11.58f, 7.0f, 11.29f, 7.29f)
                reflectiveQuadTo(11.0f, 8.0f)
                quadToRelative(0.0f, 0.42f, 0.29f, 0.71f)
                reflectiveQuadTo(12.0f, 9.0f)
                close()
                // After the close, the pen is back at (12, 9), so this relative move lands on
                // (14.53, 21). That is the same point the frame's last curve ends on. The lower
                // right of the frame curves inward to leave room for the plus sign, with a short
                // tab at y 15 to 17.
                moveToRelative(2.53f, 12.0f)
                horizontalLineTo(8.0f)
                quadTo(5.9f, 21.0f, 4.45f, 19.55f)
                reflectiveQuadTo(3.0f, 16.0f)
                quadTo(3.0f, 14.83f, 3.49f, 13.76f)
                reflectiveQuadTo(4.93f, 12.0f)
                quadTo(3.98f, 11.33f, 3.49f, 10.26f)
                reflectiveQuadTo(3.0f, 8.0f)
                quadTo(3.0f, 5.93f, 4.45f, 4.46f)
                reflectiveQuadTo(8.0f, 3.0f)
                horizontalLineToRelative(8.0f)
                quadToRelative(2.07f, 0.0f, 3.54f, 1.46f)
                quadTo(21.0f, 5.93f, 21.0f, 8.0f)
                quadToRelative(0.0f, 0.85f, -0.26f, 1.65f)
                reflectiveQuadTo(19.98f, 11.1f)
                quadTo(19.73f, 11.05f, 19.49f, 11.02f)
                reflectiveQuadTo(19.0f, 11.0f)
                quadToRelative(-1.95f, 0.0f, -3.49f, 1.14f)
                reflectiveQuadTo(13.33f, 15.0f)
                horizontalLineTo(12.0f)
                quadToRelative(-0.42f, 0.0f, -0.71f, 0.29f)
                reflectiveQuadTo(11.0f, 16.0f)
                reflectiveQuadToRelative(0.29f, 0.71f)
                reflectiveQuadTo(12.0f, 17.0f)
                horizontalLineToRelative(1.0f)
                quadToRelative(0.0f, 1.18f, 0.4f, 2.19f)
                reflectiveQuadTo(14.53f, 21.0f)
                close()
                // Draws a plus sign with square corners whose arms span x 15 to 23 and y 13 to 21,
                // centered at (19, 17).
                moveTo(18.0f, 21.0f)
                verticalLineTo(18.0f)
                horizontalLineTo(15.0f)
                verticalLineTo(16.0f)
                horizontalLineToRelative(3.0f)
                verticalLineTo(13.0f)
                horizontalLineToRelative(2.0f)
                verticalLineToRelative(3.0f)
                horizontalLineToRelative(3.0f)
                verticalLineToRelative(2.0f)
                horizontalLineTo(20.0f)
                verticalLineToRelative(3.0f)
                horizontalLineTo(18.0f)
                close()
            }
        }.build()

        // Reached only on the first read, just after the built vector has been stored.
        return _forms_add_on!!
    }

/**
 * Stays null until the getter first runs, and is never cleared here.
 */
private var _forms_add_on: ImageVector? = null
