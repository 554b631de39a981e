package com.facebook.ads;

/**
 * Stand-in for the ad service's SDK: the error a listener is told of. The stand-in never fails a
 * load, so nothing creates one.
 */
public class AdError {
}
