// Stand-in for NiftyNotification's com.gitonway.lee.niftynotification.lib.Effects (not served): the effect names only.
package com.gitonway.lee.niftynotification.lib;

public enum Effects {
    flip, jelly, slideOnTop, scale, slideIn, standard, thumbSlider
}
