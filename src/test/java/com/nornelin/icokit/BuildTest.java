package com.nornelin.icokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.mosby.mvp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void mainActivityShowsItsLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        assertNotNull(root);
        assertEquals(activity.getResources().getIdentifier("activity_pay_ui", "layout",
                activity.getPackageName()), R.layout.activity_pay_ui);
    }

    @Test
    public void libraryRClassesCarryTheAppIds() throws Exception {
        for (Class<?> r : new Class<?>[]{com.selbeno.loopinkit.R.class, com.selbeno.zgbyth.R.class}) {
            for (Class<?> type : r.getClasses()) {
                Class<?> app = Class.forName("com.nornelin.icokit.R$" + type.getSimpleName());
                for (Field field : type.getFields()) {
                    if (field.getType() == int.class) {
                        assertEquals(field.getName(), app.getField(field.getName()).getInt(null),
                                field.getInt(null));
                    }
                }
            }
        }
    }
}
