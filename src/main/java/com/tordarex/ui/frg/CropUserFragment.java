/*
 * Reuses the drop-down web page screen of DetailWebFragment without changes.
 */
package com.tordarex.ui.frg;

public class CropUserFragment extends DetailWebFragment{

}
