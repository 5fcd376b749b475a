// Stand-in for Fragmentation's SupportActivity (not served here): the app's base activity.
package me.yokeyword.fragmentation;

import android.app.Activity;

/**
 * Plain Activity here; Fragmentation's version extends AppCompatActivity.
 */
public class SupportActivity extends Activity {
}
