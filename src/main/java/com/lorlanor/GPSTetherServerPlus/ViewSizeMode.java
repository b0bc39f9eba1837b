/*
 * Two view size modes, NORMAL and LARGE.
 */
package com.lorlanor.GPSTetherServerPlus;

enum ViewSizeMode {
    NORMAL, 
    LARGE
}
