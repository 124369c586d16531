/*
 * Supplies EDStateManager objects through Dagger's Factory interface; create returns one shared
 * factory kept in InstanceHolder, while every get builds a new EDStateManager.
 */
package com.dorsazo.library.device;

import dagger.internal.Factory;

public final class EDStateManager_Factory implements Factory<EDStateManager> {
  @Override
  public EDStateManager get() {
    return newInstance();
  }

  public static EDStateManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EDStateManager newInstance() {
    return new EDStateManager();
  }

  private static final class InstanceHolder {
    private static final EDStateManager_Factory INSTANCE = new EDStateManager_Factory();
  }
}
