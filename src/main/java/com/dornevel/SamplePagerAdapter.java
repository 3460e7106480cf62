/*
 * Declares nothing beyond PagerAdapter; concrete subclasses must implement its abstract methods.
 */
package com.dornevel;

import android.support.v4.view.PagerAdapter;

public abstract class SamplePagerAdapter extends PagerAdapter {
}
