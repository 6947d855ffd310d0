/*
 * Checks that every field of the app's R class and the two library R classes resolves to a
 * resource of the same type and name under the app's own package. Each nested class of an R class,
 * such as string or layout, names one resource type.
 */
package org.telnolor.mobile;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyFieldOfTheThreeRClassesNamesAResourceOfItsTypeAndName() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> r : new Class<?>[] {R.class, telnolor.jaxmpp.R.class, telnolor.jaxmpp.android.R.class}) {
            for (Class<?> type : r.getClasses()) {
                String typeName = type.getSimpleName();
                for (Field field : type.getFields()) {
                    int id = field.getInt(null);
                    // Style names that contain dots appear in R with underscores, so
                    // XTheme_Light_NoTitleBar is compared as XTheme.Light.NoTitleBar. Other types
                    // keep the field name unchanged.
                    String name = typeName.equals("style") ? field.getName().replace('_', '.') : field.getName();
                    assertEquals(r.getName() + "." + typeName + "." + field.getName(),
                            "org.telnolor.mobile:" + typeName + "/" + name, res.getResourceName(id));
                }
            }
        }
    }
}
