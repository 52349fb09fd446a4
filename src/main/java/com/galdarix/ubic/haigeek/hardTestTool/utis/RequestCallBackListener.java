/*
 * Callback interface whose one method receives the HttpResponse of a request.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import com.galdarix.ubic.haigeek.hardTestTool.https.HttpResponse;

public interface RequestCallBackListener {
    public abstract void onCallBack(HttpResponse result);
}
