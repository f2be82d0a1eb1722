// Stand-in for the lib_screen DLNA casting module (com.yanbo.lib_screen.event.DeviceEvent): the device list changed.
package com.yanbo.lib_screen.event;

public class DeviceEvent {
}
