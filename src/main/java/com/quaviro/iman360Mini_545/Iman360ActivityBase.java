package com.quaviro.iman360Mini_545;

import android.app.Activity;

/**
 * The app's base Activity, which every screen extends.
 */
public class Iman360ActivityBase extends Activity {
}
