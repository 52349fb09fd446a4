// Stand-in for the appliance device SDK (not the real SDK): see uSDKManager for what it simulates.
package com.galdarix.uhome.usdk.api;

/** Result of an SDK call. Ids follow the app's error table (Const.ERROR_DESC_MAP) where it has one. */
public enum uSDKErrorConst {
    RET_USDK_OK(0),
    ERR_USDK_INVALID_PARAM(-10001),
    ERR_USDK_NOT_STARTED(-10002),
    ERR_USDK_TIMEOUT(-10003),
    ERR_USDK_START_FAILED(-12001),
    ERR_USDK_CONFIG_IN_PROGRESS(-13006),
    ERR_USDK_CONFIG_CANCELLED(-13007),
    ERR_USDK_WRONG_ROUTER_PASSWORD(-13009),
    ERR_USDK_DEVICE_ALREADY_CONNECTED(-14001),
    ERR_USDK_DEVICE_NOT_CONNECTED(-14003),
    ERR_USDK_DEVICE_NOT_OPERABLE(-14004),
    ERR_USDK_ATTRIBUTE_NOT_FOUND(-22005),
    ERR_USDK_OPERATION_NOT_FOUND(-22006),
    ERR_USDK_DEVICE_OFFLINE(-24005),
    ERR_USDK_INVALID_TOKEN(-25003);

    private final int errorId;

    uSDKErrorConst(int errorId) {
        this.errorId = errorId;
    }

    public int getErrorId() {
        return errorId;
    }
}
