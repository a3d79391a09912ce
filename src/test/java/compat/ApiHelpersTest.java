/*
 * Tests for static helpers in ApiHelpers. The first test checks collection info for a single row
 * or column. The second checks that the light status and navigation bar flags change independently
 * on a WindowInsetsController. The last checks that insets set through the helper appear on the
 * built WindowInsets, and that clearing a view's insets animation callback stops it from getting
 * later events.
 */
package compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityNodeInfo.CollectionInfo;
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiHelpersTest {

    @Test
    public void collectionInfoDescribesRowsAndColumns() {
        // A row collection has n rows and one column; a column collection has one row and n
        // columns.
        CollectionInfo rows = ApiHelpers.createRowCollectionInfo(3);
        assertEquals(3, rows.getRowCount());
        assertEquals(1, rows.getColumnCount());
        CollectionInfo columns = ApiHelpers.createColumnCollectionInfo(4);
        assertEquals(1, columns.getRowCount());
        assertEquals(4, columns.getColumnCount());

        // The index goes into the row or column slot and the other index is 0; the boolean is the
        // heading flag, asserted only for the row item.
        CollectionItemInfo row = ApiHelpers.createRowItemInfo(2, true);
        assertEquals(2, row.getRowIndex());
        assertEquals(0, row.getColumnIndex());
        assertTrue(row.isHeading());
        CollectionItemInfo column = ApiHelpers.createColumnItemInfo(5, false);
        assertEquals(0, column.getRowIndex());
        assertEquals(5, column.getColumnIndex());
    }

    @Test
    public void lightBarsChangeOnlyTheirOwnBit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        int status = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        int navigation = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        // Each helper must change only its own bit in the appearance mask. Setting both gives
        // status | navigation, and clearing status then leaves only navigation.
        ApiHelpers.setLightNavigationBars(controller);
        ApiHelpers.setLightStatusBars(controller);
        assertEquals(status | navigation, controller.getSystemBarsAppearance());
        ApiHelpers.clearLightStatusBars(controller);
        assertEquals(navigation, controller.getSystemBarsAppearance());
        // Clears in the other order to show that clearing navigation leaves the status bit set.
        ApiHelpers.setLightStatusBars(controller);
        ApiHelpers.clearLightNavigationBars(controller);
        assertEquals(status, controller.getSystemBarsAppearance());
        ApiHelpers.setLightNavigationBars(controller);
        assertEquals(status | navigation, controller.getSystemBarsAppearance());
    }

    @Test
    public void insetsAreSetOnTheBuilderAndTheAnimationCallbackCleared() {
        WindowInsets.Builder builder = new WindowInsets.Builder();
        // Insets.of takes left, top, right, bottom, so this is 24 pixels at the top only.
        Insets top = Insets.of(0, 24, 0, 0);
        ApiHelpers.setBuilderInsets(builder, WindowInsets.Type.statusBars(), top);
        assertEquals(top, builder.build().getInsets(WindowInsets.Type.statusBars()));

        View view = new View(Robolectric.buildActivity(Activity.class).get());
        // A one-element array gives the anonymous callback a counter it can change, since captured
        // locals must be effectively final.
        int[] prepared = {0};
        // Dispatch mode 0 is DISPATCH_MODE_STOP.
        view.setWindowInsetsAnimationCallback(new WindowInsetsAnimation.Callback(0) {
            @Override
            public void onPrepare(WindowInsetsAnimation animation) {
                prepared[0]++;
            }

            @Override
            public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> running) {
                return insets;
            }
        });
        // An IME animation with no interpolator and a duration of 100 ms.
        WindowInsetsAnimation animation = new WindowInsetsAnimation(WindowInsets.Type.ime(), null, 100);
        // The first dispatch reaches the callback and counts 1. After the helper clears it, the
        // second dispatch must not reach it, so the count stays at 1.
        view.dispatchWindowInsetsAnimationPrepare(animation);
        ApiHelpers.clearWindowInsetsAnimationCallback(view);
        view.dispatchWindowInsetsAnimationPrepare(animation);
        assertEquals(1, prepared[0]);
    }
}
