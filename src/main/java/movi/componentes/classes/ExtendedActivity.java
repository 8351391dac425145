package movi.componentes.classes;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class ExtendedActivity extends Activity {
}
