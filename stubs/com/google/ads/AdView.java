/*
 * Stand-in for the AdMob SDK's AdView, an ad service that is not rebuilt here. The app only
 * names it by a field that is never set, so it is empty.
 */
package com.google.ads;

/**
 * Unlike the real AdView, which is a View, this stub extends nothing.
 */
public class AdView {
}
