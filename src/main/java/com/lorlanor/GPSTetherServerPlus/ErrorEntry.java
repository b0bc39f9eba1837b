/*
 * One recorded error: its code and where it happened, as showErrors prints them.
 */
package com.lorlanor.GPSTetherServerPlus;

class ErrorEntry
{
  final int code;
  final String where;

  ErrorEntry(int code, String where)
  {
    this.code = code;
    this.where = where;
  }
}
