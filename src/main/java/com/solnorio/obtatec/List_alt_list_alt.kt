/*
 * Builds a 24 by 24 dp vector icon on first read and hands back the same cached ImageVector on
 * every later read. The icon is one filled black shape: a rounded square with three round bullets
 * and three bars cut out of it. The holes come from the path's winding directions, not from
 * separate layers.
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

/**
 * Cache for the built icon. It stays null until the getter below runs for the first time.
 */
private var _list_alt: ImageVector? = null

// Icono "list_alt" de 24x24, construido una sola vez y reutilizado.
public val list_alt: ImageVector
    get() {
        // Fast path: once the vector exists, it is returned without rebuilding any paths.
        if (_list_alt != null) {
            return _list_alt!!
        }
        // The viewport matches the default size, so one path unit equals one dp. For example, the
        // bullet centred at (8, 16) sits 8 dp from the left edge.
        _list_alt = ImageVector.Builder(
            name = "list_alt",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // Only a solid black fill is drawn. Because stroke is null, the stroke width, cap,
            // join and miter values have no visible effect.
            path(
                fill = SolidColor(Color.Black),
                stroke = null,
                strokeLineWidth = 1.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel,
                strokeLineMiter = 1.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                // The first bullet is a circle of radius about 1 around (8, 16), built from
                // quadratic segments. Each reflectiveQuadTo mirrors the previous control point,
                // which keeps the curve smooth at the joins.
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
                // close() moves the current point back to this subpath's start at (8.71, 16.71).
                // The relative move of -4 therefore lands on (8.71, 12.71), the same point on the
                // next bullet up.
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
                // Each bar is a 6 by 2 rectangle, here from (11, 17) to (17, 15). Reading the
                // corners in screen coordinates, it is traced right, up, left, then down.
                moveTo(11.0f, 17.0f)
                horizontalLineToRelative(6.0f)
                verticalLineTo(15.0f)
                horizontalLineTo(11.0f)
                verticalLineToRelative(2.0f)
                close()
                // After the close, the current point is (11, 17) again, so this relative move
                // starts the middle bar at (11, 13).
                moveToRelative(0.0f, -4.0f)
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
                // The outer square spans 3 to 21 with corners of radius 2. It is traced in the
                // opposite direction to the bullets and bars. Under the NonZero rule their
                // windings cancel to zero, so the inner shapes show as holes.
                moveTo(5.0f, 21.0f)
                quadTo(4.18f, 21.0f, 3.59f, 20.41f)
                reflectiveQuadTo(3.0f, 19.0f)
                verticalLineTo(5.0f)
                quadTo(3.0f, 4.17f, 3.59f, 3.59f)
                reflectiveQuadTo(5.0f, 3.0f)
                horizontalLineTo(19.0f)
                quadToRelative(0.83f, 0.0f, 1.41f, 0.59f)
                reflectiveQuadTo(21.0f, 5.0f)
                verticalLineTo(19.0f)
                quadToRelative(0.0f, 0.82f, -0.59f, 1.41f)
                reflectiveQuadTo(19.0f, 21.0f)
                horizontalLineTo(5.0f)
                close()
            }
        }.build()
        // The cache was just assigned above, so the non-null assertion holds on this path.
        return _list_alt!!
    }
