// Stand-in for com.ihealth.communication.manager.DiscoveryTypeEnum (iHealth device SDK): the device kinds a discovery
// looks for.
package com.ihealth.communication.manager;

public enum DiscoveryTypeEnum {
    BG5, BP3L, HS4, PO3
}
