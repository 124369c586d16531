// Stand-in for the renamed stethoscope SDK's core listener library (io.dorsazo.ekolistener): its Device type, which
// the SDK copy only names in a type alias.
package io.dorsazo.ekolistener;

public class Device {
}
