/*
 * Declares no methods; HidStreamManager keeps one in its callback field.
 */
package com.rallavio.sdk.adp601.hid;

public  interface HidSessionListener {

}
