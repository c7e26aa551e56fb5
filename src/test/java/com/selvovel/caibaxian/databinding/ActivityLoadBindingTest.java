/*
 * Checks the generated view binding for the load screen. Inflating gives a root whose first child
 * is the image view with a drawable set. Binding a view that lacks that id throws a
 * NullPointerException naming the missing resource.
 */
package com.selvovel.caibaxian.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoadBindingTest {

    @Test
    public void inflatesLoadScreenAndRejectsViewWithoutImage() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityLoadBinding binding = ActivityLoadBinding.inflate(LayoutInflater.from(context));
        assertEquals(binding.imageView, binding.getRoot().getChildAt(0));
        assertNotNull(binding.imageView.getDrawable());

        NullPointerException e = assertThrows(NullPointerException.class,
                () -> ActivityLoadBinding.bind(new FrameLayout(context)));
        // The message uses the full resource name with package and id, so renaming either changes
        // the expected text.
        assertEquals("Missing required view with ID: com.selvovel.caibaxian:id/imageView", e.getMessage());
    }
}
