package com.facebook.ads;

/**
 * Stand-in for the ad service's SDK, which cannot run here: an ad that its listener is told of.
 */
public interface Ad {
}
