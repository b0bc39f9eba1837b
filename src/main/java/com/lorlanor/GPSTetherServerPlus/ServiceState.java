/*
 * States shown by enum name on the main screen's status line.
 */
package com.lorlanor.GPSTetherServerPlus;

enum ServiceState {
    OFF,
    ON,
    LOCK,
    FREE_EDITION,
    RUN_TIME_ENDED
}
