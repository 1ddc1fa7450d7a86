/*
 * Abstract host for permission checks: supplies a Context, starts an Intent for a result, and says
 * whether a permission's rationale should show.
 */
package com.pn.sdk.permissions.baselibrary.rationale;

import android.content.Context;
import android.content.Intent;

public abstract class RationaleBase {

    public abstract Context getContext();

    public abstract void startForResult(Intent intent,int requestCode);

    public abstract boolean shouldShowRationale(String permission);

}
