/*
 * Callbacks through which the renderer reports the native view to its owner.
 */
package com.cysavia.platformui;

interface PlatformUIViewHandlers {
  long GetViewPtr();

  void onViewCreated(long viewPtr);
}
