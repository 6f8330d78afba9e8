/*
 * Declares a single method through which an implementer supplies a title.
 */
package com.tordarex.impl;

public interface MainPageTitle {
    String obtainPageTitleStr();
}
