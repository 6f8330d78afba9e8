/* Stand-in for the chat app SDK's BaseReq: the common part of a request. */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {

    public String transaction;
}
