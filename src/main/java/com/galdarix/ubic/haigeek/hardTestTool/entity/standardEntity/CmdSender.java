/*
 * Base click listener whose onClick does nothing; subclasses supply behaviour by overriding it.
 */
package com.galdarix.ubic.haigeek.hardTestTool.entity.standardEntity;

import android.view.View;

public abstract class CmdSender implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        return;
    }
}
