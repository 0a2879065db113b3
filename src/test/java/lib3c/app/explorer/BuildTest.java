package lib3c.app.explorer;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ccc71.explorer.R;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void resourcesAreLinked() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Explorer", context.getString(R.string.app_name));
        assertEquals("ccc71.explorer", context.getPackageName());
    }
}
