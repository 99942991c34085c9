/*
 * Stand-in for the Facebook Audience Network service (plain stand-in in stubs/).
 */
package com.facebook.ads;

public interface Ad {
}
