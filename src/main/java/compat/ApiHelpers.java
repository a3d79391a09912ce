/*
 * Static one-line wrappers around platform APIs. They build accessibility collection descriptions
 * for single-row or single-column lists, set or clear window insets and inset animation callbacks,
 * and toggle light status-bar and navigation-bar appearance. Each method forwards its arguments to
 * a single framework call.
 */
package compat;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class ApiHelpers {

    public static AccessibilityNodeInfo.CollectionInfo createRowCollectionInfo(int size) {
        // The arguments are rowCount, columnCount and hierarchical: size rows in one column, flat.
        return new AccessibilityNodeInfo.CollectionInfo(size, 1, false);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo createColumnItemInfo(int column, boolean heading) {
        // The arguments are rowIndex, rowSpan, columnIndex, columnSpan and heading: row 0,
        // spanning one cell at the given column.
        return new AccessibilityNodeInfo.CollectionItemInfo(0, 1, column, 1, heading);
    }

    public static void clearWindowInsetsAnimationCallback(View view) {
        // Passing null removes any inset animation callback from the view.
        view.setWindowInsetsAnimationCallback(null);
    }

    public static void setBuilderInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        // The arguments are appearance and mask. Passing the flag in both sets only the light
        // status bar bit and leaves other appearance bits as they are.
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static AccessibilityNodeInfo.CollectionInfo createColumnCollectionInfo(int size) {
        // One row holding size columns, not hierarchical.
        return new AccessibilityNodeInfo.CollectionInfo(1, size, false);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo createRowItemInfo(int row, boolean heading) {
        return new AccessibilityNodeInfo.CollectionItemInfo(row, 1, 0, 1, heading);
    }

    public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
        // An appearance of 0 under this mask clears only the light status bar bit.
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        // Clears only the light navigation bar bit; other appearance flags are unchanged.
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
