/*
 * Builds UIAnimationManager objects, which take no dependencies, so one stateless factory is
 * enough and create() always returns that same instance.
 */
package fr.selsalin.tvslidelauncher.presentation.ui.animation;

import dagger.internal.Factory;

public final class UIAnimationManager_Factory implements Factory<UIAnimationManager> {
  @Override
  public UIAnimationManager get() {
    return newInstance();
  }

  public static UIAnimationManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UIAnimationManager newInstance() {
    return new UIAnimationManager();
  }

  /**
   * The JVM initializes this holder class, and so INSTANCE, on the first create() call, and does
   * so only once.
   */
  private static final class InstanceHolder {
    static final UIAnimationManager_Factory INSTANCE = new UIAnimationManager_Factory();
  }
}
