package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base class of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
}
