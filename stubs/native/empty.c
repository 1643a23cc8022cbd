/* Stand-in for the SIP/media stack's native libraries (libutils, libtinyWRAP) that
 * Engine.loadFiles loads: an empty shared library built for this machine, so that
 * System.load succeeds. No media code lives here. */
int ovx_native_stand_in;
