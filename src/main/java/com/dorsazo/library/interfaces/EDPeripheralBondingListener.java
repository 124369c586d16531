/*
 * Callbacks for bonding start, success, failure and loss of bond.
 */
package com.dorsazo.library.interfaces;

public interface EDPeripheralBondingListener {
    public void onBondingStarted();
    public void onBondingSucceeded();
    public void onBondingFailed();
    public void onBondLost();
}
