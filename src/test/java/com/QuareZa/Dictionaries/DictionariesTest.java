/*
 * Loads the cabin, status and meal dictionaries from the application context alone, with no
 * server. It checks that known codes turn into text, unknown codes are returned as given and null
 * gives null.
 */
package com.QuareZa.Dictionaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionariesTest {

    @Test
    public void codesBecomeTextsAndUnknownCodesStay() {
        Context context = RuntimeEnvironment.getApplication();
        CabinNames.initialize(context);
        DetailedStatuses.initialize(context);
        Meals.initialize(context);

        assertEquals("Business", CabinNames.convertName("J"));
        assertEquals("Gate change", DetailedStatuses.convertName("GCH"));
        assertEquals("Dinner", Meals.convertCode("D"));

        // An unknown code passes through unchanged instead of becoming null.
        assertEquals("Z", CabinNames.convertName("Z"));
        assertEquals("XYZ", DetailedStatuses.convertName("XYZ"));
        assertNull(DetailedStatuses.convertName(null));
        assertNull(Meals.convertCode(null));
    }
}
