/**
 * Stand-ins that run beside the app on the host (Robolectric), not compiled into the app: the cloud server
 * (standin.cloud) and the Bluetooth label printer (standin.printer). The start command and the tests start them.
 */
package standin;
