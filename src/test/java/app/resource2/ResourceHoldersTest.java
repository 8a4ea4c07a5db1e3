/*
 * Checks under Robolectric that the constant ids in StringIds, ViewIds and DrawableResources name
 * real app resources. A string id equals a fixed number and loads the text Agree, a drawable id
 * loads, and a view id equals a fixed number and is found in an inflated layout.
 */
package app.resource2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.drawable.LayoutRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceHoldersTest {
    @Test
    public void pinnedIdsResolveThroughHolders() {
        Context context = RuntimeEnvironment.getApplication();
        // The app theme is set before getDrawable and the inflate call, so that they can resolve
        // any theme attributes they use.
        context.setTheme(com.syrovia.weida_label.R.style.AppTheme);
        // The numbers the first commit gives must name the same resources aapt generated.
        assertEquals(2131755178, StringIds.DzCommon_str_agree);
        assertEquals("Agree", context.getString(StringIds.DzCommon_str_agree));
        assertNotNull(context.getDrawable(DrawableResources.icon_title_back));
        View bar = LayoutInflater.from(context).inflate(LayoutRes.layout_item_empty, null);
        assertEquals(2131296515, ViewIds.emptyText);
        assertNotNull((TextView) bar.findViewById(ViewIds.emptyText));
    }
}
