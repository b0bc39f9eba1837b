/*
 * A mutable int shared by reference, so the notifier reads and updates one value; isInRange
 * accepts 0 through 9999 inclusive.
 */
package com.lorlanor.GPSTetherServerPlus;

/**
 * The last status or notification ID shown; 9999 is the start value, before anything is shown.
 */
class StatusCode
{
  int globalStatus;

  StatusCode(int globalStatus)
  {
    this.globalStatus = globalStatus;
  }

  boolean isInRange()
  {
    return globalStatus >= 0 && globalStatus <= 9999;
  }
}
