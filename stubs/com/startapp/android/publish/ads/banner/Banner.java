// Stand-in for the StartApp SDK's Banner view: there is no ad network here, it only logs.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class Banner extends View {
    public Banner(Context context) {
        super(context);
        Log.i("Banner", "would show a StartApp banner");
    }
}
