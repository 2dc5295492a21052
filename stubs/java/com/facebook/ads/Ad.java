// Stand-in for Facebook's ad SDK (an ad service, not rebuilt here): only what Splash uses.
package com.facebook.ads;

public interface Ad {
}
