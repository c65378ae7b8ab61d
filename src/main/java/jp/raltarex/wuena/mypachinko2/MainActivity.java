/*
 * Starts the app by making a new MyPachinko2 view, built with this activity, the whole screen
 * content.
 */
package jp.raltarex.wuena.mypachinko2;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new MyPachinko2(this));
    }
}
