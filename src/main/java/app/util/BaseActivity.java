package app.util;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. textSize is the text scale the screen's lists draw with.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public float textSize = 1f;
}
