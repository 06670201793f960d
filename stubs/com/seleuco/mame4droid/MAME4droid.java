// Stand-in for the emulator's activity, which is not rebuilt here: it finishes at once.
package com.seleuco.mame4droid;

import android.app.Activity;
import android.os.Bundle;

public class MAME4droid extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
