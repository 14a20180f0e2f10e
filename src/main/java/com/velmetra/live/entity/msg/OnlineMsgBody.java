/*
 * Payload class with no fields or methods.
 */
package com.velmetra.live.entity.msg;

public class OnlineMsgBody {

}
