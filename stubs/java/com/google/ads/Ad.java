// Stand-in for the AdMob SDK's ad type (an ad service: not rebuilt).
package com.google.ads;

public interface Ad {
}
